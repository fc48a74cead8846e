package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the EPG provider configuration. Its callers use only what BaseHelper provides.
 */
public class EpgProviderConfigHelper extends BaseHelper {

	public EpgProviderConfigHelper() {
		super();
	}
}
