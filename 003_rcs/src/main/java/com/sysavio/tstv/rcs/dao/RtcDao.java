package com.sysavio.tstv.rcs.dao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * Data access object for the RTCs (Rtc).
 */
public class RtcDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RtcDao.class);

	/**
	 * Returns the ids of all RTCs in the pools of the given RM, in id order.
	 */
	@SuppressWarnings("unchecked")
	public List<Long> getAllRtcIdsForRm(long rmId) {
		log.debug("getting the RTC ids of rm: " + rmId);
		try {
			Query query = getSession().createQuery("select rtc.rtcId from Rtc rtc where rtc.rtcPool.rm.rmId = :rmId order by rtc.rtcId");
			query.setLong("rmId", rmId);
			return query.list();
		} catch (RuntimeException re) {
			log.error("getAllRtcIdsForRm failed", re);
			throw re;
		}
	}

	/**
	 * Returns the id of the RM whose pool holds the RTC, or null when no RTC has this id.
	 */
	public Long getRmIdOfRtc(Long rtcId) {
		log.debug("getting the rm id of RTC: " + rtcId);
		try {
			Query query = getSession().createQuery("select rtc.rtcPool.rm.rmId from Rtc rtc where rtc.rtcId = :rtcId");
			query.setParameter("rtcId", rtcId);
			return (Long) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("getRmIdOfRtc failed", re);
			throw re;
		}
	}
}
