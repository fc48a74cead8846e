/*
 * Takes recording status reports from RMs in an XML request body and applies them to stored
 * recordings in two passes over the same report objects. The first pass runs under the lock of the
 * shared warning cache. It resolves each report to a recording id through the RM and pool tables,
 * stages temporary values and warning status, and raises SNMP traps when a recording's display
 * status changes. It then stores HA statuses for each recording, writes the status of the RM with
 * the best report, and commits, or rolls back if anything throws. The second pass begins a
 * transaction and writes recording logs and alarm or activity logs for every report. The response
 * is 500 if either pass flags a failure, and 200 otherwise.
 */
package com.sysavio.tstv.rcs.servlet;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RecordingDao;
import com.sysavio.tstv.rcs.dao.RecordingLogDao;
import com.sysavio.tstv.rcs.dao.RmDao;
import com.sysavio.tstv.rcs.dao.RtcPoolDao;
import com.sysavio.tstv.rcs.dto.HARecordingStatus;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.log.SNMPAgentLogger;
import com.sysavio.tstv.rcs.model.Activity;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.model.ErrorCode;
import com.sysavio.tstv.rcs.model.RecordingLog;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.RtcPool;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper.RecordingRequestHelper;
import com.sysavio.tstv.rcsrminterface.model.RCSRMInterfaceConstants;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;
import com.sysavio.tstv.rcsrminterface.model.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatusServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Log logger=LogFactory.getLog(StatusServlet.class);
	 	
	/**
	 * The DAOs are fetched from the factory once, at class load, and every request and thread uses
	 * the same instances.
	 */
	private static RecordingDao recordingDao = RCSDaoFactory.getDaoFactory().getRecordingDao();
	private static RmDao rmDao = RCSDaoFactory.getDaoFactory().getRmDao();
	private static RtcPoolDao rtcPoolDao = RCSDaoFactory.getDaoFactory().getRtcPoolDao();
	/**
	 * This is shared by all requests and threads. Each request stages and clears it while holding
	 * its lock, so entries from concurrent requests do not mix.
	 */
	private static Hashtable<Long, Integer> recWarnCache = new Hashtable<Long, Integer>();
	/**
	 * Only membership is tested with contains, so the order of entries does not matter. These
	 * codes count as a positive trend in HA resolution.
	 */
	private static List<Integer> postiveRecordingStatusCodes = new ArrayList<Integer>();
	/**
	 * These codes are consulted only when no report for a recording carries a positive code.
	 */
	private static List<Integer> negativeRecordingStatusCodes = new ArrayList<Integer>();
	
	
	
	
	public StatusServlet() {
		super();	
	}


	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The positive list holds every code that getRecordingStatus maps to Scheduled, Current,
		// Success, PartialSuccess or Deleted, apart from 0.
		postiveRecordingStatusCodes.add(200);
		postiveRecordingStatusCodes.add(201);
		postiveRecordingStatusCodes.add(202);
		postiveRecordingStatusCodes.add(203);
		postiveRecordingStatusCodes.add(204);
		postiveRecordingStatusCodes.add(206);
		postiveRecordingStatusCodes.add(207);
		postiveRecordingStatusCodes.add(208);
		postiveRecordingStatusCodes.add(209);
		postiveRecordingStatusCodes.add(210);
		postiveRecordingStatusCodes.add(211);
		postiveRecordingStatusCodes.add(212);
		postiveRecordingStatusCodes.add(213);
		postiveRecordingStatusCodes.add(214);
		postiveRecordingStatusCodes.add(215);
		postiveRecordingStatusCodes.add(216);
		postiveRecordingStatusCodes.add(217);
		postiveRecordingStatusCodes.add(218);
		postiveRecordingStatusCodes.add(219);
		postiveRecordingStatusCodes.add(220);
		postiveRecordingStatusCodes.add(221);
		postiveRecordingStatusCodes.add(222);
		postiveRecordingStatusCodes.add(224);
		postiveRecordingStatusCodes.add(300);
		postiveRecordingStatusCodes.add(301);
		
		// The negative list holds 0 plus every code that getRecordingStatus maps to Failed.
		negativeRecordingStatusCodes.add(0);
		negativeRecordingStatusCodes.add(205);
		negativeRecordingStatusCodes.add(223);
		negativeRecordingStatusCodes.add(225);
		negativeRecordingStatusCodes.add(400);
		negativeRecordingStatusCodes.add(401);
		negativeRecordingStatusCodes.add(402);
		negativeRecordingStatusCodes.add(500);
		negativeRecordingStatusCodes.add(501);
		negativeRecordingStatusCodes.add(502);
		negativeRecordingStatusCodes.add(503);
		negativeRecordingStatusCodes.add(504);
		negativeRecordingStatusCodes.add(505);
		negativeRecordingStatusCodes.add(506);
		negativeRecordingStatusCodes.add(507);
		negativeRecordingStatusCodes.add(508);
		negativeRecordingStatusCodes.add(509);
		negativeRecordingStatusCodes.add(510);
		negativeRecordingStatusCodes.add(511);
		negativeRecordingStatusCodes.add(599);
		negativeRecordingStatusCodes.add(600);
		
	}


	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
	
		// These are fresh for each request. They keep the last display status per recording id,
		// and per "recordingId_subComponentId" key, so a trap fires only when that status changes
		// within this batch.
		Hashtable<Long, Integer> recCache = new Hashtable<Long, Integer>();
        Hashtable<String, Integer> subComponentRecCache = new Hashtable<String, Integer>();
		
		BufferedReader reader=req.getReader();
		RecordingRequestHelper helper=RecordingRequestHelper.getInstance();
		RecordingRequest recReq=null;
		try {
			// A body that cannot be unmarshalled gets 400 and returns before any database work.
			recReq=helper.unMarshallRequest(reader);
		} catch (Exception e) {
			logger.error("Failed while unmarshalling",e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		List<RecordingInstance> recs = recReq.getRecordingInstances();
		long poolId = -1;
		Map<Long, String> recordingAssetMap = new HashMap<Long, String>();
		if (recs == null || recs.size() == 0) {
			resp.setHeader("content-type", "text/xml");
			resp.setStatus(HttpServletResponse.SC_OK);
		} else {
			// The pool id is taken from the first report only. It is later used to store HA
			// statuses and to clear temporary values for the whole batch.
			Status status = (Status) recs.get(0);
			if (status != null)
				poolId = status.getPoolId();	
		}
        
        boolean failure = false;
        // Holding this lock serializes the whole first pass across concurrent requests.
        // processAndCache fills recWarnCache, and the finally block empties it.
        synchronized (recWarnCache) {
        try {
        	
            for (RecordingInstance rec : recs) {
                Status status = (Status) rec;
                long recId;
                try {
                    // If the lookup throws, this report is skipped here. The second pass runs
                    // process on it, which records an alarm log for the same failure.
                    recId = getRecordingId(status);
                } catch (Exception ex) {
                    logger.error("Failed to get the Recording Rtc Pool Map object for the given AssetId : " + rec.getAssetId()
                            + " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId(), ex);
                    continue;
                }
                // Ids of zero or below mean no recording matches the asset and pool. Keying the
                // map by id merges repeated reports for one recording, so HA resolution runs once
                // per recording.
                if(recId > 0){
                
                	recordingAssetMap.put(recId, status.getAssetId());
                    int result = processAndCache(rec, recCache, subComponentRecCache);
                    
                    // 101 is the failure marker from processAndCache. The loop still handles the
                    // remaining reports, but the commit below is skipped.
                    if (result == 101) {
                        failure = true;
                    }
                }
            }
            if (!failure) {
            	long theRMWhichReportedBestRecStatus = -1;
            	int existingRecStatus = -1;
            	Map<Long, HARecordingStatus> haRecStatuses = null;
            	// Each recording is resolved from every RM's stored HA status, not just from the
            	// reports in this request.
            	for(Long recordingId: recordingAssetMap.keySet()) {
            		recordingDao.addHARecordingStatus(recordingId,poolId);  //add the new HA status values to the database.
            		haRecStatuses = recordingDao.getHARecordingStatuses(recordingId);             // retrieve Map<RmId,HARecordingStatus> for the recording of interest.
            		
                	// This returns -1 when none of the stored HA statuses carries a positive or
                	// negative code, which blocks the update below.
                	theRMWhichReportedBestRecStatus = getBestHARecordingStatus(haRecStatuses.values()); 
                	existingRecStatus = recordingDao.getRecordingStatusByRecodingId(recordingId); // retrieve the last recording status successfully committed.
                	
                	// Update the recording HA status only if the existing status is not an ending state
                	// and an RM reporting the best status was found.
                	if  (!(RCSRMInterfaceConstants.isEndingState(existingRecStatus)) && (theRMWhichReportedBestRecStatus != -1) ) {
                			// The HA status written is the best RM's entry from the map fetched
                			// above. It stays usable even if getBestHARecordingStatus has just
                			// cleared the stored HA values.
                			if ((haRecStatuses.containsKey(theRMWhichReportedBestRecStatus)) && (haRecStatuses.get(theRMWhichReportedBestRecStatus) != null)) {
                				recordingDao.updateHARecordingStatus(haRecStatuses.get(theRMWhichReportedBestRecStatus));
                    		} 
                	}
                	
                		// Both values are assigned again at the start of the next iteration, so
                		// these resets only keep stale values from being read after the loop.
                		existingRecStatus = -1;
                	theRMWhichReportedBestRecStatus = -1;
            		
            	}
            	
                // There is one commit for the whole batch, so the staged values and HA updates of
                // all recordings persist together or not at all.
                RCSHelperFactory.getHelperFactory().getHibernateHelper().commit();
            }
            
        } catch (Exception ex) {
            // Any exception in the first pass marks the request as failed and rolls back. A
            // failure during rollback is only logged.
            logger.error(ex);
            failure = true;
            try {
                RCSHelperFactory.getHelperFactory().getHibernateHelper().rollback();
            } catch (Exception e) {
                logger.error("Error while rolling back the status servlet updates", e);
            }
        } finally {
            try {
                // This runs on success and on failure alike. Clearing recWarnCache means the next
                // request reads warning statuses from the database again.
                recordingDao.clearTempRecValues(poolId);
                if (recCache != null) {
                    recCache.clear();
                }
                if (recWarnCache != null) {
                    recWarnCache.clear();
                }
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
        }
		
        // A failed first pass answers 500 and skips the second pass entirely, so no recording,
        // alarm or activity logs are written.
        if (failure) {
			resp.setHeader("content-type", "text/xml");
	        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
		// Store recording logs and raise alarm / activity logs; recordings whose id cannot be found
		// are logged as alarm activity logs.
		
		RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession().beginTransaction();
		// The second pass walks every report again, including those whose recording could not be
		// resolved.
		for (RecordingInstance rec : recs) {
            int result = process(rec, resp);
            if(result == 101)
            	failure = true;
        }
		resp.setHeader("content-type", "text/xml");
        
        if(failure){
	        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        
        }
        else {
        	resp.setStatus(HttpServletResponse.SC_OK);
        	
        }
	}
	
	

	/**
	 * Returns 100 unless saving the recording log throws, in which case it returns 101. A failed
	 * recording lookup is recorded as an alarm and still returns 100.
	 */
	private int process(RecordingInstance rec, HttpServletResponse resp) {
		int returnStatus = 100;
		Status status = (Status) rec;
		long recordingIdFound = 0;
		try {
			 recordingIdFound = getRecordingId(status);
		} catch (Exception ex) {
			logger.error("Failed to get the Recording Rtc Pool Map object for the given AssetId : " + rec.getAssetId()
					+ " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId() ,ex);
			
			try {
				// The exception text is put in front of the reported description, so the alarm
				// explains why no recording was found.
				String errorDescription = ex.getLocalizedMessage() + " " + status.getErrorDescription(); 
				status.setErrorDescription(errorDescription);
				storeAlarmLog(status);
			} catch (Exception ex1) {
					logger.error("Failed to insert Alarm Activity Log for non-existent recording with AssetId : " + rec.getAssetId()
					+ " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId(), ex1);
			}
						
			return returnStatus;
		}
		try {
			// A report that resolves to no recording gets no recording log, but its alarm or
			// activity log is still considered below.
			if(recordingIdFound > 0){
				storeRecordingLog(status, recordingIdFound);
			}
		} catch (Exception ex) {
			logger.error("Failed to update recording status for recording with AssetId : " + rec.getAssetId()
					+ " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId(), ex);
			returnStatus = 101;
			try {
				String errorDescription = "Failed to update recording status for recording with AssetId : " + rec.getAssetId()
						+ " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId() + " Reason is: " + ex.getLocalizedMessage() + " " + status.getErrorDescription(); 
				status.setErrorDescription(errorDescription);
				storeAlarmLog(status);
			} catch (Exception ex1) {
					logger.error("Failed to insert Alarm Activity Log for Update Recording Status failure with AssetId : " + rec.getAssetId()
					+ " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId(), ex1);
			}
			
		}
		
		//Raise Activity / Alarm Log unless the raise flag says not to. For an RTC sub component,
		//the sub component status is checked as well.
		
		try {
			// A raise-event value of 2 suppresses both the sub component log and the main status
			// log for this report.
			if(2 != status.getRaiseEvent()){
				String subComponentType = status.getSubComponentType();
				int subComponentStatus = status.getSubComponentStatus();
				
				// An RTC sub component with a non-zero status gets its own alarm or activity log
				// before the one for the main status.
				if(null != status.getSubComponentId() 
						&& subComponentStatus != 0
						&& null != subComponentType
						&& "RTC".equals(subComponentType)
						&& 2 != status.getRaiseEvent())
				{								
					raiseAlarmActivityLog(subComponentStatus, status);
				}
				// The first pass called setStatus on these same objects. This code can therefore
				// be the status kept from the database rather than the one the RM reported.
				raiseAlarmActivityLog(status.getStatus(), status);
			}
		}catch (Exception ex) {
				logger.error("Failed to insert Alarm Activity Log for recording with AssetId : " + rec.getAssetId()
				+ " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId(), ex);
		}
		return returnStatus;
	}
	 
	
	/**
	 * The alarm group is exactly the negative list minus 599. Codes 203, 204, 208, 211, 221 and
	 * 301 give an activity log, and any other code logs nothing.
	 */
	private void raiseAlarmActivityLog(int statusCode, Status status) throws Exception {
		switch(statusCode){
		case 0:
		case 205:
		case 223:
		case 225:
		case 400:
		case 401:
		case 402:
		case 500:
		case 501:
		case 502:
		case 503:
		case 504:
		case 505:
		case 506:
		case 507:
		case 508:
		case 509:
		case 510:
		case 511:
		case 600:
			// storeAlarmLog looks up the error code from status.getStatus(), not from statusCode.
			// An alarm raised for a sub component therefore carries the main status's ErrorCode.
			storeAlarmLog(status);
			break;
		
		case 203:
		case 204:
		case 208:
		case 211:
		case 221:
		case 301:
			storeActivityLog(status);
			break;
		default:
			break;	
		}
	}

	/**
	 * Returns 101 only when an exception happens after the recording id is known, for example on
	 * an unmapped status code. Lookup failures and missing recordings return 100.
	 */
	private int processAndCache(RecordingInstance rec, Hashtable<Long, Integer> recCache, Hashtable<String, Integer> subComponentRecCache) {
        int returnStatus = 100;
	    Status status = (Status) rec;
	    long recordingIdFound = 0;
	    try {
	         recordingIdFound = getRecordingId(status);
	    } catch (Exception ex) {
	        logger.error("Failed to get the Recording Rtc Pool Map object for the given AssetId : " + rec.getAssetId()
	                + " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId() ,ex);
	        return returnStatus;
	    }
	    try {
	        if(recordingIdFound > 0){
	            // The first report for a recording in this request loads its warning status from
	            // the database. Later reports for the same recording reuse the cached value.
	            if (recWarnCache.get(recordingIdFound) == null) {
	                int warnStatus = recordingDao.getRecordingWarningStatus(recordingIdFound);
	                recWarnCache.put(recordingIdFound, warnStatus);
	            }
	            int currWarnStatus = status.getWarning();
	            // Only warnings 1 and 2 overwrite the cached value. For example, if the database
	            // holds 0 and one report says 2 while the next says 0, the cache keeps 2.
	            if (currWarnStatus == 1 || currWarnStatus == 2) {
	                recWarnCache.put(recordingIdFound, currWarnStatus);
	            }
	            storeToRecRTCCache(status, recordingIdFound, recCache, subComponentRecCache);
	        }
	        
	    } catch (Exception ex) {
	        logger.error("Failed to update recording status for recording with AssetId : " + rec.getAssetId()
	                + " PoolId : " + rec.getPoolId() + " RmId : " + rec.getRmId(), ex);
	        returnStatus = 101;
	    }
	    return returnStatus;
	}
	
	/**
	 * The alarm's component is the RM id as text and its severity is Major. Its error code row is
	 * found by the report's main status code.
	 */
	private void storeAlarmLog(Status status) throws Exception {
		try { 
			ErrorCode errorCode = (ErrorCode)RCSDaoFactory.getDaoFactory().getErrorCodeDao().getOne(ErrorCode.class, status.getStatus());
			AlarmActivityLog alarm = new Alarm();
			alarm.setComponent("" + status.getRmId());
			alarm.setDescription(status.getErrorDescription());
			alarm.setErrorCode(errorCode);
			alarm.setSeverity(RCSConstants.AlarmSeverity.Major.getCode());
			alarm.setEventName(RCSConstants.EventNameKey.RECORDINGS);
			RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao().save(alarm);
		} catch (Exception ex) {
			throw ex;
		}
		
	}	
	
	/**
	 * An activity log has no error code and is saved with Information severity.
	 */
	private void storeActivityLog(Status status) throws Exception {
		try { 
		    AlarmActivityLog alarm = new Activity();
		    alarm.setComponent("" + status.getRmId());
			alarm.setDescription(status.getErrorDescription());
			alarm.setSeverity(RCSConstants.AlarmSeverity.Information.getCode());
			alarm.setEventName(RCSConstants.EventNameKey.RECORDINGS);
		    RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao().save(alarm);
		} catch (Exception ex) {
			throw ex;
		}
		
	}	
	/**
	 * Starts from the reported pool id. If the RM has a parent with a positive id, the pool is
	 * replaced by the RTC pool of that parent RM.
	 */
	private long getRmPoolId(Status status){
		long poolId = status.getPoolId();
		Rm rm = rmDao.findById(status.getRmId());
		
		if(rm.getParentRm() != null && rm.getParentRm().getRmId() > 0){
			RtcPool rtcPool = rtcPoolDao.getRtcPoolByRmId(rm.getParentRm().getRmId());
			poolId = rtcPool.getPoolId();
		}
		return poolId;
	}
	
	/**
	 * A missing mapping is not thrown: it is logged at info level and the non-positive id is
	 * returned, so every caller checks for an id greater than 0.
	 */
	private long getRecordingId(Status status) throws Exception{
	    try {
	    	long poolId = getRmPoolId(status);
	    	long recordingId = recordingDao.getRecordingId(status.getAssetId(), poolId);
	    	if(recordingId <= 0){
	    		logger.info(ConfigReader.getResourceProperty("recording.invalid.asset.pool.map") + status.getRmId() +", pool Id:" + poolId +  ", asset Id:" + status.getAssetId());    
		    }
	    	return recordingId;
	    }
	    catch (Exception ex) {
	        throw ex;
	    }
	}

	/**
	 * The create date and the update date are both set to the report's last status update time.
	 */
	private void storeRecordingLog(Status status, long recordingId) throws Exception  {
		try {
			RecordingLogDao recordingLogDao = RCSDaoFactory.getDaoFactory().getRecordingLogDao();							
			RecordingLog log =  new RecordingLog();
			
			log.setRecordingId(recordingId);
			log.setLogMessage(status.getErrorDescription());
			log.setSubComponentId(status.getSubComponentId());
			log.setSubComponentType(status.getSubComponentType());
			log.setSubComponentStatus(status.getSubComponentStatus());
			log.setCreateDate(status.getLastStatusUpdate());
			log.setUpdateDate(status.getLastStatusUpdate());

			recordingLogDao.save(log);
		}
		catch (Exception ex) {
			 throw ex;
		}
	}
	
	/**
	 * Decides which status to keep for the recording, writes that status back into the report,
	 * stages it, and checks whether a trap is due.
	 */
	private void storeToRecRTCCache(Status status, long recordingId, Hashtable<Long, Integer> recCache, Hashtable<String, Integer> subComponentRecCache)  throws Exception {
	    try {
	    	long poolId = getRmPoolId(status);
	        int recStatusCode = recordingDao.getRecordingStatus(status.getAssetId(), poolId);
	        
	        // An ending status in DB is kept unless the new status is the deleted status;
	        // a deleted status in DB is replaced by the new status.
	        int[] endingStates = RCSRMInterfaceConstants.getEndingStates();
	        // binarySearch returns a non-negative index only when the code is present, and its
	        // result is defined only when the array is sorted.
	        int idx = Arrays.binarySearch(endingStates, recStatusCode);
	        // Suppose the database holds an ending code X and the RM reports 210: X is kept,
	        // unless X is 300, in which case 210 replaces it. A new 300 always replaces the stored
	        // code, and a non-ending stored code is always replaced.
	        if(idx >= 0 && status.getStatus() != 300) {
	            if(recStatusCode == 300) 
	                recStatusCode = status.getStatus();
	        }
	        else {
	            recStatusCode = status.getStatus();
	        }
	        
	        // This overwrites the reported status on the shared object. Traps here and the alarm
	        // logs in the second pass both see the resolved code.
	        status.setStatus(recStatusCode);
	        // An unmapped code throws RCSException here. processAndCache then returns 101, and the
	        // whole batch is left uncommitted.
	        int displayStatus = getRecordingStatus(recStatusCode);
            
	        addToTempRecCache(recordingId, status, displayStatus);
	        updateRecordingStatusCacheIfChanged(recordingId, status, recCache, subComponentRecCache);
	    }
	    catch (Exception ex) {
	        throw ex;
	    }
	}

	private void addToTempRecCache(long recordingId, Status status, int displayStatus) throws RCSException {
	    // processAndCache fills the warning entry for this id before calling storeToRecRTCCache,
	    // so the lookup finds a value.
	    recordingDao.addTempRecValue(recordingId, status, displayStatus, recWarnCache.get(recordingId));
	}
	
	/**
	 * Changes are detected on display status, not on the raw code. For example, a first report of
	 * 210 gives Current, which differs from -1, so a trap is checked. A second report of 212 is
	 * also Current, so it is ignored.
	 */
	private void updateRecordingStatusCacheIfChanged(long recordingId, Status status, Hashtable<Long, Integer> recCache, 
	                                                 Hashtable<String, Integer> subComponentRecCache) throws RCSException {
	    boolean statusChanged = false;
	    int currentStatus = -1;
	    Integer currentStatusObj = recCache.get(recordingId);
	    if (currentStatusObj != null)
	        currentStatus = currentStatusObj.intValue();
	    int newStatus = getRecordingStatus(status.getStatus());
	    if (newStatus != currentStatus) {
	        currentStatus = newStatus;
	        statusChanged = true;
	    }
	    if (currentStatus != -1 && statusChanged) {
	        recCache.put(recordingId, currentStatus);
	        
	        // A raise-trap value of 2 suppresses the trap but not the cache update above it.
	        if(2 != status.getRaiseTrap()) 
	    		raiseTrapIfApplicable(status.getStatus(), status);
	    }
	    
	    boolean subCompStatusChanged = false;
	    int currentSubCompStatus = -1;
	    if (status.getSubComponentId() != null) {
	        // The cache key joins the recording id and the sub component id with an underscore,
	        // for example "42_7".
	        Integer currentSubComponetStatusObj = subComponentRecCache.get(Long.toString(recordingId) + "_" + status.getSubComponentId().toString());
	        if (currentSubComponetStatusObj != null)
	            currentSubCompStatus = currentSubComponetStatusObj.intValue();
	        // A sub component status of 0 maps to Deleted. A code outside getRecordingStatus's
	        // cases throws and fails the batch.
	        int newSubCompStatus = getRecordingStatus(status.getSubComponentStatus());
	        if (newSubCompStatus != currentSubCompStatus) {
	            currentSubCompStatus = newSubCompStatus;
	            subCompStatusChanged = true;
	        }
	        if (currentSubCompStatus != -1 && subCompStatusChanged) {
	            subComponentRecCache.put(Long.toString(recordingId) + "_" + status.getSubComponentId().toString(), currentSubCompStatus);
	            
	            if(2 != status.getRaiseTrap()){
	            	String subComponentType = status.getSubComponentType();
	            	int subComponentStatus = status.getSubComponentStatus();
					
					// Only a non-zero RTC sub component status can raise a trap of its own.
					if(null != status.getSubComponentId() 
							&& subComponentStatus != 0
							&& null != subComponentType
							&& "RTC".equals(subComponentType)){
						raiseTrapIfApplicable(subComponentStatus, status);
					}
				}
	        }
	    }
	    
	}

	
	
	/**
	 * Only codes that getTrapId maps produce a trap. The error code is still looked up from
	 * statusObj.getStatus(), so a sub component trap shows the main status's description.
	 */
	private void raiseTrapIfApplicable(int status, Status statusObj) {
		String trapId = getTrapId(status);
		if (trapId != null) {
			ErrorCode errorCode = (ErrorCode)RCSDaoFactory.getDaoFactory().getErrorCodeDao().getOne(ErrorCode.class, statusObj.getStatus());
			String errorDesc =  null;
					
			
			if(errorCode != null){
				errorDesc = CommonUtils.getMessage(errorCode.getDescription());
			}
			else {
				// A missing ErrorCode row gives an empty description instead of stopping the trap.
				errorDesc = "";
			}
			
			
			String msgPrepend = "";
			// append the subcomponent id if applicable
			if(null != statusObj.getSubComponentId() && "RTC".equals(statusObj.getSubComponentType()))
			{
				// The prefix names the RM, pool and asset, and adds the RTC id when the report is
				// about an RTC sub component.
				msgPrepend = "[Rm Id:" + statusObj.getRmId() + ", Pool Id:" + statusObj.getPoolId() +
						", Asset Id:" +  statusObj.getAssetId() + ", RTC Id: " +  statusObj.getSubComponentId() + "] ";
			}
			else
			{
				msgPrepend = "[Rm Id:" + statusObj.getRmId() + ", Pool Id:" + statusObj.getPoolId() +
						", Asset Id:" +  statusObj.getAssetId() + "] ";
			}
			
			// The trap carries the code passed in, which may be the sub component code, while the
			// text carries the report's own description.
			SNMPAgentLogger.getInstance().logTrap(trapId, status, errorDesc, msgPrepend + statusObj.getErrorDescription());
		}
	}

	/**
	 * Returns null for 0, 509, 599 and every positive code, so those never raise a trap.
	 */
	private String getTrapId(int statusCode) {
		switch (statusCode) {
		case 223:
		case 225:
		case 506: return SNMPAgentLogger.CAPTURE_FAILED;
		case 400: 
		case 401: 
		case 402: 
		case 500:
		case 508:
		case 510: return SNMPAgentLogger.RECORDING_FAILED;
		case 501:
		case 503:
		case 504: return SNMPAgentLogger.SCHEDULE_RECORDING_FAILED;
		case 205:
		case 505: return SNMPAgentLogger.RTC_CAPTURE_FAILED;
		case 502: 
		case 507:
		case 511: return SNMPAgentLogger.PROVISION_FAILED;
		case 600: return SNMPAgentLogger.RECORDING_TIMED_OUT;
		default: return null;
		}
	}
	
    /**
     * Maps a raw RM or RTC code to the display status stored for a recording. Any code not listed
     * here throws RCSException.
     */
    private int getRecordingStatus(int recordingRtcStatusCode) throws RCSException {
        switch (recordingRtcStatusCode) {
        case 200:
        case 201:
        case 206: return RCSConstants.RecordingStatus.Scheduled.getIntValue();
        case 202:
        case 203:
        case 207:
        case 208:
        case 209:
        case 210:
        case 212:
        case 214:
        case 215:
        case 216:
        case 217:
        case 218:
        case 219:
        case 220:
        case 221:
        case 222:
        case 224: return RCSConstants.RecordingStatus.Current.getIntValue();
        case 204:
        case 211:
        case 301: return RCSConstants.RecordingStatus.Success.getIntValue();
        case 205:
        case 223:
        case 225:
        case 400:
        case 401:
        case 402:
        case 500:
        case 501:
        case 502:
        case 503:
        case 504:
        case 505:
        case 506:
        case 507:
        case 508:
        case 509:
        case 510:
        case 511:
        case 599:
        case 600: return RCSConstants.RecordingStatus.Failed.getIntValue();
        case 213: return RCSConstants.RecordingStatus.PartialSuccess.getIntValue();
        case 0:
        case 300: return RCSConstants.RecordingStatus.Deleted.getIntValue();
        default : throw new RCSException(ConfigReader.getResourceProperty("invalid.recording.rtc.pool.statusCode"));
        }
    }
	
	
	
	
	
	/**
	 * Returns 1 for codes 205, 220 and 222, and 0 for any other code.
	 */
	private int getWarningStatus(int recordingRtcStatusCode) throws RCSException {
		switch (recordingRtcStatusCode) {
		case 205:
		case 220:
		case 222: return 1;
		default : return 0;
		
	}
	}
	
	
	/**
	 * 
	 * @param haRecStatuses
	 * @return long theRMWhichReportedTheBestRecordingStatus
	 * @throws RCSException
	 * 
	 * applies the HA resolution rules on a collection of recording status reported by all available RMs in order to determine the best status to report. 
	 * returns the RmId of the RM which reported the best Recording Status.
	 */
	
	private long getBestHARecordingStatus(Collection<HARecordingStatus> haRecStatuses) throws RCSException {
		try {
		
			// -1 is the result when no status carries a listed code. It also serves as the
			// starting best code, so the first match always wins.
			long theRMWhichReportedBestRecStatus = -1;
			boolean isThereAtleastOnePositiveTrend = false;
			boolean isThePositveTrendStatusCodeInEndState = false;
			boolean isAllNegatveTrendStatusCodesAreInEndStates = false;
			long recordingId = -1;
			int currentBestStatusCode = -1;
			
			for (HARecordingStatus haRecStatus : haRecStatuses) {
				// The highest positive code wins, and ">=" lets a later entry with an equal code
				// take over. For example, RM 1 reporting 210 and RM 2 reporting 204 gives RM 1.
				// The end-state flag follows whichever code is currently best.
				if ((postiveRecordingStatusCodes.contains(haRecStatus.getStatusCode())) && (haRecStatus.getStatusCode() >= currentBestStatusCode)) {
					currentBestStatusCode = haRecStatus.getStatusCode();
					theRMWhichReportedBestRecStatus = haRecStatus.getRmId();
					isThereAtleastOnePositiveTrend = true;
					recordingId = haRecStatus.getRecordingId();
					isThePositveTrendStatusCodeInEndState = RCSRMInterfaceConstants.isEndingState(currentBestStatusCode);
				}
			}
			
			if (isThereAtleastOnePositiveTrend) {
				// When the best positive code is an ending state, the stored HA values are cleared
				// before the RM id is returned.
				if(isThePositveTrendStatusCodeInEndState)
					clearHARMRecStatusValues(recordingId);
				
				return theRMWhichReportedBestRecStatus;
			}	
			
			// The second loop is reached only when no positive code was found, so
			// currentBestStatusCode is still -1. For example, RM 1 reporting 500 and RM 2
			// reporting 600 gives RM 2.
			for (HARecordingStatus haRecStatus : haRecStatuses) {
				if ((negativeRecordingStatusCodes.contains(haRecStatus.getStatusCode()))  && (haRecStatus.getStatusCode() >= currentBestStatusCode)) {
					currentBestStatusCode = haRecStatus.getStatusCode();
					theRMWhichReportedBestRecStatus = haRecStatus.getRmId();
					recordingId = haRecStatus.getRecordingId();
					
					if (RCSRMInterfaceConstants.isEndingState(currentBestStatusCode) ){
						// Despite its name, this flag reflects only the code that is best so far,
						// so after the loop it tells whether the final best code is an ending
						// state.
						isAllNegatveTrendStatusCodesAreInEndStates = true;
					}
					else{
						isAllNegatveTrendStatusCodesAreInEndStates = false;
					}	
				}	
			}
			
			if (isAllNegatveTrendStatusCodesAreInEndStates) {
				clearHARMRecStatusValues(recordingId);
				
			}
			return theRMWhichReportedBestRecStatus;
		} 
		catch (RuntimeException rtEx) {
			// Runtime exceptions are wrapped in RCSException, so the first pass's catch marks
			// failure and rolls back.
			throw new RCSException (rtEx);
		}
	}			
	
	
	/**
	 * 
	 * @param recordingId
	 * @throws RCSException
	 * 
	 * clears the HA RM recording status values of the given recording.
	 */
	private void clearHARMRecStatusValues(long recordingId) throws RCSException {
		// This removes the stored HA values for every RM of this recording in one DAO call.
		recordingDao.clearHARMRecStatusValues(recordingId);
	}
			
			
}
