/*
 * Runs one pass of the RCS maintenance-window cycle on its own thread, switching the
 * "rcsOperationalState" setting from 1 (online) to 2 (maintenance) near the window start and back
 * to 1 after the window end. run() reads the window, and if its start is still ahead, calls
 * updateRCSStateToMaintenance, which waits through the EPG and right-rule thresholds, takes the
 * recordables lock and writes the new state. updateRCSStateToOnline then polls every 30 seconds
 * until the end time and restores the online state. The DB setting, its copy in ConfigSettingCache
 * and the EpgDataDownloadManager maintenance flag are changed together at each switch. The
 * volatile stop flag is checked between steps so a shutdown can end the cycle early.
 */
package com.sysavio.tstv.rcs.async;

import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.quartzjob.AutoApproveExecutionJob;
import com.sysavio.tstv.rcs.quartzjob.EpgDataDownloadManager;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class RCSMaintenanceWindowProcess extends Thread {

    private static final Log logger = LogFactory.getLog(RCSMaintenanceWindowProcess.class);

    /**
     * Set by stopThread from another thread; it only stops later steps and waits from starting,
     * and does not interrupt a sleep already in progress.
     */
    private volatile boolean stop = false;

    /**
     * Cleared in run's finally block, so it reads false once run has returned by any path.
     */
    private volatile boolean threadRunning = false;
 
    /**
	 * Requests the thread to stop
	 */
	public void stopThread() {
		this.stop = true;
	}

	/**
	 * @return the threadRunning
	 */
	public boolean isThreadRunning() {
		return threadRunning;
	}

    /**
     * Executes the RCS maintanence window process
     */
    @Override
    public void run() {
        try {
        	
        	if (stop) {
        		// RCS is being shutdown
        		return;
        	}
        	
        	threadRunning = true;
        	
            // get the maintenance window details from DB
            MaintenanceWindow window = getRCSMaintenanceWindow();
            // A null window makes this line throw, and the catch block below turns that into a
            // critical alarm.
            Calendar startTime = window.getStartTime();
            boolean changedToMaintenance = false;
            
            Calendar currentTime = Calendar.getInstance();
            // A start time still ahead means the switch to maintenance is still to come; otherwise
            // the code can only wait for the window to end.
            if (currentTime.before(startTime)) {
            	if (stop) {
            		return;
            	}
            	
                // maintenance window not yet started
                changedToMaintenance = updateRCSStateToMaintenance(startTime);

                if (stop) {
                	return;
                }
                
                // True when the state was already 2 or has just been written as 2, so the thread
                // stays until the window ends.
                if (changedToMaintenance) {
                	updateRCSStateToOnline();
                }
            } else if (!stop) {
                updateRCSStateToOnline();
                return;
            }

        } catch (Exception ex) {
            logger.fatal("Error in maintenace window", ex);
            // Runs after the fatal log; an exception thrown inside handleException itself leaves
            // run through the finally block.
            handleException(ex);
            return;
        } finally {
        	threadRunning = false;
        }
    }

    /**
     * Logs a critical alarm for the unexpected error
     * @param ex
     */
    private void handleException(Exception ex) {
        Session hibernateSession = null;
        HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        try {
            hibernateSession = helper.openNewSession(RCSConstants.SYSTEM_USER);
            Transaction tx = hibernateSession.beginTransaction();
            getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
                    1702,
                    RCSConstants.SeverityConstant.CRITICAL_SEVERITY.byteValue(), 
                    CommonUtils.getMessage("maintenanceWindow.unexpectedError", ex.getLocalizedMessage()), 
                    RCSConstants.EventNameKey.SYSTEM);
            tx.commit();
        } finally {
            helper.closeSession();
        }
    }


    /**
     * @return the RCS maintenance window
     */
    private MaintenanceWindow getRCSMaintenanceWindow() {
        HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        MaintenanceWindow window = null;
        try {
            helper.openNewSession(RCSConstants.SYSTEM_USER);
            // Opens a system-user session just for this read and closes it in the finally block,
            // so each poll in updateRCSStateToOnline gets a fresh read of the window.
            window = getHelperFactory().getMaintenanceWindowHelper().getRCSMaintenanceWindow();
        } finally {
            helper.closeSession();
        }
        return window;
    }


	/**
	 * Reset's RCS Operational state to ONLINE
	 */
	public void resetRCSOperationalState() {
        // Unlike updateRCSStateToOnline, this neither waits for the end time nor runs the
        // auto-approve rules; it writes state 1 at once when the cached state is 2.
        ConfigSetting setting = ConfigSettingCache.getConfigSettingCache().getSetting("rcsOperationalState");
        if(Integer.parseInt(setting.getValue()) == 2) {
        	updateRCSStateToOnlineInDB();
        	EpgDataDownloadManager.getInstance().setMaintenaceMode(false);
        }
	}
    
    
    /**
     * @throws InterruptedException
     */
    private void updateRCSStateToOnline() throws InterruptedException {
    	// Reads the cached value, which updateRCSStateToMaintenanceInDB refreshes after its write.
    	ConfigSetting setting = ConfigSettingCache.getConfigSettingCache().getSetting("rcsOperationalState");
    	if(Integer.parseInt(setting.getValue()) == 2) {
    		// RCS is in maintenance mode
    		EpgDataDownloadManager.getInstance().setMaintenaceMode(true);
    		// The window is re-read on every pass, so an edited end time takes effect. With an end
    		// of 10:05 and a first check at 10:04:10, the checks run at 10:04:10 and 10:04:40 and
    		// then break at 10:05:10.
    		while (!stop) {
    			// check every 30 seconds and become online as soon as maintenance ends
	        	MaintenanceWindow window = getRCSMaintenanceWindow();
	            Calendar endTime = window.getEndTime();
	
	            Calendar currentTime = Calendar.getInstance();
	            if (endTime.after(currentTime)) {
	            	sleepForMilliSeconds(30000);
	            } else {
	            	break;
	            }
            }
			// When stop ended the loop, the DB state stays at 2 and the EPG maintenance flag stays
			// set.
			if (!stop) {
	            updateRCSStateToOnlineInDB();
				EpgDataDownloadManager.getInstance().setMaintenaceMode(false);
				// run the auto approve rules now that RCS is coming online
				AutoApproveExecutionJob autoApproveExecution = new AutoApproveExecutionJob();
				autoApproveExecution.runAutoApproveRightRuleDuringStartup();
			}           
    	}
    }

    
    /**
     * @param startTime
     * @return whether RCS is in maintenance state
     */
    private boolean updateRCSStateToMaintenance(Calendar startTime) {
        // Returns true when the state is already 2 or becomes 2; any other state, failure or
        // cancellation gives false with the EPG flag cleared. Worked example: start 22:00, EPG
        // threshold 30, right-rule threshold 10. It sleeps until 21:30 and sets the EPG flag,
        // sleeps until 21:50 and takes the lock, then sleeps until 21:59:59.5 and writes state 2.
        Session hibernateSession = null;
        HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        try {
        	ConfigSetting setting = ConfigSettingCache.getConfigSettingCache().getSetting("rcsOperationalState");
        	
            if(Integer.parseInt(setting.getValue()) == 2) {
            	// RCS is in maintanence mode
            	// make sure epg load is set to maintenance mode to avoid concurrent update
            	EpgDataDownloadManager.getInstance().setMaintenaceMode(true);
            	// The EPG flag is set even when the state was already 2, so EPG loads stay blocked
            	// while the window runs.
            	return true;
            }
            
            if(Integer.parseInt(setting.getValue()) == 1) {

            	setEPGDownloadToMaintenance(startTime);

	            // wait until the right rule threshold minutes before start
	            int rightRuleThresholdTime = Integer.parseInt(ConfigReader.getConfigProperty("RIGHT_RULE_MAINTENANCE_WINDOW_THRESHOLD_TIME"));
	            long sleepTime = startTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() - (rightRuleThresholdTime * 60 * 1000);
	            
	            // When the threshold moment has already passed, sleepTime is zero or negative and
	            // the lock is taken at once.
	            if (sleepTime > 0 && !stop) {
	            	sleepForMilliSeconds(sleepTime);
	            }
	            
	            hibernateSession = helper.openNewSession(RCSConstants.SYSTEM_USER);
	            boolean isLocked = getHelperFactory().getMaintenanceWindowHelper().acquireRecordablesRecordingsResourceLock(Integer.MAX_VALUE);
	            
	            Calendar currentTime = Calendar.getInstance();
	            try {
		            // Time is checked again after the lock is taken, because taking it may block.
		            // If the lock is missing, the start has passed or stop is set, the EPG flag is
		            // cleared and false is returned.
		            if (isLocked && currentTime.before(startTime) && !stop) {
		            	sleepTime = startTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() - 500;
		            	if (sleepTime > 0) {
		            		// wait until just before the maintanence window starts to update the state to maintenance
		            		sleepForMilliSeconds(sleepTime);
		            	}
		            	
		            	// May still return false when an EPG job is running at this moment; the
		            	// EPG flag is then cleared.
		            	boolean stateChanged = updateRCSStateToMaintenanceInDB(hibernateSession);
		            	if (!stateChanged) {
		            		EpgDataDownloadManager.getInstance().setMaintenaceMode(false);
		            	}
		            	return stateChanged;
		            } else {
		            	EpgDataDownloadManager.getInstance().setMaintenaceMode(false);
		            }
	            } finally {
	            	// The lock is released only when it was taken. The outer finally closes the
	            	// session on every path, including the early returns.
	            	if (isLocked) {
	            		getHelperFactory().getMaintenanceWindowHelper().releaseRecordablesRecordingsResourceLock();
	            	}
	            }

	            return false;
            } else {
            	return false;
            }
        } catch (Throwable t) {
        	logger.fatal("Error while switching to maintenance", t);
        	EpgDataDownloadManager.getInstance().setMaintenaceMode(false);
        	return false;
        } finally {
            helper.closeSession();
        }        
    }

    /**
     * Sets the EPG maintenance flag even when stop cut the wait short.
     */
    private void setEPGDownloadToMaintenance(Calendar startTime) throws InterruptedException {
        // EPG load must complete the configured threshold minutes before start
        int epgThresholdTime = Integer.parseInt(ConfigReader.getConfigProperty("EPG_MAINTENANCE_WINDOW_THRESHOLD_TIME"));
        long sleepTime = startTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() - (epgThresholdTime * 60 * 1000);
        
        if(sleepTime > 0 && !stop) {
            sleepForMilliSeconds(sleepTime);
        }

        // setting this so that new download requests will be ignored
        EpgDataDownloadManager.getInstance().setMaintenaceMode(true);
    }

    /**
     * @param timeout
     */
    private void sleepForMilliSeconds(long timeout) throws InterruptedException {
        try {
        	// Skips the sleep when stop is set or the thread is already interrupted. An interrupt
        	// during the sleep is logged and swallowed, so the caller moves on as if the wait had
        	// passed.
        	if (!this.isInterrupted() && !stop) {
        		Thread.sleep(timeout);
        	}
        } catch (InterruptedException e) {
            logger.error("Thread is interrupted", e);
        }
    }

    
    /**
     * @param hibernateSession
     */
    private boolean updateRCSStateToMaintenanceInDB(Session hibernateSession) {
    	// Reads the setting through the config helper instead of the cache, so the state is
    	// checked again at the moment of the switch.
    	ConfigSetting setting = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getConfigSetting("rcsOperationalState");
    	if (Integer.parseInt(setting.getValue()) == 1) {
	    	boolean stateChanged = true;
	        // Does not switch while an EPG job is running: it raises a critical alarm, leaves the
	        // state at 1 and returns false.
	        if(EpgDataDownloadManager.getInstance().isJobRunning()) {
	            Transaction tx = hibernateSession.beginTransaction();
	            String message = CommonUtils.getMessage("rcs.error.operationalState.epgInProgress");
	            getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
	                    1703,
	                    RCSConstants.SeverityConstant.CRITICAL_SEVERITY.byteValue(), 
	                    message, 
	                    RCSConstants.EventNameKey.SYSTEM);
	            logger.fatal(message);
	            tx.commit();
	            stateChanged = false;
	        } else {
	            Transaction tx = hibernateSession.beginTransaction();
	            setting.setValue(Integer.toString(2));
	            hibernateSession.save(setting);
	            getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("maintenanceWindow.started"), RCSConstants.EventNameKey.SYSTEM);
	            tx.commit();
	        }
	
	        // reload the value
	        setting= RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getConfigSetting("rcsOperationalState");
	        // Puts the re-read setting into the cache map so later cached reads see the new value.
	        ConfigSettingCache.getConfigSettingCache().getSettingMap().put("rcsOperationalState", setting);
	        return stateChanged;
    	} else {
    		// A state other than 1 means no switch was made here; only an existing 2 counts as
    		// success.
    		return (Integer.parseInt(setting.getValue()) == 2);
    	}
    }


    /**
     * Updates the RCS operational state from maintenance to online in DB
     */
    private void updateRCSStateToOnlineInDB() {
        Session hibernateSession = null;
        HibernateHelper helper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        try {
            hibernateSession = helper.openNewSession(RCSConstants.SYSTEM_USER);
            ConfigSetting setting = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getConfigSetting("rcsOperationalState");            
            // Writes only when the DB value is 2, so calling it again after the state is already 1
            // changes nothing.
            if(Integer.parseInt(setting.getValue()) == 2) {
	            Transaction tx = hibernateSession.beginTransaction();
	            setting.setValue(Integer.toString(1));
	            hibernateSession.save(setting);
	            getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("maintenanceWindow.ended"), RCSConstants.EventNameKey.SYSTEM);
	            tx.commit();
	
	            setting= RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getConfigSetting("rcsOperationalState");
	            ConfigSettingCache.getConfigSettingCache().getSettingMap().put("rcsOperationalState", setting);
            }
        } finally {
            // Passes the session to closeSession, unlike the other methods, which call the
            // no-argument form.
            helper.closeSession(hibernateSession);
        }
    }

    /**
     * @return RCSHelperFactory
     */
    private RCSHelperFactory getHelperFactory() {
        return RCSHelperFactory.getHelperFactory();
    }
}
