/*
 * Holds the right and program ids that together identify one right-to-program mapping; both parts
 * are objects and may be null, and equality and hashing treat null as a value of its own.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the right and program ids. Every part takes part in equals and hashCode.
 */
public class RightProgramMapId implements Serializable {

	private static final long serialVersionUID = 463277602244415373L;

	private Long rightId;
	private String programId;

	public RightProgramMapId() {
	}

	public RightProgramMapId(Long rightId, String programId) {
		this.rightId = rightId;
		this.programId = programId;
	}

	public Long getRightId() {
		return this.rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
	}

	public String getProgramId() {
		return this.programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!(other instanceof RightProgramMapId)) return false;
		RightProgramMapId castOther = (RightProgramMapId) other;

		// Each part matches when both are null or both are non-null and equal, so two keys from
		// the no-argument constructor are equal.
		return ((this.getRightId() == castOther.getRightId()) || (this.getRightId() != null
				&& castOther.getRightId() != null && this.getRightId().equals(castOther.getRightId())))
				&& ((this.getProgramId() == castOther.getProgramId()) || (this.getProgramId() != null
				&& castOther.getProgramId() != null && this.getProgramId().equals(castOther.getProgramId())));
	}

	public int hashCode() {
		int result = 17;

		// rightId 3 with a null programId gives 37*17+3=632, then 37*632=23384; both null gives
		// 23273.
		result = 37 * result + (getRightId() == null ? 0 : this.getRightId().hashCode());
		result = 37 * result + (getProgramId() == null ? 0 : this.getProgramId().hashCode());
		return result;
	}

	public String toString() {
		return "[rightId=" + rightId + ", programId=" + programId + "]";
	}
}
