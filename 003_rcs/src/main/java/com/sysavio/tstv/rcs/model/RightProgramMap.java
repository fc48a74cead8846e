package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

/**
 * Maps a right to a program it applies to. Equality and hashing use the key only, because the
 * owner's hashCode walks its mapping sets.
 */
public class RightProgramMap extends BaseAuditableModel {

	private static final long serialVersionUID = -2382485837351780588L;

	private RightProgramMapId id;
	private Right right;
	private Program program;

	public RightProgramMap() {
	}

	/**
	 * Audit fields get the system user and the current time, as in SeriesProgramMap(Series,
	 * Program).
	 */
	public RightProgramMap(RightProgramMapId id, Right right, Program program) {
		super(RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER, new Date(), new Date());
		this.id = id;
		this.right = right;
		this.program = program;
	}

	public RightProgramMapId getId() {
		return this.id;
	}

	public void setId(RightProgramMapId id) {
		this.id = id;
	}

	public Right getRight() {
		return this.right;
	}

	public void setRight(Right right) {
		this.right = right;
	}

	public Program getProgram() {
		return this.program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Two mappings are equal when their keys are equal. A mapping without a key equals only
	 * itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RightProgramMap))
			return false;
		RightProgramMap other = (RightProgramMap) obj;
		return id != null && id.equals(other.getId());
	}

	@Override
	public String toString() {
		return "RightProgramMap" + id;
	}
}
