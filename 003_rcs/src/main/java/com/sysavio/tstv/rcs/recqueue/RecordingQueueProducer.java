package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.model.RecordingQueue;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the recording requests queued in RECORDING_QUEUE. While RCS is online, every
 * PRODUCER_SLEEP_INTERVAL seconds (or when the manager reports a batch done) it selects, for each
 * online RM of this system that has no batch in process and no failed delivery, its oldest rows
 * in the initial state, up to RECORDING_QUEUE_BATCH_SIZE, marks them selected (state 1) and hands
 * them to the manager in queue order.
 */
public class RecordingQueueProducer implements Runnable {

	private static final Log LOG = LogFactory.getLog(RecordingQueueProducer.class);

	private static final String SELECT_RECORDING_QUEUE = "SELECT RECORDING_QUEUE_ID, RECORDING_ID, POOL_ID, RM_ID, RM_NAME, "
			+ "RM_IP_ADDRESS, RM_PORT, RM_URL, REQUEST_TYPE, PACKAGE_ASSET_ID, STATION_ID, STATION_OFFSET, "
			+ "SCHEDULE_START_TIME, SCHEDULE_END_TIME, OFFSET_START_TIME, OFFSET_END_TIME "
			+ "FROM RECORDING_QUEUE WHERE RM_ID = ? AND STATE = ? ORDER BY RECORDING_QUEUE_ID";

	private static final String SELECT_FOR_MESSAGING = "UPDATE RECORDING_QUEUE SET STATE = ? WHERE RECORDING_QUEUE_ID = ?";

	private HashSet<Long> rtmIdSet;

	private boolean allRMIdOption;

	private RecordingQueueManager manager;

	private volatile boolean running = true;

	/**
	 * Guards wakeUpRequested; the producer waits on it between two passes.
	 */
	private final Object wakeUpLock = new Object();

	private boolean wakeUpRequested = false;

	/**
	 * @param rtmIdSet the RMs of this system, unless allRMIdOption
	 * @param allRMIdOption true when this system delivers to every RM
	 */
	public RecordingQueueProducer(HashSet<Long> rtmIdSet, boolean allRMIdOption) {
		this.rtmIdSet = rtmIdSet;
		this.allRMIdOption = allRMIdOption;
	}

	public void setRecordingQueueManager(RecordingQueueManager manager) {
		this.manager = manager;
	}

	public void run() {
		while (running) {
			try {
				produce();
			} catch (Exception e) {
				LOG.error("Error while reading the recording queue", e);
			}
			waitForNextPass();
		}
	}

	public void stop() {
		running = false;
		wakeUp();
	}

	/**
	 * Starts the next pass now instead of at the end of the interval.
	 */
	public void wakeUp() {
		synchronized (wakeUpLock) {
			wakeUpRequested = true;
			wakeUpLock.notifyAll();
		}
	}

	/**
	 * An interrupt (a cluster membership change) ends the wait early, like a wake up.
	 */
	private void waitForNextPass() {
		synchronized (wakeUpLock) {
			try {
				if (!wakeUpRequested) {
					wakeUpLock.wait(RecRequestQueueConstants.PRODUCER_SLEEP_INTERVAL * 1000L);
				}
			} catch (InterruptedException e) {
				LOG.debug("Recording queue producer interrupted");
			}
			wakeUpRequested = false;
		}
	}

	private void produce() throws SQLException {
		Connection conn = null;
		try {
			conn = RecReqQueueSystemUtils.getConnection();
			if (!RecReqQueueSystemUtils.isRCSOnline(conn)) {
				LOG.debug("RCS is not online, no recording request is sent");
				return;
			}

			for (Long rmId : RecReqQueueSystemUtils.getOnlineRmIdList()) {
				if ((allRMIdOption || rtmIdSet.contains(rmId)) && manager.isRMAvailable(rmId)) {
					ArrayList<RecordingQueue> recordingQueueList = selectRecordingQueueList(conn, rmId);
					if (recordingQueueList.size() != 0) {
						manager.addRecordingQueueList(recordingQueueList);
					}
				}
			}
		} finally {
			DBUtils.close(conn);
		}
	}

	/**
	 * Selects the RM's next batch and marks it selected, in one transaction.
	 */
	private ArrayList<RecordingQueue> selectRecordingQueueList(Connection conn, long rmId) throws SQLException {
		ArrayList<RecordingQueue> recordingQueueList = new ArrayList<RecordingQueue>();
		PreparedStatement selectStmt = null;
		PreparedStatement updateStmt = null;
		ResultSet rs = null;
		try {
			selectStmt = conn.prepareStatement(SELECT_RECORDING_QUEUE);
			selectStmt.setMaxRows(RecRequestQueueConstants.RECORDING_QUEUE_BATCH_SIZE);
			selectStmt.setLong(1, rmId);
			selectStmt.setInt(2, RCSConstants.RecordingQueueState.INITIAL_STATE.byteValue());
			rs = selectStmt.executeQuery();
			while (rs.next()) {
				recordingQueueList.add(toRecordingQueue(rs));
			}

			updateStmt = conn.prepareStatement(SELECT_FOR_MESSAGING);
			for (RecordingQueue recording : recordingQueueList) {
				updateStmt.setInt(1, RCSConstants.RecordingQueueState.SELECTED_FOR_SOMD_MESSAGING.byteValue());
				updateStmt.setLong(2, recording.getRecordingQueueId());
				updateStmt.addBatch();
			}
			updateStmt.executeBatch();
			conn.commit();
		} catch (SQLException sqlEx) {
			DBUtils.rollback(conn);
			throw sqlEx;
		} finally {
			DBUtils.close(rs, selectStmt);
			DBUtils.close(updateStmt);
		}
		return recordingQueueList;
	}

	private RecordingQueue toRecordingQueue(ResultSet rs) throws SQLException {
		RecordingQueue recording = new RecordingQueue();
		recording.setRecordingQueueId(rs.getLong("RECORDING_QUEUE_ID"));
		recording.setState(RCSConstants.RecordingQueueState.SELECTED_FOR_SOMD_MESSAGING);
		recording.setRecordingId(rs.getLong("RECORDING_ID"));
		recording.setPoolId(rs.getLong("POOL_ID"));
		recording.setRmId(rs.getLong("RM_ID"));
		recording.setRmName(rs.getString("RM_NAME"));
		recording.setRmIpAddress(rs.getString("RM_IP_ADDRESS"));
		recording.setRmPort(rs.getLong("RM_PORT"));
		recording.setRequestType(rs.getByte("REQUEST_TYPE"));
		recording.setPackageAssetId(rs.getString("PACKAGE_ASSET_ID"));
		recording.setStationId(rs.getString("STATION_ID"));
		long stationOffset = rs.getLong("STATION_OFFSET");
		recording.setStationOffset(rs.wasNull() ? null : Long.valueOf(stationOffset));
		recording.setScheduleStartTime(toCalendar(rs.getTimestamp("SCHEDULE_START_TIME")));
		recording.setScheduleEndTime(toCalendar(rs.getTimestamp("SCHEDULE_END_TIME")));
		recording.setOffsetStartTime(rs.getBigDecimal("OFFSET_START_TIME"));
		recording.setOffsetEndTime(rs.getBigDecimal("OFFSET_END_TIME"));

		String rmURL = rs.getString("RM_URL");
		if (rmURL == null) {
			rmURL = RecRequestQueueConstants.COMMUNICATION_PROTOCOL + "://" + recording.getRmIpAddress() + ":"
					+ recording.getRmPort() + RecRequestQueueConstants.RM_RECORDING_REQUEST_SERVLET_PATH;
		}
		recording.setRmURL(rmURL);
		return recording;
	}

	private static Calendar toCalendar(Timestamp timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp.getTime());
		return calendar;
	}
}
