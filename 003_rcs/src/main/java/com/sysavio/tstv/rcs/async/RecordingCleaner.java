package com.sysavio.tstv.rcs.async;

import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.util.AbstractTimerThread;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcsrminterface.model.RCSRMInterfaceConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

/**
 * @FunctionalDesc
 * This class extends AbstractTimerThread.
 * timeout() method in this class is triggered regularly. It checks all the recordings which are not in any ending state
 * and whose adjusted end time has passed by more than the cleaner threshold. Set the status to failed and insert a recording log.
 */
public class RecordingCleaner extends AbstractTimerThread {

    private static final Log LOG = LogFactory.getLog(RecordingCleaner.class);
    private static final String TIMEOUT_PROPERTY = "RECORDING_TIMEOUT_INTERVAL";
    private static final int DEFAULT_TIMEOUT_VALUE = 5;
    private static final String RECORDING_CLEANER_USER = "RecordingCleaner"; 
    
    
    /**
     * Constructor
     */
    public RecordingCleaner () {
        // Interval in minutes; empty, non-numeric or non-positive values fall back to 5. Example:
        // "10" gives 600000 ms.
        String timeoutProperty = ConfigReader.getConfigProperty(TIMEOUT_PROPERTY);
        int timeout = DEFAULT_TIMEOUT_VALUE;
        if (StringUtils.isNotEmpty(timeoutProperty)) {
            try { 
                int timeoutValue = Integer.parseInt(timeoutProperty);
                if (timeoutValue > 0) {
                    timeout = timeoutValue;
                }
            } catch (NumberFormatException e) {
                LOG.warn("Invalid value for recording timeout interval. Expected number value. Assigning to default value of 5 minutes.");
            }
        }
        super.setTimeout(timeout * 60 * 1000);
    }

    /**
     * Checks whether any recording falls under this category and updates the status to failed.
     */
    @Override
    public void timeout() {
    	if (Cluster.isRcsMaster()) {
	        Session session = null;
	        try {
	        	session = getNewSession(RECORDING_CLEANER_USER);
	            if (isRCSOnline(session)) {
	                Transaction tx = session.beginTransaction();
	                // The log insert and the status update share this transaction; a failure in
	                // either is rolled back.
	                timeoutRecording(session, tx);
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
    	}
    }
    
    /**
     * @param session
     * @param tx
     * @FunctionalDesc
     * Reads the RECORDING_CLEANER_THRESHOLD value and collects the Recordings whose adjusted end time plus the threshold minutes
     * has already passed. Inserts a Recording Log for each of them and changes their status to Failed in Recording table.
     */
    private void timeoutRecording (final Session session, final Transaction tx) {
    	String cleanerThresholdValue = ConfigSettingCache.getConfigSettingCache().getValue("RECORDING_CLEANER_THRESHOLD");
    	// A missing or non-numeric setting keeps 120 minutes. Example: at 10:00 with 120 the
    	// cutoff is 08:00, so recordings whose adjusted end is before 08:00 and that are not in an
    	// ending state are timed out.
    	int cleanerThreshold = 120; // Defaulting to 2 hours if cleaner threshold property is not configured
    	try {
    		cleanerThreshold = Integer.parseInt(cleanerThresholdValue);
    	} catch (NumberFormatException ex) {
    		// safely ignore;
    	}
    	
    	Calendar cleanerThresholdTime = Calendar.getInstance();
    	cleanerThresholdTime.add(Calendar.MINUTE, -cleanerThreshold);
    	// Insert the recording log entries before the matching recordings are updated
        insertTimeoutLog(session,cleanerThresholdTime);
    	
        // Both statements use the same cutoff and ending-state filter. If the update ran first,
        // rows whose new status code is an ending state would no longer match the insert.
        timeoutExpiredRecording(session,cleanerThresholdTime);
    }
    
    private void insertTimeoutLog (final Session session, final Calendar cleanerThresholdTime) {
    	session.doWork(new Work() {
    		public void execute(Connection conn) throws SQLException {
    			StringBuilder queryBuilder = new StringBuilder();
    			// The message text is placed inside a quoted SQL literal, so it must contain no
    			// single quote. The 'mm-dd-yyyy hh24:mi:ss' pattern must match the output of
    			// formatCalendarDateTime.
    			queryBuilder.append("INSERT INTO RECORDING_LOG (RECORDING_LOG_ID, RECORDING_ID, LOG_MESSAGE, CREATED_BY, CREATE_DATE,UPDATED_BY, UPDATE_DATE ) ")
    			.append("SELECT nextval('RECORDING_LOG_SEQ'), REC.RECORDING_ID, '")
    			.append(CommonUtils.getMessage("message.recordingTimedOut")).append("', '")
    			.append(RECORDING_CLEANER_USER).append("', to_timestamp('")
    			.append(CommonUtils.formatCalendarDateTime(Calendar.getInstance())).append("' , 'mm-dd-yyyy hh24:mi:ss'), '")
    			.append(RECORDING_CLEANER_USER).append("', to_timestamp('").append(CommonUtils.formatCalendarDateTime(Calendar.getInstance()))
    			.append("' , 'mm-dd-yyyy hh24:mi:ss') FROM RECORDING REC WHERE  REC.STATUS_CODE NOT IN (");
    			// The ending-state list must be non-empty; an empty one would leave an invalid NOT
    			// IN ().
    			int[] endingStateArray = RCSRMInterfaceConstants.getEndingStates();
    			for (int index=0; index < endingStateArray.length; index++) {
    				int endingState = endingStateArray[index];
    				if (index != 0) {
    					queryBuilder.append(",");
    				}
    				queryBuilder.append(endingState);
    			}

    			queryBuilder.append(") AND ")
    			.append(" REC.ADJUSTED_END_TIME < ")
    			.append("  TO_TIMESTAMP('").append(CommonUtils.formatCalendarDateTime(cleanerThresholdTime)).append("', 'mm-dd-yyyy hh24:mi:ss') ")					
    			;
    			PreparedStatement pstmt = null;
    			try {
    				pstmt = conn.prepareStatement(queryBuilder.toString());
    				pstmt.executeUpdate();
    			} catch (SQLException sqlEx) {
    				LOG.fatal("Error while inserting recording log", sqlEx);
    				// Rethrown so doWork fails and timeout() rolls back the transaction.
    				throw sqlEx;
    			} finally {
    				DBUtils.close(pstmt);
    			}
    		}
    	});
    }
    
    private void timeoutExpiredRecording(Session session, Calendar cleanerThresholdTime) {
		StringBuilder queryBuilder = new StringBuilder();
		// HQL, so entity and property names are used here, not the table and column names of the
		// log insert.
		queryBuilder.append("update Recording set statusCode = ")
	    .append(600).append(", status = ")
	    .append(RCSConstants.RecordingStatus.Failed.getIntValue())
	    .append(" where adjustedEndTime < ");
		queryBuilder.append("  to_timestamp('").append(CommonUtils.formatCalendarDateTime(cleanerThresholdTime))
	    .append("', 'mm-dd-yyyy hh24:mi:ss') ");
		queryBuilder.append("and statusCode not in (");					
		int[] endingStateArray = RCSRMInterfaceConstants.getEndingStates();
		for (int index=0; index < endingStateArray.length; index++) {
			int endingState = endingStateArray[index];
			if (index != 0) {
				queryBuilder.append(",");
			}
			queryBuilder.append(endingState);
		}
		queryBuilder.append(")");
		Query recordingTimeoutQuery = session.createQuery(queryBuilder.toString());
		recordingTimeoutQuery.executeUpdate();
    }
}
