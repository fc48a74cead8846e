/*
 * A single shared instance builds the job's settings once, in init, and stores them in the
 * trigger. A config change therefore reaches the job only if it is scheduled again. The scheduler
 * factory must be handed to AbstractRCSJob before init runs, because init takes its scheduler from
 * there.
 */
package com.sysavio.tstv.rcs.quartzjob;

import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

/**
 * Schedules AutoApproveExecutionJob every AUTO_APPROVE_EXECUTION_INTERVAL minutes (default 30),
 * the first run one interval after init. The job gets an AutoApproveExecutionConfig built from
 * AUTO_APPROVE_RUN_ALWAYS (default false) and AUTO_APPROVE_THRESHOLD_TIME (minutes since the last
 * EPG completion, default 30) in its trigger's job data map.
 */
public class AutoApproveExecutionManager {

	private static final Log LOGGER = LogFactory.getLog(AutoApproveExecutionManager.class);

	private static final String INTERVAL_PROPERTY = "AUTO_APPROVE_EXECUTION_INTERVAL";
	private static final String THRESHOLD_TIME_PROPERTY = "AUTO_APPROVE_THRESHOLD_TIME";
	private static final String RUN_ALWAYS_PROPERTY = "AUTO_APPROVE_RUN_ALWAYS";
	private static final int DEFAULT_INTERVAL = 30;
	private static final int DEFAULT_THRESHOLD_TIME = 30;
	private static final String JOB_NAME = "AutoApproveExecutionJob";

	private static final AutoApproveExecutionManager instance = new AutoApproveExecutionManager();

	private volatile boolean jobRunning = false;

	private AutoApproveExecutionManager() {
	}

	public static AutoApproveExecutionManager getInstance() {
		return instance;
	}

	/**
	 * A scheduling failure is logged, and the job then never runs.
	 */
	public void init() {
		// An empty, non-numeric or non-positive value gives the 30-minute default.
		int interval = AbstractRCSJob.getMinutesProperty(INTERVAL_PROPERTY, DEFAULT_INTERVAL);
		// Boolean.parseBoolean is true only for "true", in any letter case, so an absent or
		// misspelt value turns runAlways off.
		AutoApproveExecutionConfig config = new AutoApproveExecutionConfig(
				Boolean.parseBoolean(ConfigReader.getConfigProperty(RUN_ALWAYS_PROPERTY)),
				AbstractRCSJob.getMinutesProperty(THRESHOLD_TIME_PROPERTY, DEFAULT_THRESHOLD_TIME));
		try {
			JobDetail jobDetail = new JobDetail(JOB_NAME, Scheduler.DEFAULT_GROUP, AutoApproveExecutionJob.class);
			// The 60L factor makes the product a long, so a large minute count cannot overflow
			// int; 30 minutes gives 1,800,000 ms.
			long repeatInterval = interval * 60L * 1000L;
			// The trigger first fires one interval from now, has no end time and repeats without
			// limit.
			SimpleTrigger trigger = new SimpleTrigger(JOB_NAME, Scheduler.DEFAULT_GROUP,
					new Date(System.currentTimeMillis() + repeatInterval), null,
					SimpleTrigger.REPEAT_INDEFINITELY, repeatInterval);
			// The job finds its settings here under this key, not in the JobDetail.
			trigger.getJobDataMap().put(RCSConstants.AUTO_APPROVE_EXECUTOR_DATA_MAP_KEY, config);
			// Scheduling a second job under the same name and group raises a SchedulerException,
			// so a repeated init is logged as fatal and adds no second job.
			AbstractRCSJob.getScheduler().scheduleJob(jobDetail, trigger);
			LOGGER.info("Auto approve execution job scheduled every " + interval + " minutes.");
		} catch (SchedulerException ex) {
			LOGGER.fatal("Could not schedule the auto approve execution job.", ex);
		}
	}

	/**
	 * The flag is volatile, so a value written by a job thread is seen by other threads without
	 * locking.
	 */
	public void setJobRunning(boolean jobRunning) {
		this.jobRunning = jobRunning;
	}
}
