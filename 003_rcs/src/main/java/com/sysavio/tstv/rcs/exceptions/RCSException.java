package com.sysavio.tstv.rcs.exceptions;

/**
 * Checked exception for the errors the RCS application reports to its callers. Besides the plain
 * message it may carry the resource key of a localized message and the arguments of that message.
 */
public class RCSException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource key of the message, or null when only a plain message was given.
	 */
	private String messageKey;

	/**
	 * Arguments of the keyed message, or null.
	 */
	private Object[] messageArgs;

	/**
	 * Error code of the failure. No constructor sets it, so it stays 0.
	 */
	private int errorCode;

	/**
	 * For subclasses that have no message of their own.
	 */
	protected RCSException() {
		super();
	}

	public RCSException(String message) {
		super(message);
	}

	public RCSException(String message, Throwable cause) {
		super(message, cause);
	}

	public RCSException(Exception cause) {
		super(cause);
	}

	/**
	 * @param message
	 *            the plain message
	 * @param messageKey
	 *            the resource key of the same message
	 */
	public RCSException(String message, String messageKey) {
		super(message);
		this.messageKey = messageKey;
	}

	/**
	 * The key also serves as the message.
	 * 
	 * @param messageKey
	 *            the resource key of the message
	 * @param messageArgs
	 *            the arguments of the message
	 */
	public RCSException(String messageKey, Object[] messageArgs) {
		super(messageKey);
		this.messageKey = messageKey;
		this.messageArgs = messageArgs;
	}

	public RCSException(String message, String messageKey, Object[] messageArgs) {
		super(message);
		this.messageKey = messageKey;
		this.messageArgs = messageArgs;
	}

	public RCSException(String message, Throwable cause, String messageKey) {
		super(message, cause);
		this.messageKey = messageKey;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
