package com.sysavio.tstv.rcs.helper;

/**
 * Helper for the login attempts (LoginAttempts). Its callers use only what BaseHelper provides.
 */
public class LoginAttemptsHelper extends BaseHelper {

	public LoginAttemptsHelper() {
		super();
	}
}
