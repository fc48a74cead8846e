package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.HeadendDao;
import com.sysavio.tstv.rcs.model.Headend;

/**
 * Reads the headends through HeadendDao.
 */
public class HeadendHelper extends BaseHelper {

	public HeadendHelper() {
		super();
	}

	/**
	 * Returns the headend with the given id, or null when there is none.
	 */
	public Headend findById(String headendId) {
		HeadendDao headendDAO = (HeadendDao) getDao(HeadendDao.class);
		return headendDAO.findById(headendId);
	}
}
