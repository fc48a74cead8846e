/*
 * Passes a program, name, value and asset straight to BaseProgramGeneric; adds nothing else.
 */
package com.sysavio.tstv.rcs.model;

public class IncomingProgramGeneric extends BaseProgramGeneric {

	public IncomingProgramGeneric() {}

	public IncomingProgramGeneric(BaseProgram program, String name, String value, String asset) {
		super(program, name, value, asset);
	}
}
