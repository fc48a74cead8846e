/*
 * Looks up one Headend by its string id through the Hibernate session BaseDao provides, returning
 * null when none exists; a runtime failure is logged and then rethrown to the caller.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.Headend;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data access object for the headends (Headend).
 */
public class HeadendDao extends BaseDao {

	private static final Log log = LogFactory.getLog(HeadendDao.class);

	public Headend findById(String id) {
		log.debug("getting Headend instance with id: " + id);
		try {
			// Session.get by entity name gives null rather than an exception when no row has this
			// id.
			Headend instance = (Headend) getSession().get(Headend.class.getName(), id);
			if (instance == null) {
				log.debug("get successful, no instance found");
			} else {
				log.debug("get successful, instance found");
			}
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
