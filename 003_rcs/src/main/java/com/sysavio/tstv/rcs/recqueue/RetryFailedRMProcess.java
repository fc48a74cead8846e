package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.model.RecordingQueue;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponseInstance;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retries the RMs a recording request could not be delivered to. Every RETRY_FAILED_RM_INTERVAL
 * seconds, the failed request of each FailedRMSchedule whose RM is online again (the RCS's RM
 * status check has found it up) is sent once more. When the RM answers it, the answer is logged,
 * the row goes to the cleaner, the held rows are put back to the initial state and the RM leaves
 * the failed set, so the producer serves it again. Otherwise the RM is set offline again.
 */
public class RetryFailedRMProcess implements Runnable {

	private static final Log LOG = LogFactory.getLog(RetryFailedRMProcess.class);

	private RecordingQueueManager manager;

	private RecordingQueueCleanerManager cleanerManager;

	private volatile boolean running = true;

	public RetryFailedRMProcess(RecordingQueueManager manager) {
		this.manager = manager;
	}

	public void setRecordingCleanerQueue(RecordingQueueCleanerManager cleanerManager) {
		this.cleanerManager = cleanerManager;
	}

	/**
	 * An interrupt (a cluster membership change) only shortens the wait; stop() ends it.
	 */
	public void run() {
		while (running) {
			try {
				Thread.sleep(RecRequestQueueConstants.RETRY_FAILED_RM_INTERVAL * 1000L);
			} catch (InterruptedException e) {
				LOG.debug("Failed RM retry interrupted");
			}
			if (!running) {
				break;
			}
			try {
				retryFailedRMs();
			} catch (Exception e) {
				LOG.error("Error while retrying failed RMs", e);
			}
		}
	}

	public void stop() {
		running = false;
	}

	@SuppressWarnings("unchecked")
	private void retryFailedRMs() throws Exception {
		HashSet<FailedRMSchedule> failedRMScheduleSet = manager.getFailedRMScheduleSet();
		HashSet<FailedRMSchedule> clonedFailedRMScheduleSet;
		synchronized (failedRMScheduleSet) {
			if (failedRMScheduleSet.size() == 0) {
				return;
			}
			clonedFailedRMScheduleSet = (HashSet<FailedRMSchedule>) failedRMScheduleSet.clone();
		}

		ArrayList<Long> onlineRmIdList = RecReqQueueSystemUtils.getOnlineRmIdList();
		for (FailedRMSchedule failedRMSchedule : clonedFailedRMScheduleSet) {
			if (!failedRMSchedule.isProcessed() && onlineRmIdList.contains(failedRMSchedule.getRmId())) {
				retry(failedRMSchedule);
			}
		}
	}

	private void retry(FailedRMSchedule failedRMSchedule) throws Exception {
		RecordingQueue recording = failedRMSchedule.getRecording();
		RecordingResponseInstance response = RecRequestProcessor.sendRecordingRequest(recording);
		if (!RecRequestProcessor.isAnswered(response)) {
			LOG.warn("RM " + failedRMSchedule.getRmId() + " still fails: " + response.getCode() + " "
					+ response.getErrorDescription());
			RecRequestProcessor.setRMOffline(failedRMSchedule);
			return;
		}

		LOG.info("RM " + failedRMSchedule.getRmId() + " takes recording requests again");
		RecRequestProcessor.logAnswer(recording, response);
		cleanerManager.addRecordingQueue(recording);
		try {
			RecReqQueueSystemUtils.resetRecording(failedRMSchedule.getRecordingQueueForReset());
			manager.removeFailedRM(failedRMSchedule);
		} catch (SQLException ex) {
			// The held rows stay selected; UnprocessedRecQueueCleaner puts them back later
			LOG.error("Unable to reset the recording queue rows held for RM " + failedRMSchedule.getRmId(), ex);
			failedRMSchedule.setProcessed(true);
		}
	}
}
