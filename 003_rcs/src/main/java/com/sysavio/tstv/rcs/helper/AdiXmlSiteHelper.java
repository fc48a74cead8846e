package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the ADI XML sites of the RMs (AdiXmlSite). Its callers use only what BaseHelper provides.
 */
public class AdiXmlSiteHelper extends BaseHelper {

	public AdiXmlSiteHelper() {
		super();
	}
}
