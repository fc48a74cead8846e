package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.MaintenanceWindow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * Data access object for the RM maintenance windows (MaintenanceWindow).
 */
public class MaintenanceWindowDao extends BaseDao {

	private static final Log log = LogFactory.getLog(MaintenanceWindowDao.class);

	/**
	 * Returns the maintenance window of RCS itself, the one that belongs to no RM, or null when
	 * none is set. Should there be more, the one with the lowest id is returned.
	 */
	public MaintenanceWindow getRCSMaintenanceWindow() {
		log.debug("getting the RCS maintenance window");
		try {
			Query query = getSession().createQuery("select mw from MaintenanceWindow mw where mw.rm is null order by mw.maintenanceWindowId");
			query.setMaxResults(1);
			return (MaintenanceWindow) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("getRCSMaintenanceWindow failed", re);
			throw re;
		}
	}

	public void delete(MaintenanceWindow persistentInstance) {
		log.debug("deleting MaintenanceWindow instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}
}
