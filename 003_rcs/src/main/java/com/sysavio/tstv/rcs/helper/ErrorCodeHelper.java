package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the error codes (ErrorCode). Its callers use only what BaseHelper provides.
 */
public class ErrorCodeHelper extends BaseHelper {

	public ErrorCodeHelper() {
		super();
	}
}
