package com.sysavio.tstv.rcs.exceptions;

/**
 * Thrown when a cluster wide resource lock could not be obtained, because it timed out or the
 * wait was interrupted.
 */
public class LockNotObtainedException extends RCSException {

	private static final long serialVersionUID = 1L;

	public LockNotObtainedException() {
		super();
	}

	public LockNotObtainedException(Exception cause) {
		super(cause);
	}
}
