/*
 * Holds the ids that together identify one link between a recording rule and a recording,
 * comparing by value so separately built keys with the same ids meet in hash-based sets and maps.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Composite key of the recording rule and recording ids. Every part takes part in equals and
 * hashCode.
 */
public class RecordingRecRulesMapId implements Serializable {

	private static final long serialVersionUID = -1294251938356994372L;

	private long ruleId;
	private Long recordingId;

	public RecordingRecRulesMapId() {
	}

	public RecordingRecRulesMapId(long ruleId, Long recordingId) {
		this.ruleId = ruleId;
		this.recordingId = recordingId;
	}

	public long getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	public Long getRecordingId() {
		return this.recordingId;
	}

	public void setRecordingId(Long recordingId) {
		this.recordingId = recordingId;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!(other instanceof RecordingRecRulesMapId)) return false;
		RecordingRecRulesMapId castOther = (RecordingRecRulesMapId) other;

		// recordingId is a Long object, so == only catches the same instance or two nulls;
		// distinct Long objects with the same value are matched by equals.
		return (this.getRuleId() == castOther.getRuleId())
				&& ((this.getRecordingId() == castOther.getRecordingId()) || (this.getRecordingId() != null
				&& castOther.getRecordingId() != null && this.getRecordingId().equals(castOther.getRecordingId())));
	}

	public int hashCode() {
		int result = 17;

		result = 37 * result + (int) (this.ruleId ^ (this.ruleId >>> 32));
		// Long.hashCode folds its value like ruleId; ruleId 1 and recordingId 2 give 37*17+1=630,
		// then 37*630+2=23312.
		result = 37 * result + (getRecordingId() == null ? 0 : this.getRecordingId().hashCode());
		return result;
	}

	public String toString() {
		return "[ruleId=" + ruleId + ", recordingId=" + recordingId + "]";
	}
}
