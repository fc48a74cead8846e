package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the stations (channels). Its callers use only what BaseHelper provides, such as
 * the current session.
 */
public class StationHelper extends BaseHelper {

	public StationHelper() {
		super();
	}
}
