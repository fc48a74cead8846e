package com.sysavio.tstv.rcs.async;

import com.sysavio.tstv.rcs.exceptions.LicenseException;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Verifies the RCS licence through the licence reader that RCSContextListener stores in the
 * servlet context under "licenseReader": the licence must grant the maximum RM count (RCS.MaxRms).
 * The check runs at start and then once an hour until the thread is interrupted. When no licence
 * is granted, a Critical alarm is raised (once, until a licence is granted again).
 */
public class LicenseVerifier implements Runnable {

	private static final Log LOG = LogFactory.getLog(LicenseVerifier.class);

	private static final String LICENSE_VERIFIER_USER = "LicenseVerifier";

	/** Time between two checks, in milliseconds */
	private static final long VERIFY_INTERVAL = 60 * 60 * 1000;

	private ServletContext servletContext;

	private boolean alarmRaised = false;

	public LicenseVerifier(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void run() {
		while (true) {
			try {
				verifyLicense();
			} catch (Throwable t) {
				LOG.error("Error while verifying the RCS license", t);
			}
			try {
				Thread.sleep(VERIFY_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void verifyLicense() {
		try {
			RCSHelperFactory.getHelperFactory().getLicenseHelper().getMaxRMCountLicense(servletContext);
			alarmRaised = false;
		} catch (LicenseException e) {
			LOG.fatal("No RCS license is granted: " + e.getMessage());
			if (!alarmRaised) {
				raiseAlarm(e.getMessage());
			}
		}
	}

	private void raiseAlarm(String reason) {
		HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		Session hibernateSession = null;
		try {
			hibernateSession = helper.openNewSession(LICENSE_VERIFIER_USER);
			Transaction tx = hibernateSession.beginTransaction();
			AlarmActivityLog alarm = new Alarm();
			alarm.setComponent("RCS");
			alarm.setDescription(CommonUtils.getMessage("license.notGranted", reason));
			alarm.setSeverity(RCSConstants.AlarmSeverity.Critical.getCode());
			alarm.setEventName(RCSConstants.EventNameKey.SYSTEM);
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(alarm);
			tx.commit();
			alarmRaised = true;
		} finally {
			helper.closeSession(hibernateSession);
		}
	}
}
