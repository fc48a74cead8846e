package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.StillImageRepositoryDao;

/**
 * Helper for the still image repository and its synchronisation with the RMs. The image sync
 * jobs run their JDBC work on this helper's getSession().
 */
public class StillImageRepositoryHelper extends BaseHelper {

	public StillImageRepositoryHelper() {
		super();
	}

	/**
	 * Removes the still image synchronisation entries of the RM, as its rights and rules
	 * exclusions are removed when the RM is deleted.
	 */
	public void deleteExcludedRM(Long rmId) {
		StillImageRepositoryDao stillImageDAO = (StillImageRepositoryDao) getDao(StillImageRepositoryDao.class);
		stillImageDAO.deleteStillImageRmSyncOfRm(rmId);
	}
}
