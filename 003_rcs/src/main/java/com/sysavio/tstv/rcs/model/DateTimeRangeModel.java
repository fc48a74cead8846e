package com.sysavio.tstv.rcs.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A date range entered on a search page: the start and end dates as typed, and the same bounds as
 * calendars. An empty start or end date means the range is open on that side.
 */
public class DateTimeRangeModel implements Serializable {

	private static final long serialVersionUID = 3266745392845710573L;

	private String startDate = "";
	private String endDate = "";
	private Calendar startDateTime;
	private Calendar endDateTime;

	public DateTimeRangeModel() {
	}

	public String getStartDate() {
		return this.startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public Calendar getStartDateTime() {
		return this.startDateTime;
	}

	public void setStartDateTime(Calendar startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Calendar getEndDateTime() {
		return this.endDateTime;
	}

	public void setEndDateTime(Calendar endDateTime) {
		this.endDateTime = endDateTime;
	}
}
