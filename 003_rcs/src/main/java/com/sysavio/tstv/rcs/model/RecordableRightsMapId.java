/*
 * Composite key of three Long ids (schedule, right and rm) with value-based equality. equals and
 * hashCode both use all three fields and treat two nulls as a match, so equal keys always hash
 * alike; toString prints the fields in the same order.
 */
package com.sysavio.tstv.rcs.model;

import java.io.Serializable;

/**
 * Modelo da classe
 * 
 */
public class RecordableRightsMapId implements Serializable{
	private Long rmId;
	private Long scheduleId;
	private Long rightId;

	public RecordableRightsMapId() {
		super();
	}
	
	/**
	 * Arguments come in the order scheduleId, rightId, rmId, which is not the order the fields are
	 * declared.
	 */
	public RecordableRightsMapId(Long scheduleId, Long rightId, Long rmId) {
		this.scheduleId 	= scheduleId;
		this.rightId 		= rightId;
		this.rmId 			= rmId;
	}
	
	public Long getRmId() {
		return rmId;
	}
	
	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}
	
	public Long getScheduleId() {
		return scheduleId;
	}
	
	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}
	
	public Long getRightId() {
		return rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!(other instanceof RecordableRightsMapId))
			return false;
		RecordableRightsMapId castOther = (RecordableRightsMapId) other;

		// The == test catches both the same Long object and two nulls; otherwise both sides must
		// be non-null and equal, and this is checked per field for schedule, right and rm.
		return ((this.getScheduleId() == castOther.getScheduleId()) || (this
			.getScheduleId() != null && castOther.getScheduleId() != null && this
			.getScheduleId().equals(castOther.getScheduleId())))
			&& ((this.getRightId() == castOther.getRightId()) || (this
					.getRightId() != null && castOther.getRightId() != null && this
					.getRightId().equals(castOther.getRightId())))
			&& ((this.getRmId() == castOther.getRmId()) || (this
					.getRmId() != null && castOther.getRmId() != null && this
					.getRmId().equals(castOther.getRmId())));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Folds the three hashes in order from a seed of 17, with null counting as 0; all-null ids
		// give 17 * 37 * 37 * 37 = 861,101.
		result = 37 * result
				+ (getScheduleId() == null ? 0 : this.getScheduleId().hashCode());
		result = 37 * result
		+ (getRightId() == null ? 0 : this.getRightId().hashCode());
		result = 37 * result
		+ (getRmId() == null ? 0 : this.getRmId().hashCode());

		return result;
	}

	@Override
	public String toString() {	
		StringBuilder result = new StringBuilder();
		result.append("[");
		result.append("scheduleId=" + this.scheduleId + ", ");
		result.append("rightId=" + this.rightId + ", ");
		result.append("rmId=" + this.rmId);
		result.append("]");
		return result.toString();
	}
}
