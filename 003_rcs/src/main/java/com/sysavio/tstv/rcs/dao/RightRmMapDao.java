package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.RightRmMap;
import com.sysavio.tstv.rcs.model.RightRmMapId;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data access object for the right to RM mappings (RightRmMap).
 */
public class RightRmMapDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RightRmMapDao.class);

	/**
	 * Returns null when no row has this id.
	 */
	public RightRmMap findById(RightRmMapId id) {
		log.debug("getting RightRmMap instance with id: " + id);
		try {
			RightRmMap instance = (RightRmMap) getSession().get(RightRmMap.class.getName(), id);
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
