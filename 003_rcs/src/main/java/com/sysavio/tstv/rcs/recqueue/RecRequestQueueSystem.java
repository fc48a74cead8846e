package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.log.async.LogManager;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.ClusterConfiguration;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcsrminterface.model.util.NonRejectingBlockingQueue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main class to manage recording request queuing system. This class is
 * responsible for initializing and starting all the component threads
 * 
 * 
 */
public class RecRequestQueueSystem {

	/**
	 * The Log.
	 */
	private static final Log LOG = LogFactory
			.getLog(RecRequestQueueSystem.class);

	/**
	 * rcsCluster.properties file path.
	 */
	private static final String CLUSTER_FILEPATH = "/conf/rcs/properties";

	/**
	 * rcsCluster.properties file.
	 */
	private static final String PROPERTIES_FILE = "rcsCluster.properties";

	/**
	 * Producer queue to hold recording to be executed next
	 */
	private RecordingQueueProducer producer;

	/**
	 * Worker instance to process recording queues
	 */
	private RecRequestProcessor somdProcessor;

	/**
	 * Runnable task to monitor queue activity
	 */
	private RecordingQueueManager manager;

	/**
	 * Recording cleaner component
	 */
	private RecordingQueueCleanerManager cleanerManager;

	private RetryFailedRMProcess retryProcess;
	private UnprocessedRecQueueCleaner unprocessedRecQueueCleaner;

	/**
	 * Contains list of RM ids which orchestrator is scheduling and managing
	 */
	private HashSet<Long> rtmIdSet;

	/**
	 * Flag to denote whether scheduler needs to process all RM ids
	 */
	private boolean allRMIdOption = false;

	/**
	 * The Constant threadGroup.
	 */
	public static ThreadGroup threadGroup = new ThreadGroup(
			"RCSSchedulerMainThreadGroup");

	/**
	 * The cluster instance
	 */
	public static ClusterConfiguration conf = new ClusterConfiguration();

	/**
	 * Constructor
	 * 
	 * @throws Exception
	 */
	public RecRequestQueueSystem() throws Exception {
		// getRTMIds also sets allRMIdOption, so the check below must run after this call.
		rtmIdSet = getRTMIds();

		// An empty set is accepted only with the ALL option, which clears the set.
		if (rtmIdSet.size() == 0 && !allRMIdOption) {
			throw new Exception("RTM ids not set for queuing system.");
		}
	}

	/**
	 * Set recording entries for RRPM
	 * 
	 */

	private void initalizeSystem() throws SQLException {
		LOG.info("Initalizaing recording request queue system level constants");

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			// The reset is committed explicitly here and rolled back if any SQLException occurs.
			conn = RecReqQueueSystemUtils.getConnection();

			/*
			 * Reset recordings associated with all constraints revalidation
			 * related schedule ids
			 */
			RecReqQueueSystemUtils.resetRecordingQueueSystem(conn, rtmIdSet,
					this.allRMIdOption);
			conn.commit();

		} catch (SQLException sqlEx) {
			DBUtils.rollback(conn);
			throw sqlEx;
		} finally {
			DBUtils.close(pstmt);
			DBUtils.close(conn);
		}
	}

	/**
	 * Initialize and start the recording queue system component. Initialize
	 * constants, producer and worker processes
	 * 
	 * @throws SQLException
	 */
	public void initializeSystem() throws SQLException {
		LOG.info("Initalizaing recording request queue system");

		// Called only for its side effect, so the LogManager instance exists before any component
		// thread runs.
		LogManager.getInstance();

		// Initalize system
		this.initalizeSystem();

		// Producer fetches recording to be executed next based on optimization
		// algorithm
		producer = new RecordingQueueProducer(rtmIdSet, this.allRMIdOption);

		// Worker process invokes REST APIs for submitting
		// recording request/schedule to SOMD
		NonRejectingBlockingQueue queue = new NonRejectingBlockingQueue(
				RecRequestQueueConstants.SOMD_WORKER_QUEUE_SIZE);
		somdProcessor = new RecRequestProcessor(this, queue);

		// Cleanup process cleans scheduled expiried recording
		// and stale records from RECORDING and RECORDING_QUEUE tables
		cleanerManager = new RecordingQueueCleanerManager(this);

		// The manager is built from the producer and processor, so their back-references to it can
		// only be wired afterwards, below.
		manager = new RecordingQueueManager(somdProcessor, producer);

		// This process retrires failed RM operations
		retryProcess = new RetryFailedRMProcess(this.manager);

		unprocessedRecQueueCleaner = new UnprocessedRecQueueCleaner(this.manager,
				this.cleanerManager);

		producer.setRecordingQueueManager(manager);

		somdProcessor.setRecordingQueueManager(manager);
		somdProcessor.setRecordingCleanerQueue(cleanerManager);

		retryProcess.setRecordingCleanerQueue(this.cleanerManager);
	}

	/**
	 * Start all component threads
	 * 
	 */

	public void startSystem() {
		LOG.info("Starting recording request queue system");

		// New threads inherit the creating thread's group and non-daemon status. Called from the
		// activator thread, they join RCSSchedulerMainThreadGroup and keep the JVM alive.
		Thread cleanerManagerThread = new Thread(cleanerManager);
		cleanerManagerThread.start();

		Thread retryThread = new Thread(retryProcess);
		retryThread.start();

		Thread QueueManagerThread = new Thread(manager);
		QueueManagerThread.start();

		Thread producerThread = new Thread(producer);
		producerThread.start();

		Thread unprocessedRecQueueCleanerThread = new Thread(
				unprocessedRecQueueCleaner);
		unprocessedRecQueueCleanerThread.start();
	}

	/**
	 * Stop all component threads
	 */
	// Need to call this method when RecRequestQueueSystem is not a master
	public void stopSystem() {
		LOG.info("Stopping recording request queue system");

		producer.stop();
		retryProcess.stop();
		manager.stop();
		somdProcessor.stop();
		cleanerManager.stop();
		unprocessedRecQueueCleaner.stop();
		// destroy() also unregisters this node from the cluster group before the process exits.
		conf.destroy();
		// Losing mastership ends the process; this node does not stay up as a standby.
		System.exit(0);
	}

	/**
	 * Parse rtm id list from configuration. Either one or more RTM ids or ALL
	 * (all RTMs) maybe specified
	 * 
	 * @return rtm Ids set
	 */
	private HashSet<Long> getRTMIds() {
		// For example, "3,7" gives {3, 7}, and "3,ALL" gives an empty set with allRMIdOption true.
		// A padded entry such as " 7" makes parseLong throw.
		String[] rtmIdArray = RecRequestQueueConstants.RTM_ID_LIST.split(",");

		HashSet<Long> rtmIdSet = new HashSet<Long>();

		for (int index = 0; index < rtmIdArray.length; index++) {
			String rtmIdString = rtmIdArray[index];
			// The first ALL wins over every id, including those listed before it.
			if (rtmIdString.equalsIgnoreCase("ALL")) {
				this.allRMIdOption = true;
				rtmIdSet.clear();
				break;
			} else {
				rtmIdSet.add(Long.parseLong(rtmIdString));
			}
		}

		return rtmIdSet;
	}

	public boolean isAllRMIdOptionSelected() {
		return this.allRMIdOption;
	}

	/**
	 * Main method to start recording request queuing system
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// The cluster configuration must exist before the activator starts, because the
			// activator asks Cluster.isMaster() at once.
			conf.create(CLUSTER_FILEPATH, PROPERTIES_FILE);

			// Creating a new Thread and adding the RecRequestQueueSystemActivator to that
			Thread thread = new Thread(threadGroup,
					new RecRequestQueueSystemActivator());

			// Starting the main thread thread
			thread.start();

			// If any one of the non-daemon thread are running the main thread
			// need to wait till the non-daemon threads complete
			thread.join();
			conf.destroy();
		} catch (Exception ex) {
			LOG.fatal("Exception occurred in recording request queue manager system",
					ex);
		}
	}

}
