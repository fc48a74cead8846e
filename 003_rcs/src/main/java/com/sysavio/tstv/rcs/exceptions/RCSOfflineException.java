package com.sysavio.tstv.rcs.exceptions;

/**
 * Thrown when a request cannot be served because RCS is not online.
 */
public class RCSOfflineException extends RCSException {

	private static final long serialVersionUID = 1L;

	public RCSOfflineException() {
		super();
	}
}
