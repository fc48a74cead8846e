package com.sysavio.tstv.rcs.async;

import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.log.SNMPAgentLogger;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

/**
 * Checks that the recording request scheduler (the recording queue system process) keeps working
 * through RECORDING_QUEUE. For every RM that is online (operational and requested state 1) the
 * oldest queue entry is compared with the one seen at the previous check. If the same entry is
 * still waiting, nothing was sent to that RM in between, and a Critical alarm with error code
 * RECORDING_QUEUE_SYSTEM_FAILED and an RCS queue manager trap are raised, once per entry. The map
 * passed in carries the entries from one check to the next.
 */
public class RCSSchedulerStatusWorker implements Runnable {

	private static final Log LOG = LogFactory.getLog(RCSSchedulerStatusWorker.class);

	private static final String OLDEST_QUEUE_ENTRY_PER_ONLINE_RM_QUERY = "SELECT RQ.RM_ID, MIN(RQ.RECORDING_QUEUE_ID) "
			+ "FROM RECORDING_QUEUE RQ, RM WHERE RQ.RM_ID = RM.RM_ID AND RM.OPERATIONAL_STATE = ? AND RM.REQUESTED_STATE = ? "
			+ "GROUP BY RQ.RM_ID";

	/**
	 * RM id to the oldest queue entry seen for it at the previous check.
	 */
	private Map<Long, RCSSchedulerStatusModel> rmLastRecordingQueueIds;

	public RCSSchedulerStatusWorker(Map<Long, RCSSchedulerStatusModel> rmLastRecordingQueueIds) {
		this.rmLastRecordingQueueIds = rmLastRecordingQueueIds;
	}

	public void run() {
		HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		Session session = null;
		try {
			session = helper.openNewSession(RMStatusThread.RM_STATUS_USER);

			final Map<Long, Long> oldestQueueIds = new HashMap<Long, Long>();
			session.doWork(new Work() {
				public void execute(Connection conn) throws SQLException {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {
						pstmt = conn.prepareStatement(OLDEST_QUEUE_ENTRY_PER_ONLINE_RM_QUERY);
						pstmt.setInt(1, RCSConstants.OperationState.ONLINE_STATE);
						pstmt.setInt(2, RCSConstants.RequestedState.ONLINE_STATE);
						rs = pstmt.executeQuery();
						while (rs.next()) {
							oldestQueueIds.put(rs.getLong(1), rs.getLong(2));
						}
					} finally {
						DBUtils.close(rs, pstmt);
					}
				}
			});

			// RMs that are offline or have nothing waiting are forgotten
			rmLastRecordingQueueIds.keySet().retainAll(oldestQueueIds.keySet());

			List<String> messages = new ArrayList<String>();
			for (Map.Entry<Long, Long> entry : oldestQueueIds.entrySet()) {
				RCSSchedulerStatusModel model = rmLastRecordingQueueIds.get(entry.getKey());
				if (model == null || !entry.getValue().equals(model.getLastRecordingQueueId())) {
					rmLastRecordingQueueIds.put(entry.getKey(), new RCSSchedulerStatusModel(entry.getValue()));
				} else if (!model.isAlarmRaised()) {
					model.setAlarmRaised(true);
					messages.add(CommonUtils.getMessage("rcs.scheduler.notProcessing",
							entry.getValue().toString(), entry.getKey().toString()));
				}
			}

			if (!messages.isEmpty()) {
				Transaction tx = session.beginTransaction();
				for (String message : messages) {
					LOG.fatal(message);
					RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
							RCSConstants.ErrorCode.RECORDING_QUEUE_SYSTEM_FAILED,
							RCSConstants.AlarmSeverity.Critical.getCode(), message,
							RCSConstants.EventNameKey.SYSTEM);
				}
				tx.commit();

				for (String message : messages) {
					SNMPAgentLogger.getInstance().logTrap(SNMPAgentLogger.RCS_QUEUE_MANAGER_FAILED,
							RCSConstants.ErrorCode.RECORDING_QUEUE_SYSTEM_FAILED,
							CommonUtils.getMessage("rcs.scheduler.failed"), message);
				}
			}
		} catch (Throwable t) {
			LOG.error("Error while checking the RCS scheduler status", t);
			helper.rollback();
		} finally {
			helper.closeSession(session);
		}
	}
}
