package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.model.RecordingQueue;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper.RecordingRequestHelper;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponseInstance;
import com.sysavio.tstv.rcsrminterface.model.util.NonRejectingBlockingQueue;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Workers that deliver the recording requests of the queue to the RMs. Each batch (queue rows of
 * one RM, in queue order) is worked through by one worker thread, one request per row, built with
 * RecordingRequestHelper and posted with RecReqQueueSystemUtils.sendRecordingRequest. The RM's
 * answer goes to RECORDING_LOG; a row the RM accepted (200) or refused with one of its recording
 * request error codes (1000 and up) is then deleted by the cleaner. When the RM can not be reached,
 * or answers 1415, the rest of the batch is held: the RM is set operationally offline and kept as a
 * FailedRMSchedule until RetryFailedRMProcess gets the request through.
 */
public class RecRequestProcessor {

	private static final Log LOG = LogFactory.getLog(RecRequestProcessor.class);

	private ThreadPoolExecutor executor;

	private RecordingQueueManager manager;

	private RecordingQueueCleanerManager cleanerManager;

	/**
	 * @param system the queue system this processor belongs to
	 * @param queue the batches waiting for a worker; SOMD_WORKER_THREAD_COUNT workers take them
	 */
	public RecRequestProcessor(RecRequestQueueSystem system, NonRejectingBlockingQueue<Runnable> queue) {
		executor = new ThreadPoolExecutor(RecRequestQueueConstants.SOMD_WORKER_THREAD_COUNT,
				RecRequestQueueConstants.SOMD_WORKER_THREAD_COUNT, 0L, TimeUnit.MILLISECONDS, queue);
	}

	public void setRecordingQueueManager(RecordingQueueManager manager) {
		this.manager = manager;
	}

	public void setRecordingCleanerQueue(RecordingQueueCleanerManager cleanerManager) {
		this.cleanerManager = cleanerManager;
	}

	/**
	 * Gives the batch to a worker; waits while all workers are busy and the queue is full.
	 */
	public void process(final ArrayList<RecordingQueue> recordingQueueList) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					processRecordingQueueList(recordingQueueList);
				} finally {
					manager.recordingQueueListProcessed(recordingQueueList.get(0).getRmId());
				}
			}
		});
	}

	/**
	 * Ends the workers; a request being sent is not waited for.
	 */
	public void stop() {
		executor.shutdownNow();
	}

	private void processRecordingQueueList(ArrayList<RecordingQueue> recordingQueueList) {
		for (int index = 0; index < recordingQueueList.size(); index++) {
			RecordingQueue recording = recordingQueueList.get(index);
			RecordingResponseInstance response;
			try {
				response = sendRecordingRequest(recording);
			} catch (Exception e) {
				// The row can not be sent as it is: the RM's rows wait behind it, and the RCS
				// raises its alarm for a queue that does not move.
				LOG.error("Unable to build the recording request of " + recording, e);
				resetRecording(new ArrayList<RecordingQueue>(recordingQueueList.subList(index,
						recordingQueueList.size())));
				return;
			}

			if (isAnswered(response)) {
				logAnswer(recording, response);
				cleanerManager.addRecordingQueue(recording);
			} else {
				failRM(recording, response, new ArrayList<RecordingQueue>(recordingQueueList.subList(index + 1,
						recordingQueueList.size())));
				return;
			}
		}
	}

	/**
	 * Sets the RM offline, writes the failure to the recording's log and holds the rest of the
	 * batch in a FailedRMSchedule.
	 */
	private void failRM(RecordingQueue recording, RecordingResponseInstance response,
			ArrayList<RecordingQueue> recordingQueueForReset) {
		FailedRMSchedule failedRMSchedule = new FailedRMSchedule(recording, recordingQueueForReset);
		setRMOffline(failedRMSchedule);
		RecReqQueueSystemUtils.insertRecordingLog(recording, getLogMessage(
				RecRequestQueueConstants.RECORDING_REQUEST_FAILED_MESSAGE, recording, response));
		manager.addFailedRM(failedRMSchedule);
	}

	private static void resetRecording(ArrayList<RecordingQueue> recordingQueueList) {
		try {
			RecReqQueueSystemUtils.resetRecording(recordingQueueList);
		} catch (SQLException sqlEx) {
			LOG.error("Unable to reset " + recordingQueueList, sqlEx);
		}
	}

	/**
	 * Builds the recording request of the queue row and posts it to the row's RM.
	 */
	static RecordingResponseInstance sendRecordingRequest(RecordingQueue recording) throws MarshalException,
			ValidationException {
		RecordingInstance instance = new RecordingInstance();
		instance.setAssetId(recording.getPackageAssetId());
		instance.setRmId(recording.getRmId());
		instance.setPoolId(recording.getPoolId());
		instance.setRequestType(recording.getRequestType());
		instance.setStationId(recording.getStationId());
		instance.setStartTime(recording.getOffsetAdjustedStartTime());
		instance.setEndTime(recording.getOffsetAdjustedEndTime());

		RecordingRequest request = new RecordingRequest();
		request.getRecordingInstances().add(instance);
		StringWriter message = new StringWriter();
		RecordingRequestHelper.getInstance().marshal(message, request);

		return RecReqQueueSystemUtils.sendRecordingRequest(message.toString(), recording);
	}

	/**
	 * True when the RM has answered the request itself, accepting or refusing it; false when it
	 * could not be reached or can not take recording requests now (1415).
	 */
	static boolean isAnswered(RecordingResponseInstance response) {
		int code = response.getCode();
		return (code == 200 || code >= 1000) && RecReqQueueSystemUtils.canProgressRecReqMessaging(code);
	}

	/**
	 * Writes the RM's answer to the recording's log.
	 */
	static void logAnswer(RecordingQueue recording, RecordingResponseInstance response) {
		String messageKey = (response.getCode() == 200) ? RecRequestQueueConstants.RECORDING_REQUEST_ACCEPTED_MESSAGE
				: RecRequestQueueConstants.RECORDING_REQUEST_REFUSED_MESSAGE;
		RecReqQueueSystemUtils.insertRecordingLog(recording, getLogMessage(messageKey, recording, response));
	}

	/**
	 * Marks the RM operationally offline; the RCS's RM status check puts it back online.
	 */
	static void setRMOffline(FailedRMSchedule failedRMSchedule) {
		Connection conn = null;
		try {
			conn = RecReqQueueSystemUtils.getConnection();
			RecReqQueueSystemUtils.saveRTMToFailedRTMTable(conn, failedRMSchedule);
			conn.commit();
		} catch (SQLException sqlEx) {
			LOG.error("Unable to set RM " + failedRMSchedule.getRmId() + " offline", sqlEx);
			DBUtils.rollback(conn);
		} finally {
			DBUtils.close(conn);
		}
	}

	private static String getLogMessage(String messageKey, RecordingQueue recording,
			RecordingResponseInstance response) {
		String requestType = RecRequestQueueMessages.getMessage(RecRequestQueueConstants.REQUEST_TYPE_MESSAGE_KEY_PREFIX
				+ recording.getRequestType());
		return RecRequestQueueMessages.getMessage(messageKey, requestType, recording.getRmName(),
				String.valueOf(response.getCode()), response.getErrorDescription());
	}
}
