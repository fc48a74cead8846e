package com.sysavio.tstv.rcs.quartzjob;

/**
 * Settings of the auto approve execution job, handed to it in its trigger's job data map under
 * RCSConstants.AUTO_APPROVE_EXECUTOR_DATA_MAP_KEY.
 */
public class AutoApproveExecutionConfig {

	/** Run even when an EPG ingest ended less than thresholdTime minutes ago. */
	private boolean runAlways;

	/** Minutes that must have passed since the last EPG completion. */
	private int thresholdTime;

	/**
	 * Minutes; read only by AutoApproveExecutionJob.sleep, which nothing calls, so it is never set
	 * and stays 0.
	 */
	private int sleepTime;

	public AutoApproveExecutionConfig(boolean runAlways, int thresholdTime) {
		this.runAlways = runAlways;
		this.thresholdTime = thresholdTime;
	}

	public boolean isRunAlways() {
		return runAlways;
	}

	public int getThresholdTime() {
		return thresholdTime;
	}

	public int getSleepTime() {
		return sleepTime;
	}
}
