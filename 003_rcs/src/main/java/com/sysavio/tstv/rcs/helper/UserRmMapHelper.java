package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.UserRmMapDao;
import com.sysavio.tstv.rcs.exceptions.RCSException;

/**
 * Keeps the mappings of users to the RMs they may access (UserRmMap) through UserRmMapDao.
 */
public class UserRmMapHelper extends BaseHelper {

	public UserRmMapHelper() {
		super();
	}

	/**
	 * Maps every user with access to all RMs to every RM not mapped to them yet.
	 */
	public void insertAllRmMaps() throws RCSException {
		UserRmMapDao userRmMapDAO = (UserRmMapDao) getDao(UserRmMapDao.class);
		userRmMapDAO.insertAllRmMaps();
	}

	/**
	 * Removes the RM from the mappings of every user.
	 */
	public void removeRmFromMaps(Long rmId) throws RCSException {
		UserRmMapDao userRmMapDAO = (UserRmMapDao) getDao(UserRmMapDao.class);
		userRmMapDAO.removeRmFromMaps(rmId);
	}
}
