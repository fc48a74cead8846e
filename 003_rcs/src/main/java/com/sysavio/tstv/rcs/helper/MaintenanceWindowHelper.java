package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.async.RCSMaintenanceWindowProcess;
import com.sysavio.tstv.rcs.dao.MaintenanceWindowDao;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.util.RCSConstants;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the maintenance window of RCS itself (the window that belongs to no RM) through
 * MaintenanceWindowDao, and runs the RCSMaintenanceWindowProcess thread that moves RCS into
 * maintenance for that window and back online after it. The running process is kept in the
 * servlet context under RCSConstants.MaintenanceWindowConstants.MAINTENANCE_WINDOW_CONTEXT_KEY.
 */
public class MaintenanceWindowHelper extends BaseHelper {

	private static final Log log = LogFactory.getLog(MaintenanceWindowHelper.class);

	public MaintenanceWindowHelper() {
		super();
	}

	/**
	 * Returns the maintenance window of RCS, or null when none is set.
	 */
	public MaintenanceWindow getRCSMaintenanceWindow() {
		MaintenanceWindowDao maintenanceWindowDAO = (MaintenanceWindowDao) getDao(MaintenanceWindowDao.class);
		return maintenanceWindowDAO.getRCSMaintenanceWindow();
	}

	public void saveMaintenanceWindow(MaintenanceWindow window) {
		MaintenanceWindowDao maintenanceWindowDAO = (MaintenanceWindowDao) getDao(MaintenanceWindowDao.class);
		maintenanceWindowDAO.saveOrUpdate(window);
	}

	public void deleteMaintenanceWindow(MaintenanceWindow window) {
		MaintenanceWindowDao maintenanceWindowDAO = (MaintenanceWindowDao) getDao(MaintenanceWindowDao.class);
		maintenanceWindowDAO.delete(window);
	}

	/**
	 * Stops the process running for the previous settings, if any, and starts one for the RCS
	 * maintenance window as it is now stored. Without a window no process is started.
	 *
	 * @param servletContext
	 *            the context that holds the running process
	 * @param operationalStateChanged
	 *            true when the RCS operational state has just been changed by the user; passed on
	 *            to removeMaintenanceWindowProcess for the process being replaced
	 */
	public void scheduleMaintenanceWindowProcess(ServletContext servletContext, boolean operationalStateChanged) {
		removeMaintenanceWindowProcess(servletContext, operationalStateChanged);

		MaintenanceWindow window = getRCSMaintenanceWindow();
		if (window == null) {
			log.debug("No RCS maintenance window is set; no maintenance window process is started");
			return;
		}

		// The process reads the window again from its own session, and works out from the start
		// and end times whether to wait for the window or only to bring RCS back online.
		RCSMaintenanceWindowProcess process = new RCSMaintenanceWindowProcess();
		servletContext.setAttribute(RCSConstants.MaintenanceWindowConstants.MAINTENANCE_WINDOW_CONTEXT_KEY, process);
		process.start();
		log.info("RCS maintenance window process started for " + window);
	}

	/**
	 * Stops the running maintenance window process, if any, and removes it from the context. When
	 * the operational state was not changed by the user, an RCS still in maintenance is set back
	 * online, since the window that put it there no longer applies; a state the user has just
	 * chosen is left as it is.
	 *
	 * @param servletContext
	 *            the context that holds the running process
	 * @param operationalStateChanged
	 *            true when the RCS operational state has just been changed by the user
	 */
	public void removeMaintenanceWindowProcess(ServletContext servletContext, boolean operationalStateChanged) {
		RCSMaintenanceWindowProcess process = (RCSMaintenanceWindowProcess) servletContext
				.getAttribute(RCSConstants.MaintenanceWindowConstants.MAINTENANCE_WINDOW_CONTEXT_KEY);
		if (process == null) {
			return;
		}
		servletContext.removeAttribute(RCSConstants.MaintenanceWindowConstants.MAINTENANCE_WINDOW_CONTEXT_KEY);

		// The process checks the stop flag between its steps; the interrupt cuts a wait short.
		process.stopThread();
		process.interrupt();
		if (!operationalStateChanged && process.isThreadRunning()) {
			process.resetRCSOperationalState();
		}
		log.info("RCS maintenance window process stopped");
	}
}
