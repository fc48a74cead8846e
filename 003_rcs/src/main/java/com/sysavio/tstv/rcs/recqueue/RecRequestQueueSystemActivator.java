package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the recording request queue system when this node becomes the
 * cluster master and stops it when mastership is lost.
 */
public class RecRequestQueueSystemActivator implements Runnable{

	/* 
	 * Weather RecRequestQueueSystem is master or not.
	 * It is initialized with "false" which is the value for non master instance while nodes comes up.
	 * 
	 */
	public static boolean is_master = false;
	
	/* Log instance */
	private static final Log LOG = LogFactory.getLog(RecRequestQueueSystemActivator.class);

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			//Creating a new instance of RecRequestQueueSystem. 
			//This is the main class which handles the functionlity of managing recording request queuing system.
			//That is like managing the queue for the recordings
			//And a master of this only will manage the queue for RCS scheduler, others wont
			RecRequestQueueSystem system = new RecRequestQueueSystem();
			// The loop is left only through System.exit in stopSystem or an exception escaping the
			// inner handlers.
			while (true) {
				//checking cluster have membership or not
				//if that cluster with the RecRequestQueueSystem is the master  and that system is not yet started
				//need to initialize and start the system.
				if (Cluster.isMaster() && !is_master) {
					LOG.info("I am the master.");
					try {
						// If cluster membership is there,need to initialize the system
						LOG.info("Initializing and starting the system.");
						// Set before initializing, so a failed start is only logged and is not
						// retried on later passes.
						is_master = true;
						//intialize and start all the threads associated with request queue system
						system.initializeSystem();
						system.startSystem();
					} catch (Exception e) {
						LOG.error("Error while initializing.", e);
					}
					
				} else {
					// Need to keep the master,
					// should not release cluster membership and
					// should not release->reinitialize master->acquire cluster membership
					// should not check for cluster membership 
					// until someone interrupts this thread
					try {
						// 999999999 ms is about 11.6 days. Mastership changes are noticed only
						// when another thread interrupts this one, not by polling.
						Thread.sleep(999999999L);
					} catch (InterruptedException e) {
						//When the thread is interrupted, this thread is no more a master, need to stop the system
						if (is_master && !Cluster.isMaster()) {
							// This system is no more a master and hence need to stop the system
							LOG.info("I am no more the master and hence stopping the system.");
							// An interrupt while still master, or before becoming master, just
							// loops back to the mastership check.
							is_master = false;
							system.stopSystem();
						}
					}
				}
			}

		} catch (Exception e1) {
			LOG.error("Error while initializing.", e1);
			// Destroy the cluster instant to unregister the membership.
			// Need to use destroy() method instead of delete as destroy method unregisters from the cluster group as well.
			// destroy() method will execute delete()
			RecRequestQueueSystem.conf.destroy();
		}

	}

}
