package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.model.DateTimeRangeModel;

/**
 * The criteria of an alarm and activity log search.
 */
public class EventQuerySummary {

	/**
	 * Each value is "ALL", an rm id, or "RCS" for the RCS component.
	 */
	private String[] rmNameValues;
	/**
	 * Each value is "ALL" or "rmId - rtcId".
	 */
	private String[] rtcNameValues;
	private boolean isRcsSelected;
	/**
	 * Severity, event and the date range start empty rather than null, as the query builder reads
	 * them without null checks.
	 */
	private String severity = "";
	private String[] errorCodeValues;
	private String event = "";
	private DateTimeRangeModel dateTimeRangeModel = new DateTimeRangeModel();

	public String[] getRmNameValues() {
		return rmNameValues;
	}

	public void setRmNameValues(String[] rmNameValues) {
		this.rmNameValues = rmNameValues;
	}

	public String[] getRtcNameValues() {
		return rtcNameValues;
	}

	public void setRtcNameValues(String[] rtcNameValues) {
		this.rtcNameValues = rtcNameValues;
	}

	public boolean getIsRcsSelected() {
		return isRcsSelected;
	}

	public void setIsRcsSelected(boolean isRcsSelected) {
		this.isRcsSelected = isRcsSelected;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String[] getErrorCodeValues() {
		return errorCodeValues;
	}

	public void setErrorCodeValues(String[] errorCodeValues) {
		this.errorCodeValues = errorCodeValues;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public DateTimeRangeModel getDateTimeRangeModel() {
		return dateTimeRangeModel;
	}

	public void setDateTimeRangeModel(DateTimeRangeModel dateTimeRangeModel) {
		this.dateTimeRangeModel = dateTimeRangeModel;
	}
}
