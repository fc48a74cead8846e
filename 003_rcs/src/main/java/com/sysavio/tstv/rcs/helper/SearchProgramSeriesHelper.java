package com.sysavio.tstv.rcs.helper;

/**
 * Helper for searching programs and series. Its callers use only what BaseHelper provides.
 */
public class SearchProgramSeriesHelper extends BaseHelper {

	public SearchProgramSeriesHelper() {
		super();
	}
}
