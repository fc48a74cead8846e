/*
 * Concrete generic-attribute model for programs, built entirely on BaseProgramGeneric.
 */
package com.sysavio.tstv.rcs.model;

/**
 * Model class
 * 
 */
public class ProgramGeneric extends BaseProgramGeneric {
	
	// Constructors
	public ProgramGeneric() {
		super();
	}
	
}
