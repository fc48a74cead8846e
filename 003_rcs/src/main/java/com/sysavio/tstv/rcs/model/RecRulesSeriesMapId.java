/*
 * Holds the ids that together identify one rule-to-series mapping, with value equality so
 * separately built keys with the same ids match in hash-based collections; changing a part after
 * storing the key there changes its hash.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the recording rule and series ids. Every part takes part in equals and hashCode.
 */
public class RecRulesSeriesMapId implements Serializable {

	private static final long serialVersionUID = -4114073933086341522L;

	private long ruleId;
	private String seriesId;

	public RecRulesSeriesMapId() {
	}

	public RecRulesSeriesMapId(long ruleId, String seriesId) {
		this.ruleId = ruleId;
		this.seriesId = seriesId;
	}

	public long getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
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
		if (!(other instanceof RecRulesSeriesMapId)) return false;
		RecRulesSeriesMapId castOther = (RecRulesSeriesMapId) other;

		// Two null seriesIds count as equal, and the no-argument constructor leaves ruleId at 0
		// and seriesId null.
		return (this.getRuleId() == castOther.getRuleId())
				&& ((this.getSeriesId() == castOther.getSeriesId()) || (this.getSeriesId() != null
				&& castOther.getSeriesId() != null && this.getSeriesId().equals(castOther.getSeriesId())));
	}

	public int hashCode() {
		int result = 17;

		// The long is folded by XOR of its high and low halves; ruleId 5 with a null seriesId
		// gives 37*17+5=634, then 37*634=23458.
		result = 37 * result + (int) (this.ruleId ^ (this.ruleId >>> 32));
		result = 37 * result + (getSeriesId() == null ? 0 : this.getSeriesId().hashCode());
		return result;
	}

	public String toString() {
		return "[ruleId=" + ruleId + ", seriesId=" + seriesId + "]";
	}
}
