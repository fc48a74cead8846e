package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.async.RecordingCleaner;
import com.sysavio.tstv.rcs.util.AbstractTimerThread;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cleaner thread to remove stale records from RECORDING_QUEUE
 * 
 * 
 */
public class UnprocessedRecQueueCleaner extends AbstractTimerThread {

	/**
	 * Logger
	 */
	private static final Log LOG = LogFactory.getLog(RecordingCleaner.class);

	/**
	 * Recording queue manager instance
	 */
	private RecordingQueueManager manager;

	/**
	 * Recording queue cleaner manager instance
	 */
	private RecordingQueueCleanerManager cleanerManager;

	/**
	 * The interval is configured in minutes, e.g. 5 gives 300000 ms. The int product overflows
	 * above 35791 minutes.
	 */
	public UnprocessedRecQueueCleaner(RecordingQueueManager manager,
			RecordingQueueCleanerManager cleanerManager) {
		super
				.setTimeout(RecRequestQueueConstants.UNPROCESSED_REC_CLEANER_SLEEP_INTERVAL * 60 * 1000);
		this.manager = manager;
		this.cleanerManager = cleanerManager;
	}

	/**
	 * Start cleaner thread which cleans stale records from RECORDING_QUEUE
	 * table
	 * 
	 */
	@Override
	public void timeout() {
		try {
			Calendar cleanerThresholdTime = Calendar.getInstance();
			// The threshold is in hours before now, e.g. 24 moves the cutoff back one day. Both
			// cleanups below share this cutoff.
			cleanerThresholdTime.add(Calendar.HOUR,
					-RecRequestQueueConstants.UNPROCESSED_REC_CLEANER_THRESHOLD);

			// Clean up old recording queue entries from RECORDING_QUEUE table
			cleanUnprocessedRecording(cleanerThresholdTime);
			cleanFailedRMScheduleSet(cleanerThresholdTime);

		} catch (Exception e) {
			// Errors are logged and the timer keeps running, so the next pass retries with a newer
			// cutoff.
			LOG.info("Error while cleaning unprocessed recording queue", e);
		}
	}

	/**
	 * Clean up unprocessed failed RM schedules so system does not keep loading
	 * unprocessed FailedRMSchedule set
	 * 
	 * @param cleanerThresholdTime
	 */
	private void cleanFailedRMScheduleSet(Calendar cleanerThresholdTime) {

		HashSet<FailedRMSchedule> failedRTMSet = this.manager
				.getFailedRMScheduleSet();

		if (failedRTMSet.size() != 0) {

			HashSet<FailedRMSchedule> clonedFailedRTMSet;
			// The copy is taken while holding the set's monitor. The loop walks the copy so
			// removeFailedRM can change the live set without breaking iteration.
			synchronized (failedRTMSet) {
				clonedFailedRTMSet = (HashSet<FailedRMSchedule>) failedRTMSet
						.clone();
			}

			Iterator<FailedRMSchedule> failedRMIterator = clonedFailedRTMSet
					.iterator();

			while (failedRMIterator.hasNext()) {
				FailedRMSchedule failedRMSchedule = failedRMIterator.next();

				Calendar endTime = failedRMSchedule.getRecording()
						.getOffsetAdjustedEndTime();

				// If a recording is very old, delete all recording queue
				// entries from the table
				if (endTime.before(cleanerThresholdTime)) {
					// Queue rows are cleared first. The recording is reset only when the schedule
					// holds a queue entry for reset.
					cleanerManager.clearRecordingQueueFromDB(failedRMSchedule
							.getRecording());

					try {
						if (failedRMSchedule.getRecordingQueueForReset() != null) {
							RecReqQueueSystemUtils
									.resetRecording(failedRMSchedule
											.getRecordingQueueForReset());
						}

						// The entry leaves the set only if the reset succeeded. On SQLException it
						// stays in the set, flagged as processed.
						this.manager.removeFailedRM(failedRMSchedule);
					} catch (SQLException ex) {
						// Unable to process failed RM, mark it as processed
						failedRMSchedule.setProcessed(true);
					}
				}
			}
		}
	}

	/**
	 * Clean up unprocessed recording queue records from RECORDING_QUEUE table
	 * 
	 * @param cleanerThresholdTime
	 */
	private void cleanUnprocessedRecording(Calendar cleanerThresholdTime) {

		// The deletion matches on the (RECORDING_ID, POOL_ID) pair. The text from
		// formatCalendarDateTime must fit the 'mm-dd-yyyy hh24:mi:ss' mask, including the space
		// appended before the closing quote.
		StringBuilder queryBuilder = new StringBuilder();

		// Delete queue entries whose recording ended before the threshold time
		queryBuilder
				.append(
						"DELETE FROM RECORDING_QUEUE WHERE (RECORDING_ID, POOL_ID) IN "
								+ "(SELECT RECORDING_ID, POOL_ID FROM RECORDING RRPM WHERE ")
				.append(" RRPM.ADJUSTED_END_TIME < ")
				.append("  TO_TIMESTAMP('")
				.append(CommonUtils
						.formatCalendarDateTime(cleanerThresholdTime)).append(
						" ").append("'").append(", ").append(
						" 'mm-dd-yyyy hh24:mi:ss')) ");

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = RecReqQueueSystemUtils.getConnection();
			pstmt = conn.prepareStatement(queryBuilder.toString());
			pstmt.executeUpdate();
			// On failure the delete is rolled back and logged, and the next pass tries again.
			DBUtils.commit(conn);
		} catch (SQLException sqlEx) {
			LOG.fatal("Error while cleaning unprocessed recording queue entries",
					sqlEx);
			DBUtils.rollback(conn);
		} finally {
			DBUtils.close(pstmt);
			DBUtils.close(conn);
		}
	}
}
