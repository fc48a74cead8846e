/*
 * Holds the Long rm id and the String headend and station ids that together form one key. Equality
 * compares the three parts in the same positions they are hashed in, so values swapped between
 * headendId and stationId make a different key. Setters make the key mutable, so changing a part
 * while it sits in a hash-based collection strands it under its old hash.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the rm, headend and station ids. Every part takes part in equals and hashCode.
 */
public class RmLineupId implements Serializable {

	private static final long serialVersionUID = -2375752005760140232L;

	private Long rmId;
	private String headendId;
	private String stationId;

	public RmLineupId() {
	}

	public RmLineupId(Long rmId, String headendId, String stationId) {
		this.rmId = rmId;
		this.headendId = headendId;
		this.stationId = stationId;
	}

	public Long getRmId() {
		return this.rmId;
	}

	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}

	public String getHeadendId() {
		return this.headendId;
	}

	public void setHeadendId(String headendId) {
		this.headendId = headendId;
	}

	public String getStationId() {
		return this.stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!(other instanceof RmLineupId)) return false;
		RmLineupId castOther = (RmLineupId) other;

		// Each part matches on the same reference, which covers two nulls, or on value equality
		// when both are non-null. All three parts must match.
		return ((this.getRmId() == castOther.getRmId()) || (this.getRmId() != null
				&& castOther.getRmId() != null && this.getRmId().equals(castOther.getRmId())))
				&& ((this.getHeadendId() == castOther.getHeadendId()) || (this.getHeadendId() != null
				&& castOther.getHeadendId() != null && this.getHeadendId().equals(castOther.getHeadendId())))
				&& ((this.getStationId() == castOther.getStationId()) || (this.getStationId() != null
				&& castOther.getStationId() != null && this.getStationId().equals(castOther.getStationId())));
	}

	public int hashCode() {
		int result = 17;

		result = 37 * result + (getRmId() == null ? 0 : this.getRmId().hashCode());
		result = 37 * result + (getHeadendId() == null ? 0 : this.getHeadendId().hashCode());
		// Example: rmId 1 with both Strings null gives 630, then 37*630 = 23310, then 37*23310 =
		// 862470.
		result = 37 * result + (getStationId() == null ? 0 : this.getStationId().hashCode());
		return result;
	}

	public String toString() {
		return "[rmId=" + rmId + ", headendId=" + headendId + ", stationId=" + stationId + "]";
	}
}
