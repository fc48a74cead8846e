package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

/**
 * An activity entry of the alarm/activity log (type TYPE_ACTIVITY).
 */
public class Activity extends Alarm {

	/**
	 * Audit fields get the system user and the current time, as in AlarmActivityLog().
	 */
	public Activity() {
		super();
		this.type = RCSConstants.TYPE_ACTIVITY;
	}
}
