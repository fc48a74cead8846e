/*
 * Holds the Long right id and the String station id that key a right-to-station mapping, compared
 * part by part and hashed in a fixed order. Both parts have setters, so changing one while the key
 * is in a hash-based set or map strands it under its old hash.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the right and station ids. Every part takes part in equals and hashCode.
 */
public class RightStationMapId implements Serializable {

	private static final long serialVersionUID = 2378707027987289102L;

	private Long rightId;
	private String stationId;

	public RightStationMapId() {
	}

	public RightStationMapId(Long rightId, String stationId) {
		this.rightId = rightId;
		this.stationId = stationId;
	}

	public Long getRightId() {
		return this.rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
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
		if (!(other instanceof RightStationMapId)) return false;
		RightStationMapId castOther = (RightStationMapId) other;

		// A part matches on the same reference, which covers two nulls, or on value equality when
		// both are non-null.
		return ((this.getRightId() == castOther.getRightId()) || (this.getRightId() != null
				&& castOther.getRightId() != null && this.getRightId().equals(castOther.getRightId())))
				&& ((this.getStationId() == castOther.getStationId()) || (this.getStationId() != null
				&& castOther.getStationId() != null && this.getStationId().equals(castOther.getStationId())));
	}

	public int hashCode() {
		int result = 17;

		result = 37 * result + (getRightId() == null ? 0 : this.getRightId().hashCode());
		// Example: rightId 2 and stationId "B" (hash 66) give 37*17+2 = 631, then 37*631+66 =
		// 23413.
		result = 37 * result + (getStationId() == null ? 0 : this.getStationId().hashCode());
		return result;
	}

	public String toString() {
		return "[rightId=" + rightId + ", stationId=" + stationId + "]";
	}
}
