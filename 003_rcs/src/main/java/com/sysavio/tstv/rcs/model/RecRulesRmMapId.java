/*
 * Identifies one rule-to-recorder mapping by the rule id and the rm id, compared by value. Both
 * RecRulesRmMap and RecRulesExcludedRmMap compare and hash on this key alone.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the recording rule and rm ids. Every part takes part in equals and hashCode.
 */
public class RecRulesRmMapId implements Serializable {

	private static final long serialVersionUID = 4042994706543338763L;

	private long ruleId;
	/**
	 * Nullable, unlike the rule id; a null rm id matches only another null rm id.
	 */
	private Long rmId;

	public RecRulesRmMapId() {
	}

	public RecRulesRmMapId(long ruleId, Long rmId) {
		this.ruleId = ruleId;
		this.rmId = rmId;
	}

	public long getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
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
		if (!(other instanceof RecRulesRmMapId)) return false;
		RecRulesRmMapId castOther = (RecRulesRmMapId) other;

		// The rm id is a boxed Long, so after the reference check it is compared with equals.
		// Using == alone would treat equal ids outside the small cached range as different.
		return (this.getRuleId() == castOther.getRuleId())
				&& ((this.getRmId() == castOther.getRmId()) || (this.getRmId() != null
				&& castOther.getRmId() != null && this.getRmId().equals(castOther.getRmId())));
	}

	public int hashCode() {
		int result = 17;

		result = 37 * result + (int) (this.ruleId ^ (this.ruleId >>> 32));
		result = 37 * result + (getRmId() == null ? 0 : this.getRmId().hashCode());
		return result;
	}

	public String toString() {
		return "[ruleId=" + ruleId + ", rmId=" + rmId + "]";
	}
}
