package com.sysavio.tstv.rcs.async;

import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.log.SNMPAgentLogger;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.RCSRMCommunicationManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Sends one status request to an RM, on its status servlet path, and records the answer as the
 * RM's operational state. An HTTP 200 answer means the RM is up; any other answer, or none, means
 * it is down. An RM that is up and requested online becomes operationally online (1); one that is
 * down, or is requested offline, becomes operationally offline (0). An RM down for maintenance (2)
 * is left as it is. Each change is logged as an activity, or as a Major alarm when the RM did not
 * answer, and sent as an RM on-line/off-line SNMP trap.
 */
public class RMStatusWorker implements Runnable {

	private static final Log LOG = LogFactory.getLog(RMStatusWorker.class);

	/** Read timeout of the status request, in milliseconds; newPostMethod sets the connect timeout */
	private static final int STATUS_REQUEST_TIMEOUT = 15 * 1000;

	private Long rmId;

	private String rmStatusServletPath;

	/**
	 * Reason the last status request failed, for the alarm and the trap.
	 */
	private String failureReason;

	public RMStatusWorker(Long rmId, String rmStatusServletPath) {
		this.rmId = rmId;
		this.rmStatusServletPath = rmStatusServletPath;
	}

	public void run() {
		HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		Session session = null;
		try {
			session = helper.openNewSession(RMStatusThread.RM_STATUS_USER);
			Rm rm = RCSHelperFactory.getHelperFactory().getRmHelper().findById(rmId);
			int rmStatus = requestStatus(rm);

			Transaction tx = session.beginTransaction();
			String trapId = recordStatus(rm, rmStatus);
			tx.commit();

			if (trapId != null) {
				SNMPAgentLogger.getInstance().logTrap(trapId, rm.getName(), failureReason, rm.getIpAddress());
			}
		} catch (Throwable t) {
			LOG.error("Error while recording the status of RM " + rmId, t);
			helper.rollback();
		} finally {
			helper.closeSession(session);
		}
	}

	/**
	 * Posts an empty status request to the RM.
	 * 
	 * @return RCSConstants.RM_STATUS_UP on an HTTP 200 answer, RCSConstants.RM_STATUS_DOWN
	 *         otherwise
	 */
	private int requestStatus(Rm rm) {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setSoTimeout(STATUS_REQUEST_TIMEOUT);
		PostMethod method = null;
		try {
			method = RCSRMCommunicationManager.newPostMethod(client, rm, rmStatusServletPath);
			int returnCode = client.executeMethod(method);
			if (returnCode == 200) {
				return RCSConstants.RM_STATUS_UP;
			}
			failureReason = "HTTP " + returnCode;
		} catch (Exception e) {
			LOG.debug("Status request to RM " + rmId + " failed", e);
			failureReason = e.getLocalizedMessage();
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
		return RCSConstants.RM_STATUS_DOWN;
	}

	/**
	 * Updates the RM's operational state in the current transaction and logs the change.
	 * 
	 * @return the trap to send for the change, or null when the state did not change
	 */
	private String recordStatus(Rm rm, int rmStatus) {
		int operationalState = rm.getOperationalState().intValue();
		if (operationalState == RCSConstants.OperationState.DOWN_FOR_MAINTENANCE_STATE) {
			return null;
		}

		boolean online = rmStatus == RCSConstants.RM_STATUS_UP && rm.isRequestedStateOnline();
		String rmName = rm.getName();
		String rmIdText = rm.getRmId().toString();

		if (online && operationalState != RCSConstants.OperationState.ONLINE_STATE) {
			rm.setOperationalState(RCSConstants.OperationState.ONLINE_STATE);
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(
					CommonUtils.getMessage("rm.status.online", rmName, rmIdText),
					RCSConstants.EventNameKey.SYSTEM, rmIdText);
			return SNMPAgentLogger.RM_ON_LINE;
		}

		if (!online && operationalState == RCSConstants.OperationState.ONLINE_STATE) {
			rm.setOperationalState(RCSConstants.OperationState.OFFLINE_STATE);
			if (rmStatus == RCSConstants.RM_STATUS_UP) {
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(
						CommonUtils.getMessage("rm.status.offline", rmName, rmIdText),
						RCSConstants.EventNameKey.SYSTEM, rmIdText);
			} else {
				AlarmActivityLog alarm = new Alarm();
				alarm.setComponent(rmIdText);
				alarm.setDescription(CommonUtils.getMessage("rm.status.unreachable", rmName, rmIdText, failureReason));
				alarm.setSeverity(RCSConstants.AlarmSeverity.Major.getCode());
				alarm.setEventName(RCSConstants.EventNameKey.SYSTEM);
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(alarm);
			}
			return SNMPAgentLogger.RM_OFF_LINE;
		}
		return null;
	}
}
