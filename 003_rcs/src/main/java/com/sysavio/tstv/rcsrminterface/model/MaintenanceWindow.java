/*
 * Holds the RM's maintenance window as an id, a start Calendar and a duration, all boxed so each
 * may be null when unset.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.util.Calendar;

/**
 * The RM's maintenance window: its start and its duration.
 */
public class MaintenanceWindow {

	private Long id;
	private Calendar startTime;
	private Long duration;

	/**
	 * For the XML binding.
	 */
	public MaintenanceWindow() {
	}

	/**
	 * Keeps the given Calendar itself, not a copy, so later changes to that object show here.
	 */
	public MaintenanceWindow(Long id, Calendar startTime, Long duration) {
		this.id = id;
		this.startTime = startTime;
		this.duration = duration;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}
}
