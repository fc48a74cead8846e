package com.sysavio.tstv.rcs.async;

import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.util.AbstractTimerThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This class extends AbstractTimerThread.
 * timeout() method in this class gets triggered at regular intervals.
 * It gets the list of active RM's and send them status requests.
 * 
 */
public class RMStatusThread extends AbstractTimerThread {

	private static final Log LOG = LogFactory.getLog(RMStatusThread.class);
	public static final String RM_STATUS_USER = "RMStatusThread";
	private static final String TIMEOUT_PROPERTY = "RM_STATUS_INTERVAL";
	private static final int DEFAULT_TIMEOUT_VALUE = 1;
	private static final String RM_STATUS_SERVLET_PATH_PROPERTY = "RM_STATUS_SERVLET_PATH";
	
	/** Thread Pool size and worker queue size configurations */
	private static final int RM_STATUS_CORE_THREAD_POOL_SIZE = 30;
	private static final int RM_STATUS_MAX_THREAD_POOL_SIZE = 50;
	private static final long RM_STATUS_KEEP_ALIVE_TIME = 300;	// In seconds

	private ThreadPoolExecutor rmStatusProcessor;
	
    private ArrayBlockingQueue<Runnable> rmStatusWorkerQueue;
    
    private String rmStatusServletPath;
    
	/**
	 * Passed to every scheduler status worker and kept across ticks.
	 */
	private Map<Long, RCSSchedulerStatusModel> rm_lastRecordingQueueIds = new HashMap<Long, RCSSchedulerStatusModel>();
    
    /**
     * Constructor
     */
    public RMStatusThread () {
		// Interval in minutes; empty, non-numeric or non-positive values fall back to 1. Example:
		// "5" gives 300000 ms.
		String timeoutProperty = ConfigReader.getConfigProperty(TIMEOUT_PROPERTY);
		int timeout = DEFAULT_TIMEOUT_VALUE;
		if (StringUtils.isNotEmpty(timeoutProperty)) {
			try {
				int timeoutValue = Integer.parseInt(timeoutProperty);
				if (timeoutValue > 0) {
					timeout = timeoutValue;
				}
			} catch (NumberFormatException e) {
				LOG.warn("Invalid value for recording timeout interval. Expected number value. Assigning to default value of 1 minutes.");
			}
		}
		super.setTimeout(timeout * 60 * 1000);
		
		rmStatusServletPath = ConfigReader.getConfigProperty(RM_STATUS_SERVLET_PATH_PROPERTY);
		// Worker Queue and Thread Pool initialization
        rmStatusWorkerQueue = new ArrayBlockingQueue<Runnable>(1000);
        // Threads beyond the 30 core ones start only once the 1000-slot queue is full. With the
        // queue full and 50 threads busy, execute throws RejectedExecutionException, which the
        // catch below turns into a rollback, skipping the remaining RMs this round.
        rmStatusProcessor = new ThreadPoolExecutor(RM_STATUS_CORE_THREAD_POOL_SIZE, RM_STATUS_MAX_THREAD_POOL_SIZE, 
        		RM_STATUS_KEEP_ALIVE_TIME, TimeUnit.SECONDS, rmStatusWorkerQueue);
    }
    
    /**
     * This method gets the list of active RM's. 
     * Then creates workers for each RM and send status request to them. 
     * After sending status requests sleeps for 30 seconds and then again checks the worker queue size and active count.
     * When both worker queue size and active count of Thread Pool is zero exits.
     */
    @Override
    public void timeout() {
    	if (Cluster.isRcsMaster()) {
	    	Session session = null;
	        Transaction tx = null;		
	        boolean rcsOperationalState = false;
	        try {
	        	session = getNewSession(RM_STATUS_USER);
	        	
	        	rcsOperationalState = isRCSOnline(session);
	        	
	        	if (rcsOperationalState) {
		            tx = session.beginTransaction();
		
		            List<Rm> rmList = getDaoFactory().getRmDao().getRmListForStatusRequest(); 

		            Iterator<Rm> rmIterator = rmList.iterator();
	            	
		            while (rmIterator.hasNext()) {
	            		Rm rm = rmIterator.next();
	
	            		// Creates a worker to send status req to RM and process response
	            		RMStatusWorker worker = new RMStatusWorker(rm.getRmId(), rmStatusServletPath);
	            		rmStatusProcessor.execute(worker);
		            }	
		            
		            // Workers run asynchronously, so this commit does not wait for any status
		            // request.
		            tx.commit();
	        	} else {
	        		LOG.info("RCS operational state is offline.");
	        	}
	        	
	        } catch (Throwable t) {
	            LOG.fatal("Error while timing out recording", t);
	            rollback();
	        } finally {
	            closeSession(session);
	        }  
	        
	        // Scheduler status verification only happens while RCS is online
	        if (rcsOperationalState) { 
	        	// Skipped when the session or state check failed, since rcsOperationalState is
	        	// still false then. This worker may run alongside RM workers still in the pool;
	        	// submission order does not make it run last.
	        	try {
	        		//Check the RCS Scheduler status once all RM Status requests are sent
	        		RCSSchedulerStatusWorker worker = new RCSSchedulerStatusWorker (rm_lastRecordingQueueIds);
	        		rmStatusProcessor.execute(worker);
	        	} catch (Throwable t) {
		            LOG.fatal("Error while checking RCS Scheduler status");
	        	}
	        }
			
			// Always waits at least 30 s, then holds the timer until the queue is empty and no
			// pool thread is active, so the next tick never adds work on top of unfinished
			// requests. getActiveCount is only approximate.
			do {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException ex) {
					LOG.warn("Sleep is interrupted.", ex);
				}
			} while (rmStatusWorkerQueue.size() != 0 || rmStatusProcessor.getActiveCount() != 0);
    	}
    }
}
