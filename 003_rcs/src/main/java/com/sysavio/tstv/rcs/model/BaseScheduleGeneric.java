package com.sysavio.tstv.rcs.model;

/**
 * Base Schedule Generic represents the Generic information mapping
 * to a Schedule. This class contains a reference to the Schedule to which it 
 * belongs. Extends BaseGeneric.
 */
public class BaseScheduleGeneric extends BaseGeneric{
	private BaseSchedule schedule;

	/**
	 * Leaves schedule null until setSchedule is called. toString still works in that state.
	 */
	public BaseScheduleGeneric() {
		
	}
	
	/**
	 * constructor for creating BaseScheduleGeneric object for given schedule, name, value and asset without an entity mapping
	 * @param schedule
	 * @param name
	 * @param value
	 * @param asset
	 */
	public BaseScheduleGeneric(BaseSchedule schedule, String name, String value, String asset) {
		// Delegates with no entity mapping.
		this(schedule, name, value, asset, null);
	}

	/**
	 * constructor for creating BaseScheduleGeneric for given schedule, name, value, asset and entity mapping
	 * @param schedule
	 * @param name
	 * @param value
	 * @param asset
	 * @param entityMapping
	 */
	public BaseScheduleGeneric(BaseSchedule schedule, String name, String value, String asset, EntityMapping entityMapping) {
		super(name, value, asset, entityMapping);
		this.schedule = schedule;
	}

	/**
	 * @return the schedule
	 */
	public BaseSchedule getSchedule() {
		return schedule;
	}

	/**
	 * @param schedule the schedule to set
	 */
	public void setSchedule(BaseSchedule schedule) {
		this.schedule = schedule;
	}
	
	@Override
	public String toString() {
		// A generic with no schedule prints as "Schedule(null)" and does not throw.
		Long scheduleId = (schedule != null) ? schedule.getScheduleId() : null; 
		return "Schedule(" + scheduleId +") "+ super.toString();
	}

}
