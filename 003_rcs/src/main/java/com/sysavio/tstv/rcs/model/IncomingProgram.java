/*
 * A BaseProgram whose text form is prefixed with "Incoming ".
 */
package com.sysavio.tstv.rcs.model;

public class IncomingProgram extends BaseProgram {
	
	private static final long serialVersionUID = -3300111625188284231L;
	
	public String toString() {
		return "Incoming "+super.toString();
	}

}
