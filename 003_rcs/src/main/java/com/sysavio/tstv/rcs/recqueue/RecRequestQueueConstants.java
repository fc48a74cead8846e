package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.util.DbSettings;
import com.sysavio.tstv.rcs.util.RCSConstants;

/**
 * Settings of the recording request queue system. Each is read once, when the class is loaded,
 * from the settings group com.ericsson.cms.tstv.RcsReqQueueSystem (RecRequestQueueMessages) under
 * the key of the same name; a missing number fails the load. The database settings missing from
 * the group fall back to the shared ones of DbSettings.
 */
public class RecRequestQueueConstants {

	/**
	 * Ids of the RMs this system delivers to, separated by commas (no spaces), or ALL.
	 */
	public static final String RTM_ID_LIST = RecRequestQueueMessages.getProperty("RTM_ID_LIST");

	/**
	 * Worker threads sending recording requests; each works through the queue rows of one RM at
	 * a time.
	 */
	public static final int SOMD_WORKER_THREAD_COUNT = RecRequestQueueMessages
			.getPropertyAsInt("SOMD_WORKER_THREAD_COUNT");

	/**
	 * Batches of queue rows that may wait for a worker; when they are all taken, handing over the
	 * next one waits.
	 */
	public static final int SOMD_WORKER_QUEUE_SIZE = RecRequestQueueMessages
			.getPropertyAsInt("SOMD_WORKER_QUEUE_SIZE");

	/**
	 * Most queue rows of one RM selected in one batch.
	 */
	public static final int RECORDING_QUEUE_BATCH_SIZE = RecRequestQueueMessages
			.getPropertyAsInt("RECORDING_QUEUE_BATCH_SIZE");

	/**
	 * Seconds between two passes of the producer over the queue, unless a batch ends sooner.
	 */
	public static final int PRODUCER_SLEEP_INTERVAL = RecRequestQueueMessages
			.getPropertyAsInt("PRODUCER_SLEEP_INTERVAL");

	/**
	 * Seconds between two retries of the RMs a recording request could not be delivered to.
	 */
	public static final int RETRY_FAILED_RM_INTERVAL = RecRequestQueueMessages
			.getPropertyAsInt("RETRY_FAILED_RM_INTERVAL");

	/**
	 * Minutes between two passes of UnprocessedRecQueueCleaner.
	 */
	public static final int UNPROCESSED_REC_CLEANER_SLEEP_INTERVAL = RecRequestQueueMessages
			.getPropertyAsInt("UNPROCESSED_REC_CLEANER_SLEEP_INTERVAL");

	/**
	 * Hours after its end that a recording's queue rows are purged.
	 */
	public static final int UNPROCESSED_REC_CLEANER_THRESHOLD = RecRequestQueueMessages
			.getPropertyAsInt("UNPROCESSED_REC_CLEANER_THRESHOLD");

	// RM communication: http or https, the keystore used for https, and the path on the RM that
	// recording requests are posted to (a queue row without an RM URL is sent to
	// COMMUNICATION_PROTOCOL://ip:port followed by it)
	public static final String COMMUNICATION_PROTOCOL = RecRequestQueueMessages
			.getProperty("COMMUNICATION_PROTOCOL");

	public static final String KEYSTORE_PATH = RecRequestQueueMessages.getProperty("KEYSTORE_PATH");

	public static final String KEYSTORE_PASS = RecRequestQueueMessages.getProperty("KEYSTORE_PASS");

	public static final String RM_RECORDING_REQUEST_SERVLET_PATH = RecRequestQueueMessages
			.getProperty("RM_RECORDING_REQUEST_SERVLET_PATH");

	// Database, as util/ConnectionPool takes it
	public static final String DRIVER_NAME = getProperty("DRIVER_NAME", DbSettings.getDriverName());

	public static final String SERVER_NAME = getProperty("SERVER_NAME", DbSettings.getServerName());

	public static final int PORT_NUMBER = Integer.parseInt(getProperty("PORT_NUMBER",
			String.valueOf(DbSettings.getPortNumber())));

	public static final String DB_NAME = getProperty("DB_NAME", DbSettings.getDbName());

	public static final String USER_NAME = getProperty("USER_NAME", DbSettings.getUserName());

	public static final String PASSWORD = getProperty("PASSWORD", DbSettings.getPassword());

	public static final int POOL_SIZE = Integer.parseInt(getProperty("POOL_SIZE",
			String.valueOf(DbSettings.getPoolSize())));

	// Keys of the RECORDING_LOG texts in the settings group (MessageFormat patterns). The request
	// type text is the message REQUEST_TYPE_<request type>; the others take {0} that text,
	// {1} the RM name, and, for an error, {2} the code and {3} its description.
	public static final String REQUEST_TYPE_MESSAGE_KEY_PREFIX = "REQUEST_TYPE_";

	public static final String RECORDING_REQUEST_ACCEPTED_MESSAGE = "RECORDING_REQUEST_ACCEPTED_MESSAGE";

	public static final String RECORDING_REQUEST_REFUSED_MESSAGE = "RECORDING_REQUEST_REFUSED_MESSAGE";

	public static final String RECORDING_REQUEST_FAILED_MESSAGE = "RECORDING_REQUEST_FAILED_MESSAGE";

	/**
	 * Puts queue rows back to the initial state; RecReqQueueSystemUtils appends the WHERE clause
	 * on REC.RM_ID.
	 */
	public static final String RESET_RECORDING_QUEUE_STATE_FOR_ALL_RTM_IDS_PREFIX = "UPDATE RECORDING_QUEUE REC SET STATE = "
			+ RCSConstants.RecordingQueueState.INITIAL_STATE;

	private static String getProperty(String key, String defaultValue) {
		String value = RecRequestQueueMessages.getProperty(key);
		return (value == null) ? defaultValue : value;
	}
}
