package com.sysavio.tstv.rcs.async;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.helper.RecordingQueueHelper;
import com.sysavio.tstv.rcs.helper.RightsHelper;
import com.sysavio.tstv.rcs.helper.RmHelper;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.RMCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * A thread that performs automatic database updates when the system
 * is started at a different site from the one it last ran at.
 */
public class SiteSwitchOverHandler implements Runnable {

	/**
	 * Shared by every run; the handler itself keeps no per-run state beyond node.
	 */
	private static final Log LOG = LogFactory.getLog(SiteSwitchOverHandler.class);
	private static final int INITIAL_SLEEP_TIME = 5000;
	/**
	 * Stays empty if the local address lookup fails; it is only used in log, activity and alarm
	 * text.
	 */
	private String node = "";
	
	/**
	 * Checks if the automated site switch over is due, by comparing the
	 * current site id with the last recorded site id.
	 * 
	 * @return true if the current site differs from the last site.
	 */
	private boolean isSiteSwitched() {
		String currentSiteId = "";
		try {
			currentSiteId = CommonUtils.getCurrentSiteId();
		} catch (RCSException e1) {
			LOG.fatal(e1); // don't throw, we want site switchover.
		}
		String lastSiteId = ConfigSettingCache.getConfigSettingCache().getValue("LAST_SITE_ID");
		if (currentSiteId.equalsIgnoreCase(lastSiteId)) {
			LOG.info("Starting at same site, no site switch over.");
			return false;
		}
		LOG.info("Detected site switch over.");
		return true;
	}
	
	/**
	 * Loads all RMs and their mirrored RMs in the RM cache.
	 */
	private void cacheRMs() {
		LOG.info("Caching all RMs");
		Session session = null;
		try {
			session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(RCSConstants.SYSTEM_USER);
			List<Rm> allRMs = RCSDaoFactory.getDaoFactory().getRmDao().getAllParentRm();
			for (Rm rm : allRMs) {
				try {
					RMCache.getInstance().addRm(rm);
				} catch (UnknownHostException e) {
					// keep caching the remaining RMs
					LOG.error("Failed to cache RM " + rm.getName(), e);
				}
				
				List<Rm> mirrorredRMs = RCSDaoFactory.getDaoFactory().getRmDao().getAllMirrorRms(rm.getRmId());
				for (Rm mirrorRm : mirrorredRMs) {
					try {
						RMCache.getInstance().addRm(mirrorRm);
					} catch (UnknownHostException e) {
						// OK too
						LOG.error("Failed to cache RM " + mirrorRm.getName(), e);
					}
						
				}
			}
			
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Loops through all top-level RMs, and their mirrored peers and 
	 * sends their configuration from the database downstream. 
	 * All exceptions are caught. If any RM fails to update, it would
	 * need to be updated manually by going into the CMS web application
	 * and manually saving it.
	 */
	private int updateConfigOfAllRMs() {
		LOG.info("Updating all RMs for latest configuration information");
		addActivityLog("message.rcs.georedundancy.updatingRMConfig");
		
		int rmCount = 0;
		
		// pull rm helper from factory
		RmHelper rmhelper = RCSHelperFactory.getHelperFactory().getRmHelper();
		
		// retrieve a collection of all top-level RMs
		List<Rm> allRMs = RCSDaoFactory.getDaoFactory().getRmDao().getAllParentRm();
		
		// update each top-level RM
		for (Rm rm : allRMs) {
			int retryCount = 0;
			boolean tryToSync = false;
			
			while (retryCount < 3) {
				try {
					// The first attempt always runs. Retries happen only while the RM is requested
					// online, so an offline RM that fails once just lets the loop run out without
					// another call.
					tryToSync = (rm.isRequestedStateOnline() || retryCount == 0);
					
					if (tryToSync) {
						// Only the first attempt forces a reset; retries send the configuration
						// without it.
						rm.setForceReset(retryCount == 0);					
						rmhelper.saveRmDownstream(rm);
							
						// if there are any mirror RMs, update each
						List<Rm> mirroredRMs = RCSDaoFactory.getDaoFactory().getRmDao().getAllMirrorRms(rm.getRmId());
						for (Rm mirrorRm : mirroredRMs) {
							int mirrorRetryCount = 0;
							boolean tryToSyncMirror = false;
							
							while (mirrorRetryCount < 3) {
								try {
									tryToSyncMirror = (mirrorRm.isRequestedStateOnline() || mirrorRetryCount == 0);
									
									if (tryToSyncMirror) {
										mirrorRm.setForceReset(mirrorRetryCount == 0);		
										rmhelper.saveMirrorRmDownstream(mirrorRm);
										// Mirrors follow the same rule: three attempts, and
										// retries only if online. A mirror's failure does not undo
										// the parent's success.
										break; // success, break out of the retry while loop
									}
									
								} catch (Exception e) {
									// log error and retry if fewer than max retry
									
									if (tryToSyncMirror) {
										if (mirrorRetryCount < 2) {
											// report error but retry
											LOG.error("Failed to save Mirrored RM " + mirrorRm.getName() + ". Retrying...", e);
										} else {
											// report error and don't retry
											LOG.fatal("Failed to save Mirrored RM " + mirrorRm.getName() + ". Site failed to switch over automatically at site " + node + ". Please login to CMS, go to CMSR Configuration and update " + rm.getName() + " RM manually from UI.", e);
											addAlarmActivityLog(CommonUtils.getMessage("message.rcs.georedundancy.error.updatingRMConfig", rm.getName()), (e.getCause() != null ? e.getCause().getMessage(): e.getMessage()));
										}
									}
								}
								mirrorRetryCount++;
							} // end-while-not-max-retry-count (2)
						}
						
						// Counted once the parent is saved, even if some of its mirrors failed.
						rmCount++;
						break; // success, break out of the retry while loop					
					}
					
				} catch (Exception e) {
					// log error and retry if fewer than max retry									
					if (tryToSync) {
						if (retryCount < 2) {
							// report error but retry
							LOG.error("Failed to save RM " + rm.getName() + ". Retrying...", e);
						} else {
							// report error and don't retry
							LOG.fatal("Failed to save RM " + rm.getName() + ". Site failed to switch over automatically at site " + node + ". Please login to CMS, go to CMSR Configuration and update " + rm.getName() + " RM manually from UI.", e);
							addAlarmActivityLog(CommonUtils.getMessage("message.rcs.georedundancy.error.updatingRMConfig", rm.getName()), (e.getCause() != null ? e.getCause().getMessage(): e.getMessage()));
						}
					}					
				}
				retryCount++;
			} // end-while-not-max-retry-count (2)
		}
		
		LOG.info("Updated " + rmCount + " of " + allRMs.size() + " RMs");
		
		RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession().flush();
		
		return rmCount;
	}

	private void cleanupRecordingQueue() {
		LOG.info("Cleaning recording_queue");
		addActivityLog("message.rcs.georedundancy.cleaningRecordingQueue");
		Session session = null;
		
		try {
			session = RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession();
			// This runs in its own transaction and commits before RM updates start. If the
			// truncate fails, it is rolled back and the switchover continues.
			session.beginTransaction();
			RCSDaoFactory.getDaoFactory().getRecordingQueueDao().truncate();
			session.getTransaction().commit();
			session.flush();
		} catch (Exception e1) {
			if(session!=null && session.getTransaction()!=null && session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
			// site switch over can proceed despite clean up failure
			LOG.error("Clean up of recording queue failed", e1);
			addAlarmActivityLog(CommonUtils.getMessage("message.rcs.georedundancy.error.cleaningRecordingQueue"), (e1.getCause() != null ? e1.getCause().getMessage() : e1.getMessage()));
		}
	}

	private void addActivityLog(String key, String ...params) {
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage(key, params), RCSConstants.EventNameKey.SYSTEM);
	}
	
	private void addAlarmActivityLog(String errorMessage, String reason) {
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(5000, RCSConstants.AlarmSeverity.Critical.getCode(), CommonUtils.getErrorMessage(errorMessage, "message.rcs.georedundancy.error", node, reason), RCSConstants.EventNameKey.SYSTEM);
	}
	
	@Override
	public void run() {
		LOG.info("Site switchover thread started");
		
		try {
			node = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			LOG.error(e);
		}
				
		try {
			// The delay is cut short on interrupt, and work goes ahead anyway.
			Thread.sleep(INITIAL_SLEEP_TIME);
		} catch (InterruptedException e) {
			// we'll let this one pass
		}
		
		// Runs on every start, before the site check, so the cache is filled even when no switch
		// occurred.
		cacheRMs();
		
		if (!isSiteSwitched()) {
			return;
		}

		boolean resourceLockAquired = false;
		
		Session session = null;

		try {			
			session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(RCSConstants.SYSTEM_USER);
			
			session.beginTransaction();

			addActivityLog("message.rcs.georedundancy.detected", node);
			 
			LOG.info("Making an attempt to acquire resource lock");
			// Blocks until the lock is held. An interrupt during the wait ends the thread, and the
			// finally block releases nothing because no lock was taken.
			while (!resourceLockAquired) {
				try {
					resourceLockAquired = RCSDaoFactory.getDaoFactory().getConfigSettingDao().acquireRecordablesRecordingsResourceLock(0);
				} catch (LockNotObtainedException e) {
					LOG.info("Could not obtain resource lock, retrying after 5 seconds", e);
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e1) {
						LOG.error("Interrupted while sleeping in retry cycle of obtaining resource lock. Ending thread execution.", e1);
						return;
					}
				}
			}
			
			addActivityLog("message.rcs.georedundancy.resourceLockAcquired");
			LOG.info("Acquired resource lock");

			// perform the site switch check again, right after we acquire
			// the resource lock, in case another node already handled it.
			if (!isSiteSwitched()) {
				addActivityLog("message.rcs.georedundancy.anotherClusterNode", node);
				return;
			}
			
			addActivityLog("message.rcs.georedundancy.workingAtNode", node);
			
			// The order matters: the queue is emptied first, RMs are updated next, and the queue
			// is rebuilt last from future recordings.
			cleanupRecordingQueue(); // recreate these later
			
			updateConfigOfAllRMs();

			recreateRecordingQueueMessages();

			CommonUtils.saveCurrentSiteId();

			addActivityLog("message.rcs.georedundancy.complete", node);
			
			session.flush();
		} catch (Exception e) {
			if(session!=null && session.getTransaction()!=null && session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
			LOG.error(e);
		} finally {
			// release the resource lock
			if (resourceLockAquired) {
				RCSDaoFactory.getDaoFactory().getConfigSettingDao().releaseRecordablesRecordingsResourceLock();
				addActivityLog("message.rcs.georedundancy.resourceLockReleased");
				session.flush();
			}
			
			if (session != null) {
				session.close();
			}
		}
		
		LOG.info("Completed automatic site switchover");
	}

	private void recreateRecordingQueueMessages() {
		LOG.info("Recreating recording_queue for existing recordings");
		addActivityLog("message.rcs.georedundancy.recordingqueue");
		Session session = null;
		
		try {
			session = RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession();
			session.beginTransaction();
			List<Recording> recordings = RCSDaoFactory.getDaoFactory().getRecordingDao().getFutureRecordings();
			RecordingQueueHelper helper = RCSHelperFactory.getHelperFactory().getRecordingQueueHelper();
			RightsHelper rightHelper = RCSHelperFactory.getHelperFactory().getRightsHelper();
			
			// A failure for one recording raises an alarm and moves on to the next.
			for (Recording rec : recordings) {
				try {
					Right rt = rightHelper.getRight(rec.getRightId());
					helper.dispatchNewRecordingRequest(rec, rt);
				} catch (Exception e) {
					LOG.error("Failed to dispatch recording request for recording [recordingId:"+rec.getRecordingId()+"]", e);
					addAlarmActivityLog(CommonUtils.getMessage("message.rcs.georedundancy.error.rightsrules"), (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
				}
			}
			
			session.getTransaction().commit();
			session.flush();
			
		} catch (Exception e1) {
			if(session!=null && session.getTransaction()!=null && session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
			// site switch over can proceed despite error recreating recording queue
			LOG.error("Recreation of recording queue failed", e1);
		}
		
		// process rights and rules
		try {
			LOG.info("Starting rights and rules processing");
			addActivityLog("message.rcs.georedundancy.rightsrulesstart");
			
			RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper().processRightsAndRules(true, 0);
			
			LOG.info("Finished rights and rules processing");
			addActivityLog("message.rcs.georedundancy.rightsrulesfinish");
			
			RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession().flush();
		} catch (Exception e) {
			LOG.fatal("Encountered error while processing rights and rules.", e);
			addAlarmActivityLog(CommonUtils.getMessage("message.rcs.georedundancy.error.rightsrules"), (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
			// don't throw, we'll have to go ahead and release the resource lock
		}
	}
}
