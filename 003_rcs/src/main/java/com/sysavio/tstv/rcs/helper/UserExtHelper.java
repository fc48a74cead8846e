package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.UserExtDao;
import com.sysavio.tstv.rcs.model.UserExt;

/**
 * Reads the RCS settings of the users (UserExt) through UserExtDao.
 */
public class UserExtHelper extends BaseHelper {

	public UserExtHelper() {
		super();
	}

	/**
	 * Returns null when the user has no row.
	 */
	public UserExt getUserExt(Long userId) {
		UserExtDao userExtDAO = (UserExtDao) getDao(UserExtDao.class);
		return userExtDAO.findById(userId);
	}
}
