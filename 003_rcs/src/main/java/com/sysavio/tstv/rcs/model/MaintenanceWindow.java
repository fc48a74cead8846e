package com.sysavio.tstv.rcs.model;

import java.util.Calendar;

/**
 * A maintenance window: a start time, a duration and the matching end time. A window with an rm
 * belongs to that recorder; the window of RCS itself has none.
 */
public class MaintenanceWindow extends BaseAuditableModel {

	private static final long serialVersionUID = -8713964590120454180L;

	private Long maintenanceWindowId;
	private Rm rm;
	private Calendar startTime;
	private Calendar endTime;
	private Long duration;

	public MaintenanceWindow() {
	}

	public Long getMaintenanceWindowId() {
		return this.maintenanceWindowId;
	}

	public void setMaintenanceWindowId(Long maintenanceWindowId) {
		this.maintenanceWindowId = maintenanceWindowId;
	}

	public Rm getRm() {
		return this.rm;
	}

	public void setRm(Rm rm) {
		this.rm = rm;
	}

	public Calendar getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public Long getDuration() {
		return this.duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String toString() {
		return "MaintenanceWindow#" + maintenanceWindowId;
	}
}
