/*
 * Holds the Long right id and the String series id that key a right-to-series mapping. Both parts
 * have setters, so changing one while the key is in a hash-based set or map strands it under its
 * old hash.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the right and series ids. Every part takes part in equals and hashCode.
 */
public class RightSeriesMapId implements Serializable {

	private static final long serialVersionUID = -4170068790213614719L;

	private Long rightId;
	private String seriesId;

	public RightSeriesMapId() {
	}

	public RightSeriesMapId(Long rightId, String seriesId) {
		this.rightId = rightId;
		this.seriesId = seriesId;
	}

	public Long getRightId() {
		return this.rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
	}

	public String getSeriesId() {
		return this.seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!(other instanceof RightSeriesMapId)) return false;
		RightSeriesMapId castOther = (RightSeriesMapId) other;

		// Each part matches on the same reference, which covers two nulls, or on value equality
		// when both are non-null. The String comparison is case-sensitive.
		return ((this.getRightId() == castOther.getRightId()) || (this.getRightId() != null
				&& castOther.getRightId() != null && this.getRightId().equals(castOther.getRightId())))
				&& ((this.getSeriesId() == castOther.getSeriesId()) || (this.getSeriesId() != null
				&& castOther.getSeriesId() != null && this.getSeriesId().equals(castOther.getSeriesId())));
	}

	public int hashCode() {
		int result = 17;

		result = 37 * result + (getRightId() == null ? 0 : this.getRightId().hashCode());
		// Example: rightId 1 and seriesId "A" (hash 65) give 37*17+1 = 630, then 37*630+65 =
		// 23375.
		result = 37 * result + (getSeriesId() == null ? 0 : this.getSeriesId().hashCode());
		return result;
	}

	public String toString() {
		return "[rightId=" + rightId + ", seriesId=" + seriesId + "]";
	}
}
