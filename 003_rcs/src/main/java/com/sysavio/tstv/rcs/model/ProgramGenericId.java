/*
 * Identifies a key and value pair held by BaseGenericId, tied to one program through that
 * program's id string and printed with it by toString.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Model class
 * 
 */
public class ProgramGenericId extends BaseGenericId implements Serializable {
	private String programId;
	private static final long serialVersionUID = 2885978427035280141L;

	public ProgramGenericId(Program program, String key, String value) {
		super(key, value);
		// A null program leaves programId null rather than failing.
		programId 	= (program != null) ? program.getProgramId() : null;
	}
	
	// Getters and Setters	
	public String getProgramId() {
		return programId;
	}	

	public void setProgramId(String programId) {
		this.programId = programId;
	}
	
	@Override
	public String toString() {
		return "Program Generic " + super.toString() + " for program " + this.programId;
	}
	
}
