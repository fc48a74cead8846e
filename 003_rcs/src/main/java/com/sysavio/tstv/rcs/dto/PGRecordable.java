package com.sysavio.tstv.rcs.dto;

/**
 * Marks a program guide slot as recordable; holds the schedule to record.
 */
public class PGRecordable {

	private int scheduleId;

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}
}
