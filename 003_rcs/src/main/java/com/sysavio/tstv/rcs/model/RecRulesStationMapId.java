/*
 * Holds the ids that together identify one rule-to-station mapping; keys built separately from the
 * same ruleId and stationId are equal and hash alike, so they find each other in hash-based sets
 * and maps.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the recording rule and station ids. Every part takes part in equals and
 * hashCode.
 */
public class RecRulesStationMapId implements Serializable {

	private static final long serialVersionUID = -1737122835273732785L;

	private long ruleId;
	private String stationId;

	public RecRulesStationMapId() {
	}

	public RecRulesStationMapId(long ruleId, String stationId) {
		this.ruleId = ruleId;
		this.stationId = stationId;
	}

	public long getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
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
		if (!(other instanceof RecRulesStationMapId)) return false;
		RecRulesStationMapId castOther = (RecRulesStationMapId) other;

		// ruleId is a primitive compared with ==; stationId matches when both are null or both are
		// non-null and equal.
		return (this.getRuleId() == castOther.getRuleId())
				&& ((this.getStationId() == castOther.getStationId()) || (this.getStationId() != null
				&& castOther.getStationId() != null && this.getStationId().equals(castOther.getStationId())));
	}

	public int hashCode() {
		int result = 17;

		// ruleId 2 with a null stationId gives 37*17+2=631, then 37*631=23347.
		result = 37 * result + (int) (this.ruleId ^ (this.ruleId >>> 32));
		result = 37 * result + (getStationId() == null ? 0 : this.getStationId().hashCode());
		return result;
	}

	public String toString() {
		return "[ruleId=" + ruleId + ", stationId=" + stationId + "]";
	}
}
