package com.sysavio.tstv.rcs.quartzjob;

import com.sysavio.tstv.rcs.epg.parser.EPGParser;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.xml.sax.SAXException;

/**
 * Quartz job that downloads the EPG files from the provider's FTP server (EPG_FTP_HOST,
 * EPG_FTP_PORT, EPG_FTP_FOLDER, EPG_FTP_USER_ID, EPG_FTP_PASSWORD) into EPG_ORACLE_DIR, then
 * validates each one against the EPG schema and ingests it with EPGHelper.synchronize. It works
 * only on the RCS cluster master, only while RCS is online and the manager is not in maintenance
 * mode. Being stateful, it never runs twice at the same time.
 * <p>
 * Only *.xml files are fetched, in name order. A file that has been handled is moved to
 * EPG_AFTER_PROCESS_DIR, whether its ingest succeeded or not; a remote file whose name and size
 * match a file there is not fetched again. Each download is recorded as an EPG_DOWNLOAD activity;
 * a failed download or a file that does not match the schema raises critical alarm 1, and
 * EPGSynchronizer records the ingest itself.
 */
public class EpgDataDownloadJob extends AbstractRCSJob implements StatefulJob {

	private static final Log LOGGER = LogFactory.getLog(EpgDataDownloadJob.class);

	private static final String EPG_FILE_EXTENSION = ".xml";
	private static final int EPG_INGEST_FAILED_ERROR_CODE = 1;
	/** Connect, control and data timeout of the FTP connection, in milliseconds. */
	private static final int FTP_TIMEOUT = 60000;

	public void execute(JobExecutionContext context) throws JobExecutionException {

		// Only RCS master downloads, so the cluster ingests each file once.
		if (!Cluster.isRcsMaster()) {
			return;
		}
		EpgDataDownloadManager manager = EpgDataDownloadManager.getInstance();
		synchronized (manager) {
			if (manager.isMaintenaceMode()) {
				LOGGER.info("EPG data download is skipped since RCS is entering or in maintenance.");
				return;
			}
			manager.setJobRunning(true);
		}
		HibernateHelper helper = getHelperFactory().getHibernateHelper();
		Session hibernateSession = null;
		try {
			hibernateSession = helper.openNewSession(RCSConstants.EPG_DOWNLOAD_USER);
			hibernateSession.beginTransaction();
			boolean online = isRCSOnline(hibernateSession);
			helper.commit();
			if (!online) {
				LOGGER.info("Unable to run EPG data download job due to RCS operational state is not online.");
				return;
			}

			List<File> epgFiles = downloadEpgFiles(hibernateSession);
			helper.closeSession(hibernateSession);
			hibernateSession = null;

			for (File epgFile : epgFiles) {
				// Files left behind stay in EPG_ORACLE_DIR and are fetched again by the next run.
				if (manager.isMaintenaceMode()) {
					LOGGER.info("EPG ingest stopped since RCS is entering maintenance.");
					break;
				}
				ingest(epgFile);
			}
		}
		catch (Exception ex) {
			LOGGER.error("Error while executing EPG data download job", ex);
		}
		finally {
			helper.closeSession(hibernateSession);
			manager.setJobRunning(false);
		}
	}

	/**
	 * Returns the files fetched by this run; an empty list when the download failed, after the
	 * alarm has been raised.
	 */
	private List<File> downloadEpgFiles(Session hibernateSession) {
		String host = ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_FTP_HOST);
		String port = ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_FTP_PORT);
		String folder = ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_FTP_FOLDER);
		String source = "ftp://" + host + ":" + port + folder;
		List<File> epgFiles = new ArrayList<File>();
		try {
			download(host, Integer.parseInt(port), folder, epgFiles);
		}
		catch (Exception ex) {
			LOGGER.error("Could not download the EPG files from " + source, ex);
			addAlarm(hibernateSession, "EPG download from " + source + " failed: " + ex.getMessage());
			return new ArrayList<File>();
		}
		Transaction tx = hibernateSession.beginTransaction();
		for (File epgFile : epgFiles) {
			getHelperFactory().getAlarmActivityLogHelper().addActivityLog(
					"EPG file " + epgFile.getName() + " downloaded from " + source + ".",
					RCSConstants.EventNameKey.EPG_DOWNLOAD);
		}
		tx.commit();
		return epgFiles;
	}

	private void download(String host, int port, String folder, List<File> epgFiles) throws IOException {
		File epgDir = new File(ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_ORACLE_DIR));
		File processedDir = new File(ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_AFTER_PROCESS_DIR));
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(FTP_TIMEOUT);
		ftp.setDefaultTimeout(FTP_TIMEOUT);
		ftp.setDataTimeout(Duration.ofMillis(FTP_TIMEOUT));
		try {
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				throw new IOException("FTP server refused the connection: " + ftp.getReplyString());
			}
			// ConfigReader has already decoded the user id and password.
			if (!ftp.login(ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_FTP_USER_ID),
					ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_FTP_PASSWORD))) {
				throw new IOException("FTP login failed: " + ftp.getReplyString());
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (!ftp.changeWorkingDirectory(folder)) {
				throw new IOException("FTP folder " + folder + " could not be opened: " + ftp.getReplyString());
			}
			FTPFile[] remoteFiles = ftp.listFiles();
			Arrays.sort(remoteFiles, new Comparator<FTPFile>() {
				public int compare(FTPFile file1, FTPFile file2) {
					return file1.getName().compareTo(file2.getName());
				}
			});
			for (FTPFile remoteFile : remoteFiles) {
				String name = remoteFile.getName();
				if (!remoteFile.isFile() || !name.toLowerCase().endsWith(EPG_FILE_EXTENSION)) {
					continue;
				}
				File processedFile = new File(processedDir, name);
				if (processedFile.exists() && processedFile.length() == remoteFile.getSize()) {
					continue;
				}
				File epgFile = new File(epgDir, name);
				OutputStream out = FileUtils.openOutputStream(epgFile);
				boolean retrieved;
				try {
					retrieved = ftp.retrieveFile(name, out);
				}
				finally {
					out.close();
				}
				if (!retrieved) {
					throw new IOException("EPG file " + name + " could not be downloaded: " + ftp.getReplyString());
				}
				epgFiles.add(epgFile);
			}
			ftp.logout();
		}
		finally {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
	}

	/**
	 * Validates and ingests one file in a session of its own, then moves it to
	 * EPG_AFTER_PROCESS_DIR.
	 */
	private void ingest(File epgFile) {
		HibernateHelper helper = getHelperFactory().getHibernateHelper();
		Session hibernateSession = helper.openNewSession(RCSConstants.EPG_DOWNLOAD_USER);
		try {
			new EPGParser(epgFile.getPath()).validate();
			getHelperFactory().getEPGHelper().synchronize(epgFile.getPath(), false);
			// EPGSynchronizer commits each of its steps but the last, the EPG completion time
			// setting, which this commit writes.
			hibernateSession.beginTransaction().commit();
		}
		catch (SAXException ex) {
			LOGGER.error("EPG file " + epgFile + " does not match the EPG schema", ex);
			addAlarm(hibernateSession, "EPG file " + epgFile.getName() + " does not match the EPG schema: " + ex.getMessage());
		}
		catch (Exception ex) {
			// EPGSynchronizer has already raised the ingest failure alarm.
			LOGGER.error("Could not ingest EPG file " + epgFile, ex);
		}
		finally {
			helper.closeSession(hibernateSession);
		}
		File processedDir = new File(ConfigReader.getConfigProperty(RCSConstants.ConfigKeys.EPG_AFTER_PROCESS_DIR));
		try {
			Files.createDirectories(processedDir.toPath());
			Files.move(epgFile.toPath(), new File(processedDir, epgFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException ex) {
			LOGGER.error("Could not move EPG file " + epgFile + " to " + processedDir, ex);
		}
	}

	private void addAlarm(Session hibernateSession, String description) {
		if (hibernateSession.getTransaction().isActive()) {
			hibernateSession.getTransaction().rollback();
		}
		Transaction tx = hibernateSession.beginTransaction();
		getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
				EPG_INGEST_FAILED_ERROR_CODE,
				RCSConstants.AlarmSeverity.Critical.getCode(),
				description,
				RCSConstants.EventNameKey.EPG_DOWNLOAD);
		tx.commit();
	}
}
