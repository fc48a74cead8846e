package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RightRmMapDao;

/**
 * Reads the mappings of rights to RMs through RightRmMapDao.
 */
public class RightRmMapHelper extends BaseHelper {

	public RightRmMapHelper() {
		super();
	}

	/**
	 * Tells whether a right that is not deleted applies to the RM.
	 */
	public boolean isRightExistsForRm(Long rmId) {
		RightRmMapDao rightRmMapDAO = (RightRmMapDao) getDao(RightRmMapDao.class);
		return rightRmMapDAO.isRightExistsForRm(rmId);
	}
}
