/*
 * Looks up right-to-RM mappings through the Hibernate session from BaseDao: a single mapping by
 * its composite id, and a count of the rights that are not deleted and are mapped to one RM. Each
 * method logs a failing RuntimeException and rethrows it.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.RightRmMap;
import com.sysavio.tstv.rcs.model.RightRmMapId;
import com.sysavio.tstv.rcs.util.RCSConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * Data access object for the right to RM mappings (RightRmMap).
 */
public class RightRmMapDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RightRmMapDao.class);

	public RightRmMap findById(RightRmMapId id) {
		log.debug("getting RightRmMap instance with id: " + id);
		try {
			// Session.get returns null when no mapping has this id, so callers must handle a null
			// result.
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

	/**
	 * Tells whether a right that is not deleted is mapped to the RM.
	 */
	public boolean isRightExistsForRm(Long rmId) {
		try {
			Query query = getSession().createQuery("select count(map.id.rightId) from RightRmMap map "
					+ "where map.right.state <> :deletedState and map.id.rmId = :rmId");
			query.setInteger("deletedState", RCSConstants.State.STATE_DELETED);
			query.setParameter("rmId", rmId);
			// A count query always yields one row, so uniqueResult is a Long that is zero when
			// nothing matches.
			long count = (Long) query.uniqueResult();
			log.debug("Rights Count: " + count);
			return count > 0;
		} catch (RuntimeException re) {
			log.error("isRightExistsForRm failed", re);
			throw re;
		}
	}
}
