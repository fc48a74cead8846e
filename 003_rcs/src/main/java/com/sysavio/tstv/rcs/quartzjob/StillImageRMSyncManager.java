/*
 * A single shared instance registers the sync job and its repeating trigger, both in the default
 * group, with the scheduler that AbstractRCSJob takes from its factory. That factory must be set
 * before init, because init fetches the scheduler through it.
 */
package com.sysavio.tstv.rcs.quartzjob;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

/**
 * Schedules StillImageRmSyncJob, which pushes the still image repository to the online RMs, every
 * STILL_IMAGE_RM_SYNC_INTERVAL minutes (default 60), the first run one interval after init.
 */
public class StillImageRMSyncManager {

	private static final Log LOGGER = LogFactory.getLog(StillImageRMSyncManager.class);

	private static final String INTERVAL_PROPERTY = "STILL_IMAGE_RM_SYNC_INTERVAL";
	private static final int DEFAULT_INTERVAL = 60;
	private static final String JOB_NAME = "StillImageRmSyncJob";

	private static final StillImageRMSyncManager instance = new StillImageRMSyncManager();

	private volatile boolean jobRunning = false;

	private StillImageRMSyncManager() {
	}

	public static StillImageRMSyncManager getInstance() {
		return instance;
	}

	/**
	 * A scheduling failure is logged, and the job then never runs.
	 */
	public void init() {
		// An empty, non-numeric or non-positive value falls back to 60 minutes.
		int interval = AbstractRCSJob.getMinutesProperty(INTERVAL_PROPERTY, DEFAULT_INTERVAL);
		try {
			JobDetail jobDetail = new JobDetail(JOB_NAME, Scheduler.DEFAULT_GROUP, StillImageRmSyncJob.class);
			// The long factor keeps the multiplication from overflowing int; 60 minutes gives
			// 3,600,000 ms.
			long repeatInterval = interval * 60L * 1000L;
			// The first run comes one full interval after init, with no end time and no limit on
			// repeats.
			SimpleTrigger trigger = new SimpleTrigger(JOB_NAME, Scheduler.DEFAULT_GROUP,
					new Date(System.currentTimeMillis() + repeatInterval), null,
					SimpleTrigger.REPEAT_INDEFINITELY, repeatInterval);
			AbstractRCSJob.getScheduler().scheduleJob(jobDetail, trigger);
			LOGGER.info("Still image RM sync job scheduled every " + interval + " minutes.");
		} catch (SchedulerException ex) {
			LOGGER.fatal("Could not schedule the still image RM sync job.", ex);
		}
	}

	/**
	 * The flag is volatile, so a job thread's write is seen by other threads without locking.
	 */
	public void setJobRunning(boolean jobRunning) {
		this.jobRunning = jobRunning;
	}
}
