/*
 * A BaseSchedule that also carries program, station and series ids as plain strings, and prints a
 * short summary of station, start time and program.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

public class IncomingSchedule extends BaseSchedule {
	
    private String programId;

    private String stationId;
    private String seriesId;
	
	private static final long serialVersionUID = 1841462918687298061L;

	public String getProgramId() {
		return this.programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getStationId() {
		return this.stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	
    /**
     * A linked series object takes precedence; the stored seriesId is returned only when
     * getSeries() is null.
     */
    public String getSeriesId() {
        return getSeries() != null ? getSeries().getSeriesId() : seriesId ;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }
	

	@Override
	public String toString() {
		// Formats the start time through the date-time helper from RCSHelperFactory; a null start
		// time throws a NullPointerException here.
		String startTime = RCSHelperFactory.getHelperFactory().getDateTimeHelper().formatDate(getStartTime().getTime());
		return "Incoming Schedule[station=" + getStationId() + ", start=" + startTime + ", program=" + getProgramId() +"]";
	}
}
