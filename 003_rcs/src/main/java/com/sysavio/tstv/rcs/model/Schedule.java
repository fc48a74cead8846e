package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

/**
 * The Class Schedule.
 */
public class Schedule extends BaseSchedule {

	/** The program. */
	private Program program;
	
	/** The station. */
	private Station station;

	/** Serial Version UID. */
	private static final long serialVersionUID = 1841462918687298061L;

	/**
	 * Gets the program.
	 *
	 * @return the program
	 */
	public Program getProgram() {
		return program;
	}

	/**
	 * Sets the program.
	 *
	 * @param program the new program
	 */
	public void setProgram(Program program) {
		this.program = program;
	}

	/**
	 * Gets the station.
	 *
	 * @return the station
	 */
	public Station getStation() {
		return station;
	}

	/**
	 * Sets the station.
	 *
	 * @param station the new station
	 */
	public void setStation(Station station) {
		this.station = station;
	}
	
	/**
	 * Method to return Schedule objects as string with selected fields.
	 *
	 * @return the string
	 */
	@Override
	public String toString(){
		// Station and program may be unset; their ids then print as "null" instead of throwing.
		String stationId = getStation()!=null?getStation().getStationId():null;
		String programId = getProgram()!=null?getProgram().getProgramId():null;
		// The start time goes through the shared date-time helper, so it prints in that helper's
		// format.
		String startTime = RCSHelperFactory.getHelperFactory().getDateTimeHelper().formatDate(getStartTime().getTime());
		return "Schedule[station="+stationId+", start="+startTime+", program="+programId+"]";
	}

}
