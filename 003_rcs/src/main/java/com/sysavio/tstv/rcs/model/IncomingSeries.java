/*
 * A BaseSeries built with system-user audit values, whose text form reads "Incoming Series#" plus
 * the id.
 */
package com.sysavio.tstv.rcs.model;

public class IncomingSeries extends BaseSeries {

	private static final long serialVersionUID = -2059049241789993027L;
	
	public IncomingSeries() {
        super();
	}
		
	public String toString() {
		return "Incoming "+super.toString();
	}
}
