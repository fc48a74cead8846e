/*
 * Holds a recording id, an RM id, two integer status values, a content URL and a warning value,
 * read and written through getters and setters that do no checks.
 */
package com.sysavio.tstv.rcs.dto;

public class HARecordingStatus {

	private long recordingId;
	private long rmId;
	private int status;
	private int statusCode;
	private String contentUrl;
	private int warning;

	public HARecordingStatus() {
		super();
	}

	/**
	 * Sets all six fields in one call. The no-argument constructor leaves the numbers at 0 and
	 * contentUrl null, for callers that fill the object through setters.
	 */
	public HARecordingStatus(long recordingId, long rmId, int status, int statusCode, String contentUrl, int warning) {
		super();
		this.recordingId = recordingId;
		this.rmId = rmId;
		this.status = status;
		this.statusCode = statusCode;
		this.contentUrl = contentUrl;
		this.warning = warning;
	}

	public long getRecordingId() {
		return recordingId;
	}

	public void setRecordingId(long recordingId) {
		this.recordingId = recordingId;
	}

	public long getRmId() {
		return rmId;
	}

	public void setRmId(long rmId) {
		this.rmId = rmId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getWarning() {
		return warning;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}	

}
