/*
 * Holds the two Long ids that key a right-to-recorder mapping. Both parts have setters, so
 * changing one while the key sits in a hash-based set or map strands it under its old hash.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the right and rm ids. Every part takes part in equals and hashCode.
 */
public class RightRmMapId implements Serializable {

	private static final long serialVersionUID = -2181186967550892184L;

	private Long rightId;
	private Long rmId;

	public RightRmMapId() {
	}

	public RightRmMapId(Long rightId, Long rmId) {
		this.rightId = rightId;
		this.rmId = rmId;
	}

	public Long getRightId() {
		return this.rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
	}

	public Long getRmId() {
		return this.rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!(other instanceof RightRmMapId)) return false;
		RightRmMapId castOther = (RightRmMapId) other;

		// A part matches when both are the same reference, which covers two nulls, or when both
		// are non-null and equal by value.
		return ((this.getRightId() == castOther.getRightId()) || (this.getRightId() != null
				&& castOther.getRightId() != null && this.getRightId().equals(castOther.getRightId())))
				&& ((this.getRmId() == castOther.getRmId()) || (this.getRmId() != null
				&& castOther.getRmId() != null && this.getRmId().equals(castOther.getRmId())));
	}

	public int hashCode() {
		int result = 17;

		// Example: rightId 1 and rmId 2 give 37*17+1 = 630, then 37*630+2 = 23312. A null part
		// adds 0.
		result = 37 * result + (getRightId() == null ? 0 : this.getRightId().hashCode());
		result = 37 * result + (getRmId() == null ? 0 : this.getRmId().hashCode());
		return result;
	}

	public String toString() {
		return "[rightId=" + rightId + ", rmId=" + rmId + "]";
	}
}
