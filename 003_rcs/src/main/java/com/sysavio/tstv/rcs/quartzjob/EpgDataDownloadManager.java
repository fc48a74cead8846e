package com.sysavio.tstv.rcs.quartzjob;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

/**
 * Schedules EpgDataDownloadJob every EPG_DOWNLOAD_INTERVAL minutes (default 60), the first run one
 * interval after init, and keeps the two flags the rest of RCS reads: whether a download is
 * running, and the maintenance mode, in which no new download starts. Both flags are guarded by
 * this object's monitor, so a job that finds maintenance mode off and marks itself running does
 * so in one step.
 */
public class EpgDataDownloadManager {

	private static final Log LOGGER = LogFactory.getLog(EpgDataDownloadManager.class);

	private static final String INTERVAL_PROPERTY = "EPG_DOWNLOAD_INTERVAL";
	private static final int DEFAULT_INTERVAL = 60;
	private static final String JOB_NAME = "EpgDataDownloadJob";
	/** Folder of the configuration service that ships the EPG schema. */
	private static final String SCHEMA_CONFIG_DIR = "rcs/properties";

	private static final EpgDataDownloadManager instance = new EpgDataDownloadManager();

	private boolean jobRunning = false;

	private boolean maintenaceMode = false;

	private EpgDataDownloadManager() {
	}

	public static EpgDataDownloadManager getInstance() {
		return instance;
	}

	/**
	 * Places the EPG schema in the EPG folder, then schedules the job. A failure of either step is
	 * logged; a scheduling failure means the job never runs.
	 */
	public void init() {
		installSchema();
		int interval = AbstractRCSJob.getMinutesProperty(INTERVAL_PROPERTY, DEFAULT_INTERVAL);
		try {
			JobDetail jobDetail = new JobDetail(JOB_NAME, Scheduler.DEFAULT_GROUP, EpgDataDownloadJob.class);
			long repeatInterval = interval * 60L * 1000L;
			SimpleTrigger trigger = new SimpleTrigger(JOB_NAME, Scheduler.DEFAULT_GROUP,
					new Date(System.currentTimeMillis() + repeatInterval), null,
					SimpleTrigger.REPEAT_INDEFINITELY, repeatInterval);
			AbstractRCSJob.getScheduler().scheduleJob(jobDetail, trigger);
			LOGGER.info("EPG data download job scheduled every " + interval + " minutes.");
		} catch (SchedulerException ex) {
			LOGGER.fatal("Could not schedule the EPG data download job.", ex);
		}
	}

	/**
	 * EPGParser validates against EPG_ORACLE_DIR/EPG_XML_SCHEMA_DOC_NAME. When that file is
	 * absent, the schema of the same name shipped in the configuration folder rcs/properties is
	 * copied there (creating the EPG folder); a schema already in the EPG folder is kept.
	 */
	private void installSchema() {
		String schemaName = ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_XML_SCHEMA_DOC_NAME);
		File schema = new File(ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_ORACLE_DIR), schemaName);
		if (schema.exists()) {
			return;
		}
		try {
			IConfigurationService configService = (IConfigurationService) InjectionUtil
					.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
			FileUtils.copyFile(configService.getFile(SCHEMA_CONFIG_DIR, schemaName), schema);
		} catch (IOException ex) {
			LOGGER.error("Could not place the EPG schema at " + schema, ex);
		}
	}

	public synchronized boolean isJobRunning() {
		return jobRunning;
	}

	synchronized void setJobRunning(boolean jobRunning) {
		this.jobRunning = jobRunning;
	}

	synchronized boolean isMaintenaceMode() {
		return maintenaceMode;
	}

	/**
	 * While true, the job starts no new download; a download already running goes on with the
	 * file it is ingesting and stops before the next one.
	 */
	public synchronized void setMaintenaceMode(boolean maintenaceMode) {
		this.maintenaceMode = maintenaceMode;
	}
}
