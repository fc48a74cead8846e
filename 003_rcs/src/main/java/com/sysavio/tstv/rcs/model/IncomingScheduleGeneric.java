/*
 * Passes a schedule, name, value and asset straight to BaseScheduleGeneric; adds nothing else.
 */
package com.sysavio.tstv.rcs.model;

public class IncomingScheduleGeneric extends BaseScheduleGeneric {

	public IncomingScheduleGeneric() {}

	public IncomingScheduleGeneric(BaseSchedule schedule, String name, String value, String asset) {
		super(schedule, name, value, asset);
	}
}
