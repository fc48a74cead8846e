/*
 * Pushes still images from the repository table to each online RM over HTTP, and records the
 * start, the end and any failures as activity or alarm entries. init loads the RMs and opens a
 * Hibernate session stored in hibernateSession. It then runs one StillImageHTTPPost per RM that is
 * online in both operational and requested state, through a JDBC Work callback. Each Work first
 * adds sync rows for images the RM has none for, then sends the RM's checksum/name pairs as a form
 * post. For every checksum key the RM returns as JSON, it uploads that image's row as a multipart
 * post, and log entries are written through hibernateSession, which init opens before any Work
 * runs and commits and closes at the end.
 */
package com.sysavio.tstv.rcs.imagesync;

import com.sysavio.tstv.rcs.dao.AlarmActivityLogDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RmDao;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.helper.StillImageRepositoryHelper;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Activity;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.model.ErrorCode;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

/**
 * This class is responsible for performing the Still Image Synchronization 
 * with the RMs
 * 
 */


public class RCSMultipartPost {

	private static final Logger LOGGER = Logger.getLogger(RCSMultipartPost.class);
	/**
	 * Opened in init and shared with the inner Work class, which writes its alarms through it; it
	 * is null until init opens it.
	 */
	public Session hibernateSession;
	/**
	 * Event name used by handleError for alarms raised on failed HTTP responses.
	 */
	private String eventName = RCSConstants.EventNameKey.IMAGE_REPOSITORY;
	
	/**
	 * Start and end activity entries are written only when at least one RM exists, even if none of
	 * them is online. Exceptions propagate to the caller, but the finally block still commits and
	 * closes the session.
	 */
	public void init() throws Exception {
    	try{
        	LOGGER.info("Entered Init.");
        	StillImageRepositoryHelper helper = RCSHelperFactory.getHelperFactory().getStillImageRepositoryHelper();
        	
			RmDao rmDAO = RCSDaoFactory.getDaoFactory().getRmDao();			
			List<Rm> rmList = rmDAO.getAllRm();
			
			// Opened before the loop because each Work writes its alarms through this field.
			hibernateSession = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(RCSConstants.STILL_IMAGE_RM_SYNC_EXECUTOR);			
        			
			if (rmList.size() > 0) {
				addActivityLog(hibernateSession, CommonUtils.getMessage("still_image_rm_sync_started"), RCSConstants.EventNameKey.IMAGE_REPOSITORY);
			}
			
			for (Rm rm: rmList ) {
	    		LOGGER.info("Got RM list.");
					// RMs that are offline in either state are skipped and get no sync attempt.
					if (rm.isOperationalStateOnline() && rm.isRequestedStateOnline()) {
						//HTTP POST for Syncing the StillImage Repository
						StillImageHTTPPost rmSync = new StillImageHTTPPost(rm);
						// doWork runs execute with the JDBC Connection behind the helper's
						// session.
						helper.getSession().doWork(rmSync);
					}
			}
			if (rmList.size() > 0) {
				addActivityLog(hibernateSession, CommonUtils.getMessage("still_image_rm_sync_ended"), RCSConstants.EventNameKey.IMAGE_REPOSITORY);
			}
    	} finally {
    		if (hibernateSession != null) {
    			RCSHelperFactory.getHelperFactory().getHibernateHelper().commitAndCloseSession(hibernateSession);
    		}
    	}    	
    }
	
    /**
     * Writes an information-severity Activity under component RCS in its own transaction. Any
     * active transaction on the session is rolled back first, so uncommitted work on it is
     * discarded. Any failure, including a null session, is logged at fatal level and not rethrown.
     */
    private void addActivityLog(Session hibernateSession, String description, String eventName) {
	        try {
	        	
	        	AlarmActivityLog activityLog = new Activity();
	        	
	            activityLog.setDescription(description);
	            activityLog.setSeverity(RCSConstants.AlarmSeverity.Information.getCode());
	            activityLog.setComponent("RCS");
	            activityLog.setEventName(eventName);

	            AlarmActivityLogDao alarmActivityLogDAO = RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao();
	            if (hibernateSession.getTransaction().isActive())
	            	hibernateSession.getTransaction().rollback();
	            Transaction tx = hibernateSession.beginTransaction();
	            
	            alarmActivityLogDAO.save(activityLog);
	            
	            tx.commit();
	        } catch (Throwable t) {
	        	LOGGER.fatal("Error encountered while creating a Activity Log entry in DB. Original error: [" + eventName + "] " + description, t);
	        }

    }
  
	 
	/**
	 * Work callback that syncs one RM; it holds its own HTTP client, used for both the checksum
	 * request and the image uploads.
	 */
	public class StillImageHTTPPost implements Work{
		    Rm rm;
		    public DefaultHttpClient httpclient = new DefaultHttpClient();
		    
			public StillImageHTTPPost(Rm rm){
				this.rm = rm;
			}

	        /**
	         * Runs with auto-commit off, and the insert and both selects are committed together
	         * before any HTTP call, so the new sync rows persist even if an upload later fails.
	         * SQLExceptions from these statements propagate to doWork; an IOException triggers a
	         * rollback and JSON errors are only logged.
	         */
	        public void execute(Connection conn) throws SQLException {
	        	LOGGER.info("Entered Excecute.");	    
	        	Statement st = null;
	        	Statement st2 = null;
	        	Statement st3 = null;
        		try{
        			String Image_Name = null;
        			conn.setAutoCommit(false);
	        		StringBuilder md5Sql = new StringBuilder();	        		
	        		// Anti-join in Oracle outer-join syntax: for each repository image with no
	        		// STILL_IMAGE_RM_SYNC row for this RM, inserts one that copies the image's
	        		// creator, updater and checksum with current timestamps. Running it twice adds
	        		// nothing the second time, because the first run's rows now match.
	        		md5Sql.append("INSERT INTO STILL_IMAGE_RM_SYNC(IMAGE_NAME,RM_ID,CREATED_BY,UPDATED_BY,CREATE_DATE,UPDATE_DATE,CHECK_SUM) ")
						.append(" SELECT SIR.IMAGE_NAME, ").append(rm.getRmId()).append(",").append("SIR.CREATED_BY")
						.append(", ").append("SIR.UPDATED_BY").append(", current_timestamp, current_timestamp,SIR.CHECK_SUM ")
						.append(" FROM STILL_IMAGE_REPOSITORY SIR, (select * from STILL_IMAGE_RM_SYNC where rm_id= ").append(rm.getRmId()).append(") SIRS ")
						.append(" WHERE SIR.IMAGE_NAME  = SIRS.IMAGE_NAME(+) AND SIRS.IMAGE_NAME IS NULL ");
	        		
	        		st = conn.createStatement();
					LOGGER.info("SQL statement 1:" + md5Sql.toString());
					st.executeUpdate(md5Sql.toString());
					md5Sql = new StringBuilder();	
					// Reads every sync row of this RM, including rows inserted just above, since
					// they are on the same connection.
					md5Sql.append("SELECT IMAGE_NAME,CHECK_SUM from STILL_IMAGE_RM_SYNC where RM_ID = " + rm.getRmId());
					LOGGER.info("SQL statement 2:" + md5Sql.toString());
					st2 = conn.createStatement();
					ResultSet rs = st2.executeQuery(md5Sql.toString());
					String check_sum = null;	
					
					md5Sql = new StringBuilder();	 
					// Address and port are reread from the RM table rather than taken from the Rm
					// object.
					md5Sql.append("SELECT IP_ADDRESS,PORT from RM where RM_ID = " + rm.getRmId());
					LOGGER.info("SQL statement 3:" + md5Sql.toString());
					st3 = conn.createStatement();
					ResultSet rs3 = st3.executeQuery(md5Sql.toString());
			
					conn.commit();
					
					String protocol = ConfigReader.getConfigProperty("COMMUNICATION_PROTOCOL");
					while(rs3.next()){
						String ip = rs3.getString("IP_ADDRESS");
						// PORT is read as text; a non-numeric value throws NumberFormatException,
						// which is not caught here.
						int port = Integer.parseInt(rs3.getString("PORT"));
						List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();						
		        		while(rs.next()){
							Image_Name = rs.getString("IMAGE_NAME");
							check_sum = rs.getString("CHECK_SUM");
							LOGGER.info("Image Name:" + Image_Name + "CheckSum:" + check_sum);	
						// Form field name is the checksum and value is the image name, e.g.
						// checksum abc1 for image logo becomes abc1=logo in the posted body.
						nvps.add(new BasicNameValuePair(check_sum, Image_Name));
		        			}
		        		httpPost(protocol,ip,port,nvps,conn);
					}
        		} catch (IOException e){
        			LOGGER.error("Still image sync failed for RM " + rm.getRmId() + ": " + e.getMessage(), e);
        			conn.rollback();
        		} catch (JSONException e) {
					LOGGER.error("Still image sync failed for RM " + rm.getRmId() + ": " + e.getMessage(), e);
				}
        		finally{	        			
        			DBUtils.close(st);
        			DBUtils.close(st2);
        			DBUtils.close(st3);
        		}
        }
	    
	    public Date getCurrentTimeStamp() {
	        return new Date();
	    }
	   
	    /**
	     * Two-step exchange: posts the checksum list to /RMWeb/StillImage, then uploads each image
	     * whose checksum key the RM sends back in a JSON object. A null response from the checksum
	     * request becomes an IOException for execute to handle, while a non-200 status goes to
	     * handleError instead.
	     */
	    public void httpPost(String protocol, String ip, int port,List<BasicNameValuePair> nvps, Connection conn) throws ClientProtocolException, IOException, JSONException{
	    	LOGGER.info("In Http Post");
	    	ResultSet imageSet = null;
	    	LOGGER.info("IP:" + ip + "Port:" + port);
			try{
	
			        HttpResponse response = httpImageChecksumRequest(ip,protocol,port,nvps,"/RMWeb/StillImage"); 
			        if (response == null) {
			        	throw new IOException("No checksum response received from " + ip + ":" + port);
			        }
			        HttpEntity httpEntity = response.getEntity();
			        int status_code = response.getStatusLine().getStatusCode();			        
			        if (status_code == 200) {
						String line = IOUtils.toString (httpEntity.getContent ());
						LOGGER.info("Inside Get image data : " + line);
						// Response body must be a JSON object mapping checksum to image name, e.g.
						// {"abc1":"logo"}; malformed text throws JSONException back to execute.
						JSONObject obj = new JSONObject(line);
						String [] str = getNames(obj);						
						
						// getNames returns null for an empty object, meaning the RM asked for no
						// images and nothing is uploaded.
						if (str != null){
							
							StringBuilder sql = new StringBuilder();
							String image_name = "";
							// One HttpPost is reused for every upload, and its entity is replaced
							// before each execute.
							HttpPost httppost = new HttpPost(protocol + "://" + ip + ":" + port + "/RMWeb/StillImageReceiver");
				        	for(int i = 0; i < str.length; i++){
				        		String check_sum = str[i];
								// The image is looked up by the mapped name, not by the checksum
								// key; in the example above, abc1 leads to a query for logo.
								image_name = obj.getString(str[i]);
								LOGGER.info(check_sum  +":"+ image_name);
								sql = new StringBuilder();
								sql.append("SELECT IMAGE_NAME,FILE_NAME,ASPECT_RATIO,FILE_SIZE,CHECK_SUM,IMAGE from STILL_IMAGE_REPOSITORY where IMAGE_NAME = ?");
			
				      
				        		PreparedStatement st = conn.prepareStatement(sql.toString());
				        		st.setString(1, image_name);
				        		imageSet = st.executeQuery();
				        		LOGGER.info("query: " + sql.toString());
				        		LOGGER.info("Exiting Image Data");
				        		// Each matching row becomes its own upload.
				        		while (imageSet.next()) {	
				        			
				        			StringBody Image_Name = new StringBody(imageSet.getString("IMAGE_NAME"));
				        			StringBody file_name = new StringBody(imageSet.getString("FILE_NAME"));
				        			StringBody Aspect_Ratio = new StringBody(imageSet.getString("ASPECT_RATIO"));
				        			StringBody file_size = new StringBody(imageSet.getString("FILE_SIZE"));
				        			StringBody checksum = new StringBody(imageSet.getString("CHECK_SUM"));
				        			 
				        			
				        			byte[] blobAsBytes = imageSet.getBytes("IMAGE");
				        			// Empty file name given to the byte part; the real name
				        			// travels in the FILE_NAME text part.
				        			ByteArrayBody inputstream =new ByteArrayBody(blobAsBytes, "");
				        			LOGGER.info("name: " + Image_Name.toString() + "filename: "+ file_name.toString() + "aspectratio: "+ Aspect_Ratio.toString() + "size: "+ file_size.toString()+ "checksum: "+ checksum.toString());
				        			LOGGER.info("content length: " + inputstream.getContentLength());
				        			LOGGER.info("filename: " + inputstream.getMediaType());
				        			MultipartEntity reqEntity = new MultipartEntity();
				        			reqEntity.addPart("IMAGE_NAME", Image_Name);
				        			reqEntity.addPart("FILE_NAME", file_name);
				        			reqEntity.addPart("ASPECT_RATIO", Aspect_Ratio);
				        			reqEntity.addPart("FILE_SIZE", file_size);
				        			reqEntity.addPart("CHECK_SUM", checksum);
				        			reqEntity.addPart("IMAGE", inputstream);    
				        			
				        			httppost.setEntity(reqEntity);				      
						            HttpResponse imageResponse = httpclient.execute(httppost);
						            
						            LOGGER.info("-----------------------------");
						            
						            if(imageResponse.getStatusLine().getStatusCode() != 200){
										handleError(imageResponse);
						            }
						            // Consuming the entity releases the connection so the same
						            // client can send the next upload.
						            EntityUtils.consume(imageResponse.getEntity());
				        		
				        				        	}//end while
				        		// Closed on each pass so each image's statement is released before
				        		// the next query.
				        		DBUtils.close(imageSet, st);
				        	}//end for
						}//end if str
			        }		        
	    		else{
					handleError(response);
	    		}
			}//end try
			catch (SQLException e) {
				// A database failure during lookup raises a critical alarm with error code 3003
				// and is not rethrown, so execute sees no error.
				addAlarmActivityLog(hibernateSession, 3003, RCSConstants.AlarmSeverity.Critical.getCode(), e.getMessage(), RCSConstants.EventNameKey.IMAGE_REPOSITORY);
				LOGGER.error(e.getMessage());}
			finally{
				// Shutting down the connection manager closes the connections held by this Work's
				// client once the exchange ends, whether it succeeded or not.
				httpclient.getConnectionManager().shutdown();
				if (imageSet != null)
					try {
						imageSet.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
			}
	    }
	    
	    /**
	     * With no entity the method returns without logging an alarm. Otherwise the body lines are
	     * joined without separators, logged, and stored as a critical alarm whose error code is
	     * the HTTP status, e.g. a 500 reply looks up ErrorCode 500.
	     */
	    private void handleError(HttpResponse response) throws IllegalStateException, IOException{
	    	LOGGER.info("Inside Handle Error");
    		HttpEntity httpentity = response.getEntity();
    		
            if (response.getEntity() == null) return;
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpentity.getContent()));
            String line = "";
            String responseContent   = "";

            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                responseContent=responseContent+line;
            }
            LOGGER.error(responseContent);
            //create Alarm/ActivityLog
            int statusCode = response.getStatusLine().getStatusCode();            
            addAlarmActivityLog(hibernateSession, statusCode, RCSConstants.AlarmSeverity.Critical.getCode(), responseContent, eventName );
            LOGGER.error("Request not completed");
	    }   
	    
	    /**
	     * Looks up the ErrorCode entity by numeric id and prefixes the description with the
	     * localized failure message for this RM's name. It saves the alarm in a fresh transaction
	     * after rolling back any active one, and failures are logged at fatal level without the
	     * stack trace and never reach the caller.
	     */
	    public void addAlarmActivityLog(Session hibernateSession, int errorCode, byte severity, String description, String eventName) {
	        try {
	        	
	        	AlarmActivityLog alarm = new Alarm();
	        	ErrorCode code = (ErrorCode) RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao().getOne(ErrorCode.class, errorCode);
	            alarm.setErrorCode(code);
	            
	            alarm.setDescription(CommonUtils.getMessage("still_image_rm_sync_failed", rm.getName()) + " " + description);
	            alarm.setSeverity(severity);
	            alarm.setEventName(eventName);  
	            alarm.setComponent("RCS");

	            AlarmActivityLogDao alarmActivityLogDAO = RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao();
	            if (hibernateSession.getTransaction().isActive())
	            	hibernateSession.getTransaction().rollback();
	            Transaction tx = hibernateSession.beginTransaction();
	            
	            alarmActivityLogDAO.save(alarm);
	            
	            
	            tx.commit();
	            LOGGER.error("Transaction committed");
	        } catch (Throwable t) {
	        	LOGGER.fatal("Error encountered while creating a Activity Log entry in DB. Original error: [" + errorCode + ", " + severity + ", " + eventName + "] " + description);
	        }
	    }

	    /**
	     * Returns the response, or null when anything fails before execute completes, because
	     * every exception is logged and swallowed here. The trust store loaded from the configured
	     * path and password backs an https scheme registered on this client, so https URLs are
	     * checked against it; the port in the URL overrides the scheme's default of 443.
	     */
	    public HttpResponse httpImageChecksumRequest(String ip, String protocol, int port, List<BasicNameValuePair> nvps, String location){
		        
	        HttpPost httppost = null;
	        HttpResponse response = null;
		    try {
		        KeyStore trustStore  = KeyStore.getInstance(KeyStore.getDefaultType());
		        FileInputStream instream = new FileInputStream(new File(ConfigReader.getConfigProperty("KEYSTORE_PATH")));

		        try {
		        	
		        	trustStore.load(instream, ConfigReader.getConfigProperty("KEYSTORE_PASS").toCharArray());

		        } catch (NoSuchAlgorithmException e) {
		        	LOGGER.error(e.getMessage());
				} catch (CertificateException e) {
					LOGGER.error(e.getMessage());
				} finally {
		            instream.close();
		        }

		        SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
		        socketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		        Scheme sch = new Scheme("https", socketFactory, 443);
		        // Registered on every call; registering the same scheme name again replaces the
		        // earlier entry.
		        httpclient.getConnectionManager().getSchemeRegistry().register(sch);
		        		       
		        // Build and send the request
		        LOGGER.info(protocol + "://" + ip + ":" + port + location);
		        httppost = new HttpPost(protocol + "://" + ip + ":" + port + location);
		        // Form-encodes the checksum pairs; an empty list sends an empty body.
		        UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(nvps);	                
				httppost.setEntity(reqEntity);			
		        // Report the response
				response = httpclient.execute(httppost);
				LOGGER.info("Response " + response);
				
				return response;
	        } catch (Exception e) {
	        	LOGGER.error(e.getMessage());
	        	return response;
	        }
	    }
	    
	    /**
	     * Returns the object's keys as an array in the key iterator's order, or null when it has
	     * none; e.g. {"a":"x","b":"y"} yields two names.
	     */
	    public  String [] getNames(JSONObject jo) {
	    	int length = jo.length();
	        if (length == 0) {
	            return null;
	        }
	        Iterator i = jo.keys();
	        String[] names = new String[length];
	        int j = 0;
	        while (i.hasNext()) {
	            names[j] = (String)i.next();
	            j++;
	        }
	        return names;
	    }
}
}
