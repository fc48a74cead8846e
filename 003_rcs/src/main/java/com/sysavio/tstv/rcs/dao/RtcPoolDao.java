package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.RtcPool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * Data access object for the RTC pools (RtcPool).
 */
public class RtcPoolDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RtcPoolDao.class);

	/**
	 * Returns null when no row has this id.
	 */
	public RtcPool findById(Long id) {
		log.debug("getting RtcPool instance with id: " + id);
		try {
			RtcPool instance = (RtcPool) getSession().get(RtcPool.class.getName(), id);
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
	 * Returns the pool of the given RM, or null when the RM has none. An RM has one pool; should
	 * it have more, the one with the lowest id is returned.
	 */
	public RtcPool getRtcPoolByRmId(Long rmId) {
		log.debug("getting RtcPool instance of rm: " + rmId);
		try {
			Query query = getSession().createQuery("select rp from RtcPool rp where rp.rm.rmId = :rmId order by rp.poolId");
			query.setParameter("rmId", rmId);
			query.setMaxResults(1);
			return (RtcPool) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("getRtcPoolByRmId failed", re);
			throw re;
		}
	}
}
