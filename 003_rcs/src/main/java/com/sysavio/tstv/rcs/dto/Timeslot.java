package com.sysavio.tstv.rcs.dto;

import java.util.Calendar;

/**
 * A slot of a program guide row: its start and its length in whole minutes.
 */
public class Timeslot {

	/**
	 * Start of the slot
	 */
	private Calendar slot;

	/**
	 * Length in minutes
	 */
	private int duration;

	public Calendar getSlot() {
		return slot;
	}

	public void setSlot(Calendar slot) {
		this.slot = slot;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * The start plus the length, as a new calendar. The slot must be set.
	 */
	public Calendar getEndTime() {
		Calendar endTime = (Calendar) slot.clone();
		endTime.add(Calendar.MINUTE, duration);
		return endTime;
	}
}
