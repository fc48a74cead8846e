package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.model.RecordingQueue;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Removes from RECORDING_QUEUE the rows whose request the RM has answered, accepted or refused.
 * The workers hand the rows over and go on; this thread deletes them one by one. A row whose
 * delete fails stays selected (state 1) and is sent again after the next start of the system,
 * which puts every row back to the initial state.
 */
public class RecordingQueueCleanerManager implements Runnable {

	private static final Log LOG = LogFactory.getLog(RecordingQueueCleanerManager.class);

	private static final String DELETE_RECORDING_QUEUE = "DELETE FROM RECORDING_QUEUE WHERE RECORDING_QUEUE_ID = ?";

	private LinkedBlockingQueue<RecordingQueue> recordingQueueToClear = new LinkedBlockingQueue<RecordingQueue>();

	private volatile boolean running = true;

	/**
	 * @param system the queue system this cleaner belongs to
	 */
	public RecordingQueueCleanerManager(RecRequestQueueSystem system) {
	}

	/**
	 * Takes a processed row for deletion.
	 */
	public void addRecordingQueue(RecordingQueue recording) {
		recordingQueueToClear.add(recording);
	}

	/**
	 * An interrupt (a cluster membership change) does not end it; stop() does.
	 */
	public void run() {
		while (running) {
			try {
				RecordingQueue recording = recordingQueueToClear.poll(1, TimeUnit.SECONDS);
				if (recording != null) {
					clearRecordingQueueFromDB(recording);
				}
			} catch (InterruptedException e) {
				LOG.debug("Recording queue cleaner interrupted");
			}
		}
	}

	public void stop() {
		running = false;
	}

	/**
	 * Deletes the queue row now. A failure is logged.
	 */
	public void clearRecordingQueueFromDB(RecordingQueue recording) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = RecReqQueueSystemUtils.getConnection();
			pstmt = conn.prepareStatement(DELETE_RECORDING_QUEUE);
			pstmt.setLong(1, recording.getRecordingQueueId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException sqlEx) {
			LOG.error("Unable to delete " + recording + " from RECORDING_QUEUE", sqlEx);
			DBUtils.rollback(conn);
		} finally {
			DBUtils.close(pstmt);
			DBUtils.close(conn);
		}
	}
}
