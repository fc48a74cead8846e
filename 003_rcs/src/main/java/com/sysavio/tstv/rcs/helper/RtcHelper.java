package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RtcDao;
import com.sysavio.tstv.rcs.exceptions.RCSException;

import java.util.List;

/**
 * Reads the RTCs of the RMs through RtcDao.
 */
public class RtcHelper extends BaseHelper {

	public RtcHelper() {
		super();
	}

	/**
	 * Returns the ids of all RTCs of the RM, in id order.
	 */
	public List<Long> getAllRtcIdsForRm(int rmId) throws RCSException {
		RtcDao rtcDAO = (RtcDao) getDao(RtcDao.class);
		return rtcDAO.getAllRtcIdsForRm(rmId);
	}

	/**
	 * Returns "rmId-rtcId" for the RTC, e.g. "3-7" for RTC 7 of RM 3.
	 */
	public String getRtcAndRmId(Long rtcId) throws RCSException {
		RtcDao rtcDAO = (RtcDao) getDao(RtcDao.class);
		return rtcDAO.getRmIdOfRtc(rtcId) + "-" + rtcId;
	}
}
