package com.sysavio.tstv.rcsrminterface.model;

import java.util.Calendar;

/**
 * The status of one recording as the RM reports it to the RCS, optionally with the status of the
 * sub component (an RTC) concerned. A raise flag of 2 asks the RCS not to log an alarm or activity
 * (raiseEvent) or send a trap (raiseTrap); a warning of 1 or 2 sets or clears the warning.
 */
public class Status extends RecordingInstance {

	private int status;
	private String errorDescription;
	private int raiseEvent;
	private int raiseTrap;
	private String subComponentType;
	private int subComponentStatus;
	private Long subComponentId;
	private int warning;
	private Calendar lastStatusUpdate;

	public Status() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public int getRaiseEvent() {
		return raiseEvent;
	}

	public void setRaiseEvent(int raiseEvent) {
		this.raiseEvent = raiseEvent;
	}

	public int getRaiseTrap() {
		return raiseTrap;
	}

	public void setRaiseTrap(int raiseTrap) {
		this.raiseTrap = raiseTrap;
	}

	public String getSubComponentType() {
		return subComponentType;
	}

	public void setSubComponentType(String subComponentType) {
		this.subComponentType = subComponentType;
	}

	public int getSubComponentStatus() {
		return subComponentStatus;
	}

	public void setSubComponentStatus(int subComponentStatus) {
		this.subComponentStatus = subComponentStatus;
	}

	public Long getSubComponentId() {
		return subComponentId;
	}

	public void setSubComponentId(Long subComponentId) {
		this.subComponentId = subComponentId;
	}

	public int getWarning() {
		return warning;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public Calendar getLastStatusUpdate() {
		return lastStatusUpdate;
	}

	public void setLastStatusUpdate(Calendar lastStatusUpdate) {
		this.lastStatusUpdate = lastStatusUpdate;
	}
}
