package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.RCSConstants;

/**
 * An alarm entry of the alarm/activity log (type TYPE_ALARM). It can be acknowledged.
 */
public class Alarm extends AlarmActivityLog {

	/**
	 * Audit fields get the system user and the current time, as in AlarmActivityLog().
	 */
	public Alarm() {
		super();
		this.type = RCSConstants.TYPE_ALARM;
	}
}
