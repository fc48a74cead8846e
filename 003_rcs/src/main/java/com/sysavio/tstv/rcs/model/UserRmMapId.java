/*
 * Holds a user id and an rm id as one value, so two keys built separately from the same pair of
 * ids compare equal and land in the same hash bucket.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of a UserRmMap: the user id and the rm id. Both take part in equals and hashCode.
 */
public class UserRmMapId implements Serializable {

	private static final long serialVersionUID = -1622190880513575398L;

	private Long userId;
	private Long rmId;

	public UserRmMapId() {
	}

	public UserRmMapId(Long userId, Long rmId) {
		this.userId = userId;
		this.rmId = rmId;
	}

	public Long getUserId() {
		return this.userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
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
		if (!(other instanceof UserRmMapId)) return false;
		UserRmMapId castOther = (UserRmMapId) other;

		// == matches when both ids are null or are the same boxed object; otherwise both must be
		// non-null and equal by value, so a null id matches only another null.
		return ((this.getUserId() == castOther.getUserId()) || (this.getUserId() != null
				&& castOther.getUserId() != null && this.getUserId().equals(castOther.getUserId())))
				&& ((this.getRmId() == castOther.getRmId()) || (this.getRmId() != null
						&& castOther.getRmId() != null && this.getRmId().equals(castOther.getRmId())));
	}

	public int hashCode() {
		int result = 17;

		// A null id adds 0. Example: userId 1 and rmId 2 give 17*37+1 = 630, then 630*37+2 =
		// 23312.
		result = 37 * result + (getUserId() == null ? 0 : this.getUserId().hashCode());
		result = 37 * result + (getRmId() == null ? 0 : this.getRmId().hashCode());
		return result;
	}

	public String toString() {
		return "[userId=" + userId + ", rmId=" + rmId + "]";
	}
}
