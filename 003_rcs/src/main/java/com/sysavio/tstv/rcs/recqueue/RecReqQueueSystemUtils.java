/*
 * Static helpers for the recording request queue, backed by plain JDBC on a lazily created
 * connection pool and by HTTP posts to recording managers. sendRecordingRequest posts an XML
 * request to an RM URL, retries once on a plain failure, and hands back a response instance whose
 * code tells success, HTTP failure or local failure. The reset methods set RECORDING_QUEUE rows
 * back to the initial state, either by id or by RM id. Methods that open their own connection
 * close it. Methods that take a Connection leave closing to the caller, and some also leave the
 * commit to the caller.
 */
package com.sysavio.tstv.rcs.recqueue;

import com.sysavio.tstv.rcs.model.RecordingQueue;
import com.sysavio.tstv.rcs.util.ConnectionPool;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper.RecordingRequestHelper;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponse;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponseInstance;
import com.sysavio.tstv.rcsrminterface.model.util.TSTVSSLSocketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecReqQueueSystemUtils {

	public static final Log log = LogFactory.getLog(RecReqQueueSystemUtils.class);
	
	/**
	 * Shared pattern that is only ever cloned, because SimpleDateFormat keeps mutable state and
	 * setTimeZone on the shared instance would change it for every caller.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ss");
	    
	private static ConnectionPool CONNECTION_POOL ;
	
	public static String getADIFormatDateTime(Date sourceDateTime, String destTZ) {
  		// A null zone name falls back to UTC, so the same instant prints differently depending on
  		// destTZ.
  		SimpleDateFormat sdf = (SimpleDateFormat) dateTimeFormat.clone(); 
  		if(destTZ != null){
  			sdf.setTimeZone(TimeZone.getTimeZone(destTZ));
  		}else{
  			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
  		}
  		return sdf.format(sourceDateTime);
  	}
	
	/**
	 * Codes below 1000 other than 200, such as 503 or the 500 set for local exceptions, get one
	 * more attempt. A 200 or any code of 1000 and up is returned straight after the first call.
	 */
	public static RecordingResponseInstance sendRecordingRequest(String message,
			RecordingQueue rec) {
		int statusCode;
		RecordingResponseInstance response = sendRecordingRequestInternal(
				message, rec);
		statusCode = response.getCode();

		// Retry once if the request failed; codes >= 1000 are our own
		// recording request error codes and are not retried
		if (statusCode != 200 && statusCode < 1000) {
			response = sendRecordingRequestInternal(message, rec);
			statusCode = response.getCode();

			// check if we sent the recording request successfully or not
			if (statusCode != 200 && statusCode < 1000) {
				RecReqQueueSystemUtils.log
						.error("Recording request message failed with error message:"
								+ response.getErrorDescription());
			}
		}

		return response;
	}

	private static RecordingResponseInstance sendRecordingRequestInternal(
			String content, RecordingQueue rec) {

		// Each call uses a fresh client with a 15000 ms connection timeout, so no connection state
		// carries over between the attempt and the retry.
		HttpClient client = new HttpClient();
		// set timeout for connection
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(15000);
		int returnCode = 503;
		StringBuilder sb = null;
		BufferedReader br = null;
		PostMethod method = null;
		RecordingResponse response = null;
		RecordingResponseInstance responseInstance = null;
		try {
			String protocol = RecRequestQueueConstants.COMMUNICATION_PROTOCOL;
			// For https, a protocol bound to the keystore socket factory and the RM port is set as
			// the host configuration. Any other protocol value leaves the host configuration
			// untouched, and the post goes only by the RM URL.
			if ("https".equalsIgnoreCase(protocol)) {
				Protocol https = new Protocol(
						protocol,
						new TSTVSSLSocketFactory(
								RecRequestQueueConstants.KEYSTORE_PATH,
								RecRequestQueueConstants.KEYSTORE_PASS), rec
								.getRmPort().intValue());
				client.getHostConfiguration().setHost(rec.getRmIpAddress(),
						rec.getRmPort().intValue(), https);
			}

			RecReqQueueSystemUtils.log.info("URL:" + rec.getRmURL());
			method = new PostMethod(rec.getRmURL());
			RequestEntity entity = new StringRequestEntity(content, "text/xml",
					"UTF-8");
			method.setRequestEntity(entity);
			returnCode = client.executeMethod(method);

			RecReqQueueSystemUtils.log.info("Return Code:" + returnCode);

			// For any non-200 status the raw response body, with its line breaks removed, becomes
			// the error description next to the HTTP status code.
			if (returnCode != HttpStatus.SC_OK) {
				br = new BufferedReader(
						new InputStreamReader(
								method.getResponseBodyAsStream()));
				sb = new StringBuilder();
				String readLine;
				while (((readLine = br.readLine()) != null)) {
					sb.append(readLine);
				}

				responseInstance = new RecordingResponseInstance();
				responseInstance.setCode(returnCode);

				responseInstance.setErrorDescription(sb.toString());

			} else {
				// A 200 body is unmarshalled and only its first response instance is returned. If
				// the list is empty, get(0) throws and the catch block turns that into a 500.
				response = RecordingRequestHelper
						.getInstance()
						.unMarshallResponse(
								 new BufferedReader(
											new InputStreamReader(
											method.getResponseBodyAsStream())));
				// get response instance
				responseInstance = (RecordingResponseInstance) response
						.getRecordingResponseInstances().get(0);
			}

		} catch (Exception e) {
			// Every failure, from connecting, reading or unmarshalling, ends here as code 500
			// carrying the exception message, and is logged only at debug level.
			RecReqQueueSystemUtils.log.debug(
					"Error while sending recording request message to RM", e);
			// report the failure as 500
			returnCode = 500;
			responseInstance = new RecordingResponseInstance();
			responseInstance.setCode(returnCode);
			
			responseInstance.setErrorDescription(e.getMessage());
		} finally {
			// The connection is released in finally so a failed or retried attempt does not keep
			// it held.
			if (method != null) {
				method.releaseConnection();
			}

			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return responseInstance;
	}
	
	/**
	 * The empty check comes first, so no pool connection is taken for an empty list. Otherwise the
	 * batch update and commit share one connection; an SQLException rolls it back and is rethrown.
	 */
	public static void resetRecording(
			ArrayList<RecordingQueue> failedRTMRecordingQueueList) throws SQLException {
		// return immediately if recording list is empty
		if (failedRTMRecordingQueueList.size() == 0) {
			return;
		}

		Connection conn = null;
		try {
			conn = RecReqQueueSystemUtils.getConnection();
			RecReqQueueSystemUtils.resetRecording(conn,
					failedRTMRecordingQueueList);
			conn.commit();
		} catch (SQLException sqlEx) {
			DBUtils.rollback(conn);
			throw sqlEx;
		} finally {
			DBUtils.close(conn);
		}
	}
	
	/**
	 * Resets a single row on its own connection and commits at once, independent of any batch in
	 * progress.
	 */
	public static void resetRecording(RecordingQueue recording)
			throws SQLException {

		Connection conn = null;
		PreparedStatement updateStateInRecordingStmt = null;

		try {
			conn = RecReqQueueSystemUtils.getConnection();

			updateStateInRecordingStmt = conn
					.prepareStatement("UPDATE RECORDING_QUEUE SET STATE = ? WHERE RECORDING_QUEUE_ID = ?");

			updateStateInRecordingStmt.setInt(1,
					RCSConstants.RecordingQueueState.INITIAL_STATE.byteValue());
			updateStateInRecordingStmt.setLong(2,
					recording.getRecordingQueueId());

			updateStateInRecordingStmt.executeUpdate();
			updateStateInRecordingStmt.executeBatch();

			conn.commit();
		} finally {
			DBUtils.close(updateStateInRecordingStmt);
			DBUtils.close(conn);
		}
	}

	/**
	 * Reset recording queue
	 * 
	 * This method does not close the connection although its arguments contain
	 * the connection object. It does not close the connection, because in this
	 * case the caller has to re-open a connection. In any case, DB connection
	 * has to be closed. So caller should close the connection.
	 * 
	 * @param conn
	 * @param failedRTMRecordingQueueList
	 * @throws SQLException
	 */
	public static void resetRecording(Connection conn,
			ArrayList<RecordingQueue> failedRTMRecordingQueueList) throws SQLException {
		// return immediately if recording list is empty
		if (failedRTMRecordingQueueList.size() == 0) {
			return;
		}

		Iterator<RecordingQueue> recordingIterator = null;
		RecordingQueue recording = null;

		PreparedStatement updateStateInRecordingStmt = null;

		try {
			// One prepared statement is reused for every row, so all updates go to the database in
			// a single executeBatch. No commit happens here; the caller decides.
			updateStateInRecordingStmt = conn
			.prepareStatement("UPDATE RECORDING_QUEUE SET STATE = ? WHERE RECORDING_QUEUE_ID = ?");
	
			recordingIterator = failedRTMRecordingQueueList.iterator();
	
			while (recordingIterator.hasNext()) {
				recording = recordingIterator.next();
	
				updateStateInRecordingStmt.setInt(1,
						RCSConstants.RecordingQueueState.INITIAL_STATE.byteValue());
				updateStateInRecordingStmt.setLong(2, recording
						.getRecordingQueueId());
				updateStateInRecordingStmt.addBatch();
			}
			updateStateInRecordingStmt.executeBatch();

			// The caller's list is emptied only after the batch succeeds; if executeBatch throws,
			// the list keeps its entries.
			failedRTMRecordingQueueList.clear();
		} finally {
			DBUtils.close(updateStateInRecordingStmt);
		}
	}
	
	public static void resetRecordingQueueForFailedRM(Connection conn, long rmID) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// The prefix statement is limited to a single RM id concatenated into the text. The
			// commit runs on the caller's connection, which stays open.
			String queryString = RecRequestQueueConstants.RESET_RECORDING_QUEUE_STATE_FOR_ALL_RTM_IDS_PREFIX
									+ " WHERE REC.RM_ID IN (" + rmID +")";
			
			pstmt = conn.prepareStatement(queryString);
			pstmt.executeUpdate();
			conn.commit();
		} finally {
			DBUtils.close(pstmt);
		}	
	}
	
	/**
	 * This method will insert the failure message for the given recording queue
	 * to the RECORDING_LOG table
	 * 
	 * @param recording
	 * @param logMessage
	 */
	public static void insertRecordingLog(RecordingQueue recording, String logMessage) {
		Connection conn = null;
		PreparedStatement pstmt = null;

		// Both ids are read before the try block, so a recording without a pool id fails here,
		// outside the SQLException handling.
		long recordingId = recording.getRecordingId();
		(recording.getPoolId()).longValue();
		try {
			conn = RecReqQueueSystemUtils.getConnection();

			// INSERT ... SELECT from RECORDING, so exactly one log row is written when the
			// recording exists and none when it does not. The log id comes from the
			// RECORDING_LOG_SEQ sequence.
			pstmt = conn
					.prepareStatement("INSERT INTO RECORDING_LOG" +
									" (RECORDING_LOG_ID, RECORDING_ID, LOG_MESSAGE, CREATED_BY, " +
									"UPDATED_BY, CREATE_DATE, UPDATE_DATE) " +
									"(SELECT nextval('RECORDING_LOG_SEQ'), ?, ?, ?, ?," +
									"now(),now() FROM  RECORDING REC " +
									"WHERE REC.RECORDING_ID = ? ) "); // inserts nothing if the recording does not exist

			// Parameter 1 is the logged recording id and parameter 5 the same id for the WHERE
			// filter. Parameters 3 and 4 fill the created-by and updated-by columns with the same
			// fixed text.
			pstmt.setLong(1, recordingId);
			pstmt.setString(2, logMessage);
			pstmt.setString(3, "Recording Request Queuing System");
			pstmt.setString(4, "Recording Request Queuing System");
			pstmt.setLong(5, recordingId);
			pstmt.executeUpdate();
			conn.commit();
		}catch (SQLException sqlEx) {
			// An SQL failure is logged and swallowed, so callers never see an exception from this
			// method.
			RecReqQueueSystemUtils.log
					.fatal("Unable to insert log message [" + logMessage
							+ "] for recording id [" + recordingId
							+ "] into RECORDING_LOG table", sqlEx);
			return;
		} finally {
			DBUtils.close(pstmt);
			DBUtils.close(conn);

		}

	}
	
	/**
	 * This method updates the recording queue table to the initial state for
	 * the specified rtm ids from the Specified connection object.
	 * It does not close this connection.
	 * 
	 * @param conn
	 * @param rtmIdSet activeRTMList / deActiveRTMList
	 * @param allRMIdOption
	 * @throws SQLException
	 */
	public static void resetRecordingQueueSystem(Connection conn,
			Set<Long> rtmIdSet, boolean allRMIdOption) throws SQLException {

		PreparedStatement pstmt = null;
		try {

			//create the query
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(RecRequestQueueConstants.RESET_RECORDING_QUEUE_STATE_FOR_ALL_RTM_IDS_PREFIX);

			// add rm id in where clause, if it is NOT all RM ID OPtion
			if (!allRMIdOption) {
				queryBuilder
				.append(" WHERE REC.RM_ID IN (");

				Iterator<Long> activeRTMIterator = rtmIdSet
				.iterator();
				Long activeRTMId;
				while (activeRTMIterator.hasNext()) {
					activeRTMId = activeRTMIterator.next();
					queryBuilder.append(activeRTMId);
					
					if(activeRTMIterator.hasNext())
						queryBuilder.append(",");
				}
				queryBuilder.append(")");
			}

			pstmt = conn.prepareStatement(queryBuilder.toString());
			pstmt.executeUpdate();
			conn.commit();
		} finally {
			DBUtils.close(pstmt);
		}
	}
	
	/**
	 * Marks the given RM as operationally offline
	 * @param conn
	 * @param rtm
	 * @throws SQLException
	 */
	public static void saveRTMToFailedRTMTable(Connection conn, FailedRMSchedule rtm) throws SQLException {
		PreparedStatement pstmt = null;
		
		try {
			// Sets the RM's operational state to 0 on the caller's connection without committing,
			// so the change counts only after the caller commits.
			pstmt = conn.prepareStatement("UPDATE RM SET OPERATIONAL_STATE = ? WHERE RM_ID = ?");
			
			pstmt.setInt(1, 0);
			pstmt.setLong(2, rtm.getRmId());
			
			pstmt.execute();
		} finally {
			DBUtils.close(pstmt);
		}
	}

	
	public static ArrayList<Long> getOnlineRmIdList() throws SQLException {
		ArrayList<Long> rmIdList = new ArrayList<Long>();
		PreparedStatement pstmt = null;
		ResultSet rs;
		Connection conn = null;
		try {
			conn = RecReqQueueSystemUtils.getConnection();
			pstmt = conn
					.prepareStatement("SELECT RM_ID " +
									"FROM RM " +
									"WHERE OPERATIONAL_STATE = ? "+
									" AND REQUESTED_STATE = ?");

			// An RM is listed only when both its operational and its requested state equal 1.
			pstmt.setInt(1, 1);
			pstmt.setInt(2, 1);

			rs = pstmt.executeQuery();

			// Get all online RMs
			while (rs.next()) {
				long rmId = rs.getLong("RM_ID");
				rmIdList.add(Long.valueOf(rmId));
			}
		} finally {
			DBUtils.close(pstmt);
			DBUtils.close(conn);
		}
		return rmIdList;
	}
	
	/**
     * Returns true if RCS is operationally online state 
     *
     */
    public static boolean isRCSOnline(Connection conn) {
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        try {
            // A missing config row, a non-numeric VALUE or any database error all yield false;
            // only a parsed value of exactly 1 means online.
            stmt = conn.prepareStatement("SELECT VALUE FROM CONFIG_SETTING WHERE KEY = 'rcsOperationalState'");
            rs = stmt.executeQuery();

            if (rs.next()) {
                int operationalState = Integer.parseInt(rs.getString("VALUE"));
                return (operationalState == 1);
            }
            return false;

        } catch (Exception ex) {
            log.error("Error while finding whether RCS is online", ex);
            return false;
        } finally {
        	// Statement and result set are closed on every path.
        	DBUtils.close(rs, stmt);
        }

    }
	
    /**
     * Returns false if return code indicates that we can not continue the recording
     * request messaging
     * 
     * @param returnCode
     */
    public static boolean canProgressRecReqMessaging(int returnCode){
    	// Only the code 1415 stops further messaging; every other code, failures included, returns
    	// true.
    	if(returnCode == 1415){
    		return false;
    	}
    	return true;
    }

	/**
	 * This static method creates or returns an existing connection from
	 * connection pool.
	 * 
	 * Caller should close the connection.
	 */
	public static synchronized Connection getConnection() throws SQLException {

		// Synchronized so that concurrent first calls create only one pool. If creation fails the
		// field stays null, and the next call tries again.
		if (CONNECTION_POOL == null) {
			try {
				CONNECTION_POOL = new ConnectionPool(RecRequestQueueConstants.DRIVER_NAME,
						RecRequestQueueConstants.SERVER_NAME, RecRequestQueueConstants.PORT_NUMBER,
						RecRequestQueueConstants.DB_NAME,
						RecRequestQueueConstants.USER_NAME,
						RecRequestQueueConstants.PASSWORD,
						RecRequestQueueConstants.POOL_SIZE);

			} catch (Exception e) {
				RecReqQueueSystemUtils.log.fatal("Failed to create a connection",
						e);
				// Creation errors of any type are rethrown as SQLException, so callers handle a
				// single exception type.
				throw new SQLException("Failed to create a connection", e);
			}
		}

		return CONNECTION_POOL.getConnection();
	}
}
