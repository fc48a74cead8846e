package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.CopyrightHolder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data access object for the copyright holders (CopyrightHolder).
 */
public class CopyrightHolderDao extends BaseDao {

	private static final Log log = LogFactory.getLog(CopyrightHolderDao.class);

	/**
	 * Returns null when no row has this id.
	 */
	public CopyrightHolder findById(long id) {
		log.debug("getting CopyrightHolder instance with id: " + id);
		try {
			// Session.get returns null rather than throwing when no row has this id.
			CopyrightHolder instance = (CopyrightHolder) getSession().get(CopyrightHolder.class.getName(), id);
			if (instance == null) {
				log.debug("get successful, no instance found");
			} else {
				log.debug("get successful, instance found");
			}
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			// Rethrown unchanged after logging, so the caller still receives the failure.
			throw re;
		}
	}
}
