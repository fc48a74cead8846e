/*
 * Rejects null schedules and those whose air date falls before the given minimum; schedules with
 * no air date are kept. A null minimum fails in the constructor instead of during filtering.
 */
package com.sysavio.tstv.rcs.epg.parser.filter;

import com.sysavio.tstv.rcs.epg.parser.model.ScheduleElement;

import java.util.Calendar;

public class EPGScheduleFilter implements IEPGElementFilter<ScheduleElement> {
	private Calendar minimumStartTime;
	
	public EPGScheduleFilter(Calendar minimumStartTime) {
		if(minimumStartTime == null) 
			throw new IllegalArgumentException("minimum start time can not be null");
		
		this.minimumStartTime = minimumStartTime;
	}

	@Override
	public boolean filter(ScheduleElement schedule) {
		if(schedule == null) {
			return false;
		}
		
		if(schedule.getAirDate() != null) {
			if(schedule.getAirDate().compareTo(minimumStartTime) < 0) 
				return false; //filter this element schedule air date is before the minimum start time
		}
		
		return true;
	}
}
