package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RtcPoolDao;
import com.sysavio.tstv.rcs.model.RtcPool;

/**
 * Reads the RTC pools of the RMs through RtcPoolDao.
 */
public class RtcPoolHelper extends BaseHelper {

	public RtcPoolHelper() {
		super();
	}

	/**
	 * Returns the pool of the RM, or null when it has none.
	 */
	public RtcPool getRtcPoolByRmId(Long rmId) {
		RtcPoolDao rtcPoolDAO = (RtcPoolDao) getDao(RtcPoolDao.class);
		return rtcPoolDAO.getRtcPoolByRmId(rmId);
	}

	/**
	 * Returns the id of the RM the pool belongs to.
	 */
	public long getRmIdByPoolId(Long poolId) {
		RtcPoolDao rtcPoolDAO = (RtcPoolDao) getDao(RtcPoolDao.class);
		return rtcPoolDAO.findById(poolId).getRm().getRmId();
	}
}
