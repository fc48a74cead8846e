/*
 * Pushes still images from the local repository to remote RMs over database links, and records
 * progress and failures as activity and alarm rows. execute sets the shared running flag in
 * StillImageRMSyncManager, opens a Hibernate session and calls RCSMultipartPost.init; the flag is
 * cleared and the session closed whatever happens. syncStillImagesDownStream first drops database
 * links that match no RM. It then rebuilds the link for each RM that is online in both operational
 * and requested state and runs the image sync over it. The three Work classes run on the helper's
 * session and report failure through isSuccessful and getThrownException instead of throwing, so
 * each caller checks the flag and rethrows.
 */
package com.sysavio.tstv.rcs.quartzjob;

import com.ericsson.resource.security.SecurityAgent;
import com.fenbetix.util.Logger;
import com.sysavio.tstv.rcs.dao.AlarmActivityLogDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RmDao;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.helper.StillImageRepositoryHelper;
import com.sysavio.tstv.rcs.imagesync.RCSMultipartPost;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Activity;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.model.ErrorCode;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class StillImageRmSyncJob extends AbstractRCSJob {

	private static final Log LOGGER = LogFactory.getLog(StillImageRmSyncJob.class);


	/**
	 * Every RM link name is this prefix plus the sanitized RM name, for example RM "Rm 7" gives
	 * RMLNK_Rm_7; the three Work classes must derive it the same way or links get dropped or
	 * missed.
	 */
	private static final String RM_DB_LINK_PREPEND = "RMLNK_";
	/**
	 * Its session runs the JDBC Work units, while alarms and activity rows go through the
	 * hibernateSession passed in by the caller.
	 */
	private StillImageRepositoryHelper helper = RCSHelperFactory.getHelperFactory().getStillImageRepositoryHelper();
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		HibernateHelper hibernateHelper = RCSHelperFactory.getHelperFactory().getHibernateHelper();
		Session hibernateSession = null;
		try {
			// Set first and cleared in finally, so the manager sees the job as running even when
			// the session fails to open.
			StillImageRMSyncManager.getInstance().setJobRunning(true);

			// If opening fails, hibernateSession stays null and the catch below skips the alarm
			// because there is no session to write it with.
			hibernateSession = hibernateHelper.openNewSession(RCSConstants.STILL_IMAGE_RM_SYNC_EXECUTOR);
			new RCSMultipartPost().init();
			
		} catch (Throwable t) {
			LOGGER.error("Error while execting still image Rm sync execution job",t);
			// Any failure that escapes the sync raises a critical alarm with code 25 when a session is open.
			if (hibernateSession != null) {
				logException(hibernateSession, 25, RCSConstants.AlarmSeverity.Critical, "still_image_rm_sync_interrupted");
			}
			
		} finally {
			hibernateHelper.closeSession(hibernateSession);
			StillImageRMSyncManager.getInstance().setJobRunning(false);
		}
	}
	
	/**
	 * Turns runs of whitespace into one underscore, then runs of any other non-alphanumeric
	 * characters into one underscore; for example "a-b  c" becomes "a-b_c" and then "a_b_c". A
	 * null name throws NullPointerException.
	 */
	private String replaceWhiteSpaces(String rmName) {
		return rmName.replaceAll("\\s+", "_").replaceAll("[^_a-zA-Z0-9]+", "_");
	}
	
	/**
	 * Writes an Information-severity activity row for component RCS; any failure is only logged as
	 * fatal, so logging never interrupts the sync.
	 */
	private void addActivityLog(Session hibernateSession, String description, String eventName) {
		try {
			AlarmActivityLog activityLog = new Activity();
			activityLog.setDescription(description);
			activityLog.setSeverity(RCSConstants.AlarmSeverity.Information.getCode());
			activityLog.setComponent("RCS");
			activityLog.setEventName(eventName);
			// Save the Alarm/Activity to DB.
			AlarmActivityLogDao alarmActivityLogDAO = RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao();
			// A transaction left active by an earlier failed step is rolled back so the save runs
			// in its own fresh transaction and commits alone.
			if(hibernateSession.getTransaction().isActive()) {
			    hibernateSession.getTransaction().rollback();
			}
			Transaction tx = hibernateSession.beginTransaction();
			alarmActivityLogDAO.save(activityLog);
			tx.commit();
		} catch (Throwable t) {
			LOGGER.fatal("Error encountered while creating a Activity Log entry in DB. Original error: [" + eventName + "] " + description);
		}

	}
	
	/**
	 * Same pattern as addActivityLog, but the row is an Alarm linked to the ErrorCode entity
	 * loaded by its id, with the caller's severity; errors are swallowed after a fatal log line.
	 */
	public void addAlarmActivityLog(Session hibernateSession, int errorCode, byte severity, String description, String eventName) {
		try {
			AlarmActivityLog alarm = new Alarm();
			ErrorCode code = (ErrorCode) RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao().getOne(ErrorCode.class, errorCode);
			alarm.setErrorCode(code);
			alarm.setDescription(description);
			alarm.setSeverity(severity);
			alarm.setEventName(eventName);
			alarm.setComponent("RCS");

			// Save the Alarm/Activity to DB.
			AlarmActivityLogDao alarmActivityLogDAO = RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao();
			
			if(hibernateSession.getTransaction().isActive()) {
			    hibernateSession.getTransaction().rollback();
			}
			
			Transaction tx = hibernateSession.beginTransaction();
			alarmActivityLogDAO.save(alarm);
			tx.commit();
			
		} catch (Throwable t) {
			LOGGER.fatal("Error encountered while creating a Activity Log entry in DB. Original error: [" + errorCode + ", " + severity + ", " + eventName + "] " + description);
		}

	}


	/**
	 * Resolves messageKey with params through CommonUtils.getMessage and files it as an
	 * image-repository alarm.
	 */
	private void logException(Session hibernateSession, int errorCode, RCSConstants.AlarmSeverity severity, String messageKey, String...params) {
		if(hibernateSession.getTransaction().isActive()) {
		    hibernateSession.getTransaction().rollback();
		}
		
		Transaction tx = hibernateSession.beginTransaction();
		addAlarmActivityLog(hibernateSession,
				errorCode,
				severity.getCode(), 
				CommonUtils.getMessage(messageKey,params), 
				RCSConstants.EventNameKey.IMAGE_REPOSITORY);
		// addAlarmActivityLog rolls back any transaction still active on the session before
		// starting its own, so the transaction begun here is committed only if it is still active.
		if (tx.isActive()) {
			tx.commit();
		}
		
	}

	/**
	 * Reads the remote RM credentials from configuration, decodes them with SecurityAgent, then
	 * recreates the RM's link through RemoteRmDBLinkConfigurator.
	 */
	private void setupRemoteRmDBLinks(Rm rm, Session hibernateSession) throws Exception {
		String user = null; 
		String password = null;
		try 
		{
			user = ConfigReader.getConfigProperty("REMOTE_RM_USER_NAME");
			password = ConfigReader.getConfigProperty("REMOTE_RM_PASSWORD");
			// A blank value throws here, before the alarm in the second block; the per-RM catch in
			// syncStillImagesDownStream still raises one.
			if (StringUtils.isEmpty(user) || StringUtils.isEmpty(password) ) 
			{
				throw new RCSException("User name and/or password for remote RMs is blank");
			}
			user = new String(SecurityAgent.decode(user));
			password = new String(SecurityAgent.decode(password));

		} catch( GeneralSecurityException gse ) {
			LOGGER.error("Could not decrypt username and password for remote RM["+rm.getName()+"]",gse);
			throw gse;
		}
		
		try 
		{
			RemoteRmDBLinkConfigurator rmDBConfigurator = new RemoteRmDBLinkConfigurator(user, password, rm.getIpAddress(), RM_DB_LINK_PREPEND + replaceWhiteSpaces(rm.getName()), rm.getName());
			helper.getSession().doWork(rmDBConfigurator);
			// The Work reports failure only through its flag, so it is turned into an exception
			// that carries the SQL cause.
			if ( ! rmDBConfigurator.isSuccessful() ) {
				throw new RCSException("RemoteRmDBLinkConfigurator failed to establish a link for RM["+rm.getName()+"]",rmDBConfigurator.getThrownException());
			}
			
		} catch (Exception e ) {
		    	// Raises an alarm with code 26 naming the RM, then rethrows so the caller skips
		    	// the image sync for this RM.
		    	logException(hibernateSession, 26, RCSConstants.AlarmSeverity.Critical, "still_image_rm_sync_failed", rm.getName());
			throw e;
		}
	}

	/**
	 * Creates the file if it is missing, then tries to make it readable, writable and executable
	 * for all users. An IOException from creation propagates, but a permission failure only logs a
	 * warning.
	 */
	private void checkFileExistance(String tnsFileLocation) throws IOException {
		File f = new File(tnsFileLocation);
		if(!f.exists()) {
			f.createNewFile();
		}
		try {
			// Passing false as ownerOnly applies each permission to every user, not just the
			// owner.
			f.setReadable(true,false);
			f.setWritable(true,false);
			f.setExecutable(true,false);
		} catch (Exception e) {
			LOGGER.warn("Failed while setting permissions on file. Seems like tstv user does not have adequate permissions on tns file.");
		}
	}

	/**
	 * Brackets the run with started and ended activity rows. A failure while pruning links aborts
	 * the whole run, while a failure for one RM only raises that RM's alarm and the loop moves on.
	 */
	private void syncStillImagesDownStream(Session hibernateSession) throws Exception {
		addActivityLog(hibernateSession, CommonUtils.getMessage("still_image_rm_sync_started"), RCSConstants.EventNameKey.IMAGE_REPOSITORY);

		RmDao rmDAO = RCSDaoFactory.getDaoFactory().getRmDao();
		List<Rm> rmList = rmDAO.getAllRm();	
		
		// first remove any DB LINK that do not map to any RMs	
		try {
			// Runs before any link is rebuilt, against the same RM list, so only links for current
			// RMs survive; an empty list matches no name and every link the query returns is
			// dropped.
			DeleteNonExistentRmDBLink deleteDbLink = new DeleteNonExistentRmDBLink(rmList);
			helper.getSession().doWork(deleteDbLink);
			if ( ! deleteDbLink.isSuccessful() ) {
				throw new RCSException("DeleteNonExistentRmDBLink failed to delete RMs that no longer exists",deleteDbLink.getThrownException());
			}
		} catch (Exception e) {
			logException(hibernateSession, 26,
					RCSConstants.AlarmSeverity.Critical, "still_image_rm_sync_failed");
			throw e;
		}
		
		for (Rm rm : rmList) {
			// RMs that are offline in either state are skipped, with no link rebuilt and no alarm.
			if (rm.isOperationalStateOnline() && rm.isRequestedStateOnline()) {
				// Create rm dblinks 
				try {
					setupRemoteRmDBLinks(rm, hibernateSession);
					
					// Uses the same derived name that setupRemoteRmDBLinks has just recreated.
					StillImageRmSynchronizer rmSynchronizer = new StillImageRmSynchronizer(rm, RM_DB_LINK_PREPEND + replaceWhiteSpaces(rm.getName()));
					helper.getSession().doWork(rmSynchronizer);
					if ( ! rmSynchronizer.isSuccessful() ) {
						throw new RCSException("StillImageRmSynchronizer failed to synchronize the images",rmSynchronizer.getThrownException());
					}
				}
				catch (Throwable t) {
					// Catching Throwable keeps one failing RM from stopping the sync for the RMs
					// after it.
					logException(hibernateSession, 
							26, 
							RCSConstants.AlarmSeverity.Critical, "still_image_rm_sync_failed", rm.getName());
				}
			}
		}
		addActivityLog(hibernateSession, CommonUtils.getMessage("still_image_rm_sync_ended"), RCSConstants.EventNameKey.IMAGE_REPOSITORY);
	}

	/**
	 * Runs four statements in one manual transaction: lock, fill the local sync table, prune the
	 * remote repository, then add the missing images remotely. Any SQLException rolls all of them
	 * back.
	 */
	private class StillImageRmSynchronizer implements Work {
		Rm rm;
		String rmLinkName;
		boolean successful = true;
		Throwable thrownException = null;
		
		public StillImageRmSynchronizer(Rm rm, String rmLinkName) {
			this.rm = rm;
			this.rmLinkName = rmLinkName;
		}
		
		@Override
		public void execute(Connection conn) throws SQLException {
			Statement statement1 = null;
			Statement statement2 = null;
			Statement statement3 = null;
			Statement statement4 = null;
			
		
			try {
				// Turns off autocommit so the lock and all three changes are kept or undone
				// together by the commit or rollback below.
				conn.setAutoCommit(false);
				StringBuilder sql = new StringBuilder();

				// The exclusive lock holds both local tables steady until the commit or rollback
				// ends the transaction.
				sql.append("lock table STILL_IMAGE_REPOSITORY,STILL_IMAGE_RM_SYNC in exclusive mode");

				statement1 = conn.createStatement();
				statement1.executeUpdate(sql.toString());

				sql = new StringBuilder();

				// The outer join with IS NULL picks repository images that have no row for this RM
				// yet; for example, with images A and B locally and only A recorded for RM 5, one
				// row (B, 5) is inserted.
				sql.append("INSERT INTO STILL_IMAGE_RM_SYNC(IMAGE_NAME,RM_ID,CREATED_BY,UPDATED_BY,CREATE_DATE,UPDATE_DATE) ");
				sql.append(" SELECT SIR.IMAGE_NAME, ").append(rm.getRmId()).append(", '").append(RCSConstants.STILL_IMAGE_RM_SYNC_EXECUTOR);
				sql.append("', '").append(RCSConstants.STILL_IMAGE_RM_SYNC_EXECUTOR).append("', current_timestamp, current_timestamp ");
				sql.append(" FROM STILL_IMAGE_REPOSITORY SIR, (select * from STILL_IMAGE_RM_SYNC where rm_id= ").append(rm.getRmId()).append(") SIRS ");
				sql.append(" WHERE SIR.IMAGE_NAME  = SIRS.IMAGE_NAME(+) AND SIRS.IMAGE_NAME IS NULL ");


				statement2 = conn.createStatement();
				statement2.executeUpdate(sql.toString());

				sql = new StringBuilder();

				// Removes remote rows whose name and checksum pair is not found locally; for
				// example, local A(c1), B(c2) against remote A(c1), B(c9), C(c3) deletes B and C.
				sql.append("DELETE FROM STILL_IMAGE_REPOSITORY@").append(rmLinkName);
				sql.append(" where (image_name, check_sum) not in (select image_name, check_sum from STILL_IMAGE_REPOSITORY)");

				statement3 = conn.createStatement();
				statement3.executeUpdate(sql.toString());

				sql = new StringBuilder();
				// Inserts the local images whose names are missing remotely and never updates
				// matched ones; in the example above it adds B with checksum c2 and leaves A
				// untouched.
				sql.append("MERGE INTO STILL_IMAGE_REPOSITORY@").append(rmLinkName).append(" RSIR ");
				sql.append(" USING (SELECT image_name,file_name,aspect_ratio,file_size,CHECK_SUM,IMAGE FROM STILL_IMAGE_REPOSITORY) SIR ");
				sql.append(" ON (SIR.IMAGE_NAME = RSIR.IMAGE_NAME) ");
				sql.append(" WHEN NOT MATCHED THEN INSERT (IMAGE_NAME ,FILE_NAME,ASPECT_RATIO,FILE_SIZE,CHECK_SUM,IMAGE,CREATE_DATE,UPDATE_DATE) ");
				sql.append(" VALUES (SIR.IMAGE_NAME ,SIR.FILE_NAME,SIR.ASPECT_RATIO,SIR.FILE_SIZE,SIR.CHECK_SUM,SIR.IMAGE,current_timestamp,current_timestamp) ");

				statement4 = conn.createStatement();
				statement4.executeUpdate(sql.toString());

				conn.commit();


			} catch (SQLException e) {
				// Undoes the partial work and records the cause, so the caller sees isSuccessful
				// false and raises an alarm.
				conn.rollback();
				thrownException = e;
				successful = false;
				LOGGER.error("Fialed execution of image sync to RM[" + rm.getName() + "]",e);
				return;
			} finally {
				DBUtils.close(statement1);
				DBUtils.close(statement2);
				DBUtils.close(statement3);
				DBUtils.close(statement4);
			}
		}
		
		public boolean isSuccessful() {
			return successful;
		}
		
		public Throwable getThrownException() {
			return thrownException;
		}

	}

	/**
	 * Lists the schema's database links and drops each one whose name matches no RM's derived link
	 * name.
	 */
	private class DeleteNonExistentRmDBLink implements Work {
		List<Rm> rmList ;
		boolean successful = true;
		Throwable thrownException = null;
		
		public DeleteNonExistentRmDBLink(List<Rm> rmList) {
			this.rmList = rmList;
		}
		
		@Override
		public void execute(Connection conn) throws SQLException {
			Statement statement1 = null;
			Statement statement2 = null;
			
			ResultSet rs = null;

			try {

				Set<String> entriesToRemove = new HashSet<String>();
				
				String sql = "select db_link from user_db_links ";
				statement1 = conn.createStatement();
				rs = statement1.executeQuery(sql);
				String dbLink = null;
				while (rs.next()) {
					dbLink = rs.getString("db_link");
					if (dbLink != null) {
						boolean dbLinkExist = false;
						Logger.debug("DBLink Name = " +dbLink);
						for ( Rm rm : rmList ) {
							// Upper-cased before comparing because the configurator creates links
							// with upper-cased names; for example "Rm 7" is checked as RMLNK_RM_7.
							String rmDbLinkName = (RM_DB_LINK_PREPEND + replaceWhiteSpaces(rm.getName())).toUpperCase();
							if(dbLink.equals(rmDbLinkName)) {
								dbLinkExist = true;
							}
						}
						// Collected in a set, so each name is dropped once, and the drops wait
						// until the result set has been read in full.
						if ( ! dbLinkExist ) {
							entriesToRemove.add(dbLink);
						}
						
					}
				}
				
				// now actually remove links
				for ( String dbEntry : entriesToRemove ) {
					Logger.debug("DB LINK To Remove = " + dbEntry );
					sql = "drop database link " + dbEntry;
					// Closes the statement from the previous drop before opening the next one, so
					// only one drop statement is open at a time.
					DBUtils.close(statement2);
					statement2 = conn.createStatement();
					statement2.executeUpdate(sql);
				}
			} catch (SQLException e) {
				thrownException = e;
				successful = false;
				LOGGER.error("Fialed execution of image sync to during deletion of RMs",e);
				return;
			} finally {
				DBUtils.close(rs, statement1);
				DBUtils.close(rs, statement2);
			}
		}
		public boolean isSuccessful() {
			return successful;
		}
		
		public Throwable getThrownException() {
			return thrownException;
		}
	}
	
	

	/**
	 * Drops the RM's link if it already exists and creates it again with the given credentials and
	 * the RM's IP address, so a changed address or password takes effect on every run.
	 */
	private class RemoteRmDBLinkConfigurator implements Work {
		String rmUserName;
		String rmPassword;
		String rmLinkName;
		String rmName;
		String rmIp;
		boolean successful = true;
		Throwable thrownException = null;
		
		public RemoteRmDBLinkConfigurator ( String rmUserName ,String rmPassword , String rmIp, String rmLinkName, String rmName ) {
			this.rmUserName = rmUserName;
			this.rmPassword = rmPassword;
			// Upper-cased so that the exact-match lookup below and the pruning comparison both see
			// the same form of the name.
			this.rmLinkName = rmLinkName.toUpperCase();
			this.rmName = rmName;
			this.rmIp = rmIp;
		}
		
		@Override
		public void execute(Connection conn) throws SQLException {
			Statement statement1 = null;
			Statement statement2 = null;
			Statement statement3 = null;
			ResultSet rs = null;

			try {

				// After the loop, dbLink holds the last name returned, or null when the link does
				// not exist yet.
				String sql = "select db_link from user_db_links where db_link = '" + rmLinkName +"'";
				statement1 = conn.createStatement();
				rs = statement1.executeQuery(sql);
				String dbLink = null;
				while (rs.next()) {
					dbLink = rs.getString("db_link");
				}

				if (dbLink != null) {

					sql = "drop database link " + rmLinkName ;
					statement2 = conn.createStatement();
					statement2.executeUpdate(sql);
				}

				String dblinkStr = "(DESCRIPTION = (ADDRESS_LIST = (ADDRESS = (PROTOCOL = TCP)(HOST = " + rmIp + ")(PORT = 1521)) ) (CONNECT_DATA = (SERVICE_NAME = TTV) ) )";

				// The connect descriptor is passed inline in the USING clause, so creating the
				// link needs no local network configuration entry.
				sql = "create database link " + rmLinkName + " connect to " + rmUserName + " identified by " + rmPassword
						+ " using '" + dblinkStr + "'";
				statement3 = conn.createStatement();
				statement3.executeUpdate(sql);
				

			} catch (SQLException e) {
				// On failure a drop that already ran is not restored, so the RM may be left
				// without a link until the next successful run.
				thrownException = e;
				successful = false;
				LOGGER.error("Fialed execution of image sync to RM["+ rmName+ "]",e);
				return;
			} finally {
				DBUtils.close(rs, statement1);
				DBUtils.close(statement2);
				DBUtils.close(statement3);
			}

		}
		public boolean isSuccessful() {
			return successful;
		}
		
		public Throwable getThrownException() {
			return thrownException;
		}
	}
}
