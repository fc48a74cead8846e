/*
 * Runs the scheduled auto-approve job, which processes auto-approve rights and rules inside a
 * Hibernate session and transaction and writes activity log entries before and after the run.
 * execute does nothing unless this node is the cluster master. Otherwise it opens a session, stops
 * early when no rights or rules exist, reads its config from the trigger's job data map and marks
 * the manager as running. It then hands off to executeAutoApproveRightsAndRules, which checks the
 * online state and the EPG threshold before running. A failure rolls back and records a critical
 * alarm in a new transaction. The startup entry points follow the same path without the master
 * check or the EPG threshold.
 */
package com.sysavio.tstv.rcs.quartzjob;

import com.sysavio.tstv.rcs.helper.ConfigSettingHelper;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoApproveExecutionJob extends AbstractRCSJob {

	private static final Log				LOGGER		= LogFactory.getLog(AutoApproveExecutionJob.class);
	/**
	 * Set from the trigger on each execute run. canExecuteAutoApprove and sleep read it, so they
	 * rely on execute having set it first; the startup path never sets it.
	 */
	private AutoApproveExecutionConfig		configData;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		// Only RCS master can run this job.
		if (!Cluster.isRcsMaster()) {
			return;
		}
		HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		Session hibernateSession = null;
		try {
			hibernateSession = helper.openNewSession(RCSConstants.AUTO_APPROVE_RIGHT_EXECUTOR);
			// An early return here still passes through finally, so the session is closed and the
			// running flag is cleared.
			if (isRightRuleCountZero()) {
				LOGGER.info("Auto-approve execution is skipped since there is no auto-approve right/rule exists.");
				return;
			}

			configData = (AutoApproveExecutionConfig) context.getTrigger().getJobDataMap().get("AutoApproveExecutor");
			// The flag is cleared in finally, so it drops back to false even when processing
			// throws.
			AutoApproveExecutionManager.getInstance().setJobRunning(true);
			executeAutoApproveRightsAndRules(hibernateSession);
		}
		catch (Exception ex) {
			LOGGER.error("Error while execting auto approve execution job",ex);
		}
		finally {
			helper.closeSession(hibernateSession);
			AutoApproveExecutionManager.getInstance().setJobRunning(false);
		}
	}

	/**
	 * Returns true when runAlways is set. Otherwise it returns true only if the last EPG
	 * completion lies more than thresholdTime minutes in the past. Example: with a threshold of 30
	 * and a current time of 10:00, the cutoff is 9:30; a completion at 9:15 gives true and one at
	 * 9:45 gives false. A blank stored value gives false.
	 */
	private boolean canExecuteAutoApprove() {
		if (configData.isRunAlways()) {
			return true;
		}
		ConfigSettingHelper helper = RCSHelperFactory.getHelperFactory().getConfigSettingHelper();
		try {
			ConfigSetting settings = helper.getConfigSetting("Last_EPG_Completion_Time");
			String epgTimeStamp = settings.getValue();
			if(StringUtils.isNotBlank(epgTimeStamp)){
				Calendar thresholdCalendar = Calendar.getInstance();
				thresholdCalendar.add(Calendar.MINUTE, configData.getThresholdTime() * -1 );
				Date epgCompletionDate = CommonUtils.getEPGCompletionDateTimeFormatter().parse(epgTimeStamp);
				Calendar epgTimeCalendar = Calendar.getInstance();
				epgTimeCalendar.setTime(epgCompletionDate);
				if (thresholdCalendar.after(epgTimeCalendar)) {
					return true;
				}
			}
		}
		catch(Exception ex){
			// on any failure the auto approve is allowed to run
			return true;
		}
		return false;
	}

	/** execute the auto approve rules and right */
	private void executeAutoApproveRightsAndRules(Session hibernateSession) throws Exception {
		HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		try {
			// The commit below runs even when canExecuteAutoApprove declined, so it closes an
			// empty transaction.
			hibernateSession.beginTransaction();
			if (!isRCSOnline(hibernateSession)) {
				LOGGER.info("Unable to run Auto approve execution job due to RCS operational state is offline.");
				return;
			}
			if(canExecuteAutoApprove()) {
				runAutoApproveRightsAndRules(hibernateSession);
			}
			helper.commit();
		}
		catch (Exception ex) {
			LOGGER.error("Error while execting auto approve execution job",ex);
			// Exceptions are handled here and not rethrown, so execute's own catch only sees
			// failures raised by handleException itself.
			handleException(hibernateSession);
		}
	}

	/**
	 * This method processes the auto approve rights and rules and logs the
	 * start and end as activity log entries.
	 * 
	 * @param hibernateSession
	 *          <code>Session</code> instance
	 * @throws Exception
	 *           generic exception
	 */
	private void runAutoApproveRightsAndRules(Session hibernateSession) throws Exception {
		// If processing throws, the end entry is never written and the caller's handler records
		// the failure alarm instead.
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(
						CommonUtils.getMessage("auto_approve_right_rule_started"),
						RCSConstants.EventNameKey.RIGHTS);
		RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper().processRightsAndRules(false,Integer.MAX_VALUE);
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(
						CommonUtils.getMessage("auto_approve_right_rule_ended"),
						RCSConstants.EventNameKey.RIGHTS);
	}

	private void handleException(Session hibernateSession) throws Exception {
		// The failed work is rolled back first, so the alarm is written in a fresh transaction
		// that commits on its own.
		if (hibernateSession.getTransaction().isActive()) {
			hibernateSession.getTransaction().rollback();
		}
		Transaction tx = hibernateSession.beginTransaction();
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
						20,
						RCSConstants.AlarmSeverity.Critical.getCode(),
						CommonUtils.getMessage("auto_approve_right_rule_failed"),
						RCSConstants.EventNameKey.RIGHTS);
		tx.commit();
	}

	@SuppressWarnings("unused")
	private void sleep() {
		try {
			// Converts minutes to milliseconds in int arithmetic; for example, a sleepTime of 2
			// gives 120000.
			Thread.sleep(configData.getSleepTime() * 60 * 1000);
		}
		catch (InterruptedException ex) {
			// ignored
		}
	}

	/** check if there is any auto-approve right or rules exists or not */
	private boolean isRightRuleCountZero() {
		int rightCount = getHelperFactory().getRightsHelper().getRightCount();
		int ruleCount = getHelperFactory().getRecordingRulesHelper().getRuleCount();
		// The sum is zero only when both counts are zero, assuming neither count is negative.
		return (rightCount + ruleCount) == 0;
	}

	/**
	 * Opens a new session and runs the auto approve rights and rules during
	 * startup.
	 */
	public void runAutoApproveRightRuleDuringStartup() {
		HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		Session hibernateSession = null;
		try {
			hibernateSession = helper.openNewSession(RCSConstants.AUTO_APPROVE_RIGHT_EXECUTOR);
			// Unlike execute, this path runs on any node and ignores the EPG threshold.
			runAutoApproveRightRuleDuringStartup(hibernateSession);
		}
		catch (Exception ex) {
			LOGGER.error("Error while execting auto approve execution job",ex);
		}
		finally {
			helper.closeSession(hibernateSession);
		}
	}

	/**
	 * Runs the auto approve rights and rules during startup using the given
	 * session.
	 * 
	 * @param hibernateSession
	 */
	public void runAutoApproveRightRuleDuringStartup(Session hibernateSession) {

		HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		try {
			if (isRightRuleCountZero()) {
				LOGGER.info("Auto-approve execution is skipped since there is no auto-approve right/rule exists.");
				return;
			}
			try {
				hibernateSession.beginTransaction();
				if (!isRCSOnline(hibernateSession)) {
					LOGGER.info("Unable to run quto approve execution job due to RCS operational state is offline.");
					return;
				}
				runAutoApproveRightsAndRules(hibernateSession);
				helper.commit();
			}
			catch (Exception ex) {
				LOGGER.error("Error while execting auto approve execution job",ex);
				handleException(hibernateSession);
			}
		}
		catch (Exception ex) {
			LOGGER.error("Error while execting auto approve execution job",ex);
		}

	}

}
