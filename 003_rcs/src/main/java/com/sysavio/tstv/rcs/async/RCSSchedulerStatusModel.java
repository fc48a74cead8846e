package com.sysavio.tstv.rcs.async;

/**
 * What the scheduler status check remembers about one RM between two checks: the oldest
 * RECORDING_QUEUE entry waiting for that RM, and whether an alarm was already raised for it.
 */
public class RCSSchedulerStatusModel {

	private Long lastRecordingQueueId;

	private boolean alarmRaised = false;

	public RCSSchedulerStatusModel(Long lastRecordingQueueId) {
		this.lastRecordingQueueId = lastRecordingQueueId;
	}

	public Long getLastRecordingQueueId() {
		return lastRecordingQueueId;
	}

	public void setLastRecordingQueueId(Long lastRecordingQueueId) {
		this.lastRecordingQueueId = lastRecordingQueueId;
	}

	public boolean isAlarmRaised() {
		return alarmRaised;
	}

	public void setAlarmRaised(boolean alarmRaised) {
		this.alarmRaised = alarmRaised;
	}
}
