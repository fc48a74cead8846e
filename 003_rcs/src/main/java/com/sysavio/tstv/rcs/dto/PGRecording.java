/*
 * A plain bean for one slot's recording: every setter stores its value unchanged and no getter
 * derives or checks anything, so the offset values are kept even while their flags are false.
 */
package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.util.RCSConstants;

/**
 * The recording of a program guide slot. Offsets are in seconds from the slot's start and end;
 * the flags tell whether an offset applies.
 */
public class PGRecording {

	private int recordingId;
	private int warning;
	private boolean startOffset;
	/**
	 * Applies only when startOffset is true; read it together with that flag, as nothing here
	 * resets the value when the flag is cleared.
	 */
	private long startOffsetValue;
	private boolean endOffset;
	/**
	 * Likewise read only with endOffset; a value of 0 and a cleared flag are stored as distinct
	 * states.
	 */
	private long endOffsetValue;
	/**
	 * The RM the recording belongs to
	 */
	private long RMId;
	private String title;
	/**
	 * Null until setState is called; no default status is assigned.
	 */
	private RCSConstants.RecordingStatus state;

	public int getRecordingId() {
		return recordingId;
	}

	public void setRecordingId(int recordingId) {
		this.recordingId = recordingId;
	}

	public int getWarning() {
		return warning;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public boolean isStartOffset() {
		return startOffset;
	}

	public void setStartOffset(boolean startOffset) {
		this.startOffset = startOffset;
	}

	public long getStartOffsetValue() {
		return startOffsetValue;
	}

	public void setStartOffsetValue(long startOffsetValue) {
		this.startOffsetValue = startOffsetValue;
	}

	public boolean isEndOffset() {
		return endOffset;
	}

	public void setEndOffset(boolean endOffset) {
		this.endOffset = endOffset;
	}

	public long getEndOffsetValue() {
		return endOffsetValue;
	}

	public void setEndOffsetValue(long endOffsetValue) {
		this.endOffsetValue = endOffsetValue;
	}

	public long getRMId() {
		return RMId;
	}

	public void setRMId(long rMId) {
		RMId = rMId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public RCSConstants.RecordingStatus getState() {
		return state;
	}

	public void setState(RCSConstants.RecordingStatus state) {
		this.state = state;
	}
}
