/*
 * Concrete program model that adds only a serialization version to BaseProgram.
 */
package com.sysavio.tstv.rcs.model;

/**
 * Model class
 * 
 */
public class Program extends BaseProgram {
	private static final long serialVersionUID = -3300111625188284231L;
	
	public Program() {
		super();
	}
}
