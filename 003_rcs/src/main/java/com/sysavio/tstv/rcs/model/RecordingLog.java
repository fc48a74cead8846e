package com.sysavio.tstv.rcs.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A log message about a recording, for example a request sent to the recorder or a status the
 * recorder reported. Status messages about a part of the recorder name that part by type, id and
 * status. Unlike BaseAuditableModel, the audit dates here are Calendars.
 */
public class RecordingLog implements Serializable {

	private static final long serialVersionUID = 5533064785103713040L;

	private Long id;
	/** The recording id as a plain column; recording is the same row as an object. */
	private Long recordingId;
	private Recording recording;
	private String logMessage;
	private String subComponentType;
	private Long subComponentId;
	private Integer subComponentStatus;

	private String createdBy;
	private String updatedBy;
	private Calendar createDate;
	private Calendar updateDate;

	public RecordingLog() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRecordingId() {
		return this.recordingId;
	}

	public void setRecordingId(Long recordingId) {
		this.recordingId = recordingId;
	}

	public Recording getRecording() {
		return this.recording;
	}

	public void setRecording(Recording recording) {
		this.recording = recording;
	}

	public String getLogMessage() {
		return this.logMessage;
	}

	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	public String getSubComponentType() {
		return this.subComponentType;
	}

	public void setSubComponentType(String subComponentType) {
		this.subComponentType = subComponentType;
	}

	public Long getSubComponentId() {
		return this.subComponentId;
	}

	public void setSubComponentId(Long subComponentId) {
		this.subComponentId = subComponentId;
	}

	public Integer getSubComponentStatus() {
		return this.subComponentStatus;
	}

	public void setSubComponentStatus(Integer subComponentStatus) {
		this.subComponentStatus = subComponentStatus;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getUpdatedBy() {
		return this.updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Calendar getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Calendar createDate) {
		this.createDate = createDate;
	}

	public Calendar getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(Calendar updateDate) {
		this.updateDate = updateDate;
	}

	public String toString() {
		return "RecordingLog#" + id + " (recordingId=" + recordingId + ")";
	}
}
