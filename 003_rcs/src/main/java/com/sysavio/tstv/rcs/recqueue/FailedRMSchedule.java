package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.model.RecordingQueue;

import java.util.ArrayList;

/**
 * An RM that a recording request could not be delivered to: the queue row that failed and the
 * rows of the same batch that were not sent after it. Those rows stay selected (state 1), so the
 * producer leaves them alone, until the RM takes the failed request again (RetryFailedRMProcess)
 * or the failed recording is too old to matter (UnprocessedRecQueueCleaner); then they are put
 * back to the initial state. Two schedules are equal when they are for the same RM.
 */
public class FailedRMSchedule {

	private long rmId;

	/**
	 * The queue row whose request failed.
	 */
	private RecordingQueue recording;

	/**
	 * The rows of the batch not sent after the failed one.
	 */
	private ArrayList<RecordingQueue> recordingQueueForReset;

	/**
	 * Set when the schedule could not be disposed of; it is then no longer retried.
	 */
	private volatile boolean processed = false;

	public FailedRMSchedule(RecordingQueue recording, ArrayList<RecordingQueue> recordingQueueForReset) {
		this.rmId = recording.getRmId();
		this.recording = recording;
		this.recordingQueueForReset = recordingQueueForReset;
	}

	public long getRmId() {
		return rmId;
	}

	public RecordingQueue getRecording() {
		return recording;
	}

	public ArrayList<RecordingQueue> getRecordingQueueForReset() {
		return recordingQueueForReset;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public boolean equals(Object other) {
		return (other instanceof FailedRMSchedule) && ((FailedRMSchedule) other).rmId == rmId;
	}

	public int hashCode() {
		return (int) (rmId ^ (rmId >>> 32));
	}
}
