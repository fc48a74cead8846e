/*
 * Identifies one rule-to-program mapping by the numeric rule id and the text program id, compared
 * by value. RecRulesProgramMap compares and hashes on this key alone.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the recording rule and program ids. Every part takes part in equals and
 * hashCode.
 */
public class RecRulesProgramMapId implements Serializable {

	private static final long serialVersionUID = 4176892257007502110L;

	/**
	 * A primitive, so a key made by the no-argument constructor has rule id 0 rather than none.
	 */
	private long ruleId;
	private String programId;

	public RecRulesProgramMapId() {
	}

	public RecRulesProgramMapId(long ruleId, String programId) {
		this.ruleId = ruleId;
		this.programId = programId;
	}

	public long getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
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
		if (!(other instanceof RecRulesProgramMapId)) return false;
		RecRulesProgramMapId castOther = (RecRulesProgramMapId) other;

		return (this.getRuleId() == castOther.getRuleId())
				&& ((this.getProgramId() == castOther.getProgramId()) || (this.getProgramId() != null
				&& castOther.getProgramId() != null && this.getProgramId().equals(castOther.getProgramId())));
	}

	public int hashCode() {
		int result = 17;

		// Folds the 64-bit rule id into an int by XOR of its high and low halves. For example,
		// rule id 5 with a null program id gives 37*(37*17+5)+0 = 37*634 = 23458.
		result = 37 * result + (int) (this.ruleId ^ (this.ruleId >>> 32));
		result = 37 * result + (getProgramId() == null ? 0 : this.getProgramId().hashCode());
		return result;
	}

	public String toString() {
		return "[ruleId=" + ruleId + ", programId=" + programId + "]";
	}
}
