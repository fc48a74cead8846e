package com.sysavio.tstv.rcs.model;

/**
 * Cast credit of an incoming EPG program. It holds the program id as a plain value instead of a
 * Program reference.
 */
public class IncomingCastCredits extends BaseCastCredits {

	private static final long serialVersionUID = 4873110587231480621L;

	private String programId;

	public IncomingCastCredits() {
		super();
	}

	public String getProgramId() {
		return this.programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}
}
