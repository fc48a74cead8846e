package com.sysavio.tstv.rcs.quartzjob;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Base of the RCS Quartz jobs. It holds the scheduler factory that RCSQuartzInitializerServlet
 * hands over, from which the job managers take the scheduler their jobs run on.
 */
public abstract class AbstractRCSJob implements Job {

	private static final Log LOGGER = LogFactory.getLog(AbstractRCSJob.class);

	private static StdSchedulerFactory schedulerFactory;

	public static void setSchedulerFactory(StdSchedulerFactory factory) {
		schedulerFactory = factory;
	}

	/**
	 * The scheduler of the factory set by RCSQuartzInitializerServlet.
	 */
	static Scheduler getScheduler() throws SchedulerException {
		return schedulerFactory.getScheduler();
	}

	/**
	 * Reads a number of minutes from the web config; an empty, non-numeric or non-positive value
	 * gives defaultValue. Example: "5" gives 5.
	 */
	static int getMinutesProperty(String key, int defaultValue) {
		String value = ConfigReader.getConfigProperty(key);
		if (StringUtils.isNotEmpty(value)) {
			try {
				int minutes = Integer.parseInt(value);
				if (minutes > 0) {
					return minutes;
				}
			} catch (NumberFormatException e) {
				LOGGER.warn("Invalid value for " + key + ". Expected number value. Assigning to default value of " + defaultValue + " minutes.");
			}
		}
		return defaultValue;
	}

	protected RCSHelperFactory getHelperFactory() {
		return RCSHelperFactory.getHelperFactory();
	}

	/**
	 * Reads the rcsOperationalState setting through this thread's session, the one given; 1 means
	 * online.
	 */
	protected boolean isRCSOnline(Session session) {
		return getHelperFactory().getConfigSettingHelper().isRCSOnline();
	}
}
