/*
 * Holds the two String ids, series first and program second, that key a series-to-program mapping.
 * The parts are compared and hashed by position, so swapping the two values gives a different key.
 * Both parts have setters, so changing one while the key is in a hash-based collection strands it
 * under its old hash.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the series and program ids. Every part takes part in equals and hashCode.
 */
public class SeriesProgramMapId implements Serializable {

	private static final long serialVersionUID = -3485732645918157861L;

	private String seriesId;
	private String programId;

	public SeriesProgramMapId() {
	}

	public SeriesProgramMapId(String seriesId, String programId) {
		this.seriesId = seriesId;
		this.programId = programId;
	}

	public String getSeriesId() {
		return this.seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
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
		if (!(other instanceof SeriesProgramMapId)) return false;
		SeriesProgramMapId castOther = (SeriesProgramMapId) other;

		// A part matches on the same reference or on value equality. Two keys with both parts null
		// are equal.
		return ((this.getSeriesId() == castOther.getSeriesId()) || (this.getSeriesId() != null
				&& castOther.getSeriesId() != null && this.getSeriesId().equals(castOther.getSeriesId())))
				&& ((this.getProgramId() == castOther.getProgramId()) || (this.getProgramId() != null
				&& castOther.getProgramId() != null && this.getProgramId().equals(castOther.getProgramId())));
	}

	public int hashCode() {
		int result = 17;

		result = 37 * result + (getSeriesId() == null ? 0 : this.getSeriesId().hashCode());
		result = 37 * result + (getProgramId() == null ? 0 : this.getProgramId().hashCode());
		// Example: both parts null gives 37*17 = 629, then 37*629 = 23273.
		return result;
	}

	public String toString() {
		return "[seriesId=" + seriesId + ", programId=" + programId + "]";
	}
}
