package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the headend lineups. Its callers use only what BaseHelper provides.
 */
public class LineupHelper extends BaseHelper {

	public LineupHelper() {
		super();
	}
}
