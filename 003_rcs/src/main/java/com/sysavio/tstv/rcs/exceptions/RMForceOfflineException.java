package com.sysavio.tstv.rcs.exceptions;

/**
 * Thrown when an RM is to be taken offline while it still has work, so the user has to confirm
 * the change.
 */
public class RMForceOfflineException extends Exception {

	private static final long serialVersionUID = 1L;

	public RMForceOfflineException(String message) {
		super(message);
	}
}
