package com.sysavio.tstv.rcs.exceptions;

/**
 * Thrown when a licence property cannot be read. Carries the resource key and the arguments of
 * the message besides the message itself.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	private String messageKey;

	private Object[] messageArgs;

	public LicenseException(String message, String messageKey, Object[] messageArgs) {
		super(message);
		this.messageKey = messageKey;
		this.messageArgs = messageArgs;
	}
}
