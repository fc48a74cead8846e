package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the copyright holders (CopyrightHolder). Its callers use only what BaseHelper provides.
 */
public class CopyrightHolderHelper extends BaseHelper {

	public CopyrightHolderHelper() {
		super();
	}
}
