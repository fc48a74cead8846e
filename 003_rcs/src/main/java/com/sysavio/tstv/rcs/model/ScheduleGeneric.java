package com.sysavio.tstv.rcs.model;

/**
 * The Class ScheduleGeneric.
 */
public class ScheduleGeneric extends BaseScheduleGeneric {
	
}
