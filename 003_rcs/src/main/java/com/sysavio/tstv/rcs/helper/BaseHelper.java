package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.BaseDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.LockUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import org.hibernate.Session;

/**
 * Base for the helpers: access to the DAO and helper factories, the current thread's Hibernate
 * session, and the cluster-wide resource locks. A helper holds no state of its own, so one
 * instance serves every thread.
 */
public abstract class BaseHelper {

	public RCSDaoFactory getDaoFactory() {
		return RCSDaoFactory.getDaoFactory();
	}

	@SuppressWarnings("rawtypes")
	public BaseDao getDao(Class daoClass) {
		return getDaoFactory().getDao(daoClass);
	}

	public RCSHelperFactory getHelperFactory() {
		return RCSHelperFactory.getHelperFactory();
	}

	public HibernateHelper getHibernateHelper() {
		return getHelperFactory().getHibernateHelper();
	}

	/** The current thread's session, as the hibernate helper returns it. */
	public Session getSession() {
		return getHibernateHelper().getSession();
	}

	/**
	 * @return true if the lock was acquired
	 * @throws LockNotObtainedException if the lock was not obtained within timeInSecs
	 */
	public boolean acquireResourceLock(RCSConstants.ResourceLockEnum lockType, int timeInSecs) throws LockNotObtainedException {
		return LockUtils.lock(lockType, timeInSecs);
	}

	public void releaseResourceLock(RCSConstants.ResourceLockEnum lockType) {
		LockUtils.unlock(lockType);
	}

	/**
	 * Acquires the recordables and recordings locks, waiting the time set by the
	 * RESOURCE_TIMEOUT_SECS setting (no wait when it is not set).
	 */
	public boolean acquireRecordablesRecordingsResourceLock() throws LockNotObtainedException {
		int timeInSecs = 0;
		String timeout = ConfigSettingCache.getConfigSettingCache().getValue(RCSConstants.RESOURCE_TIMEOUT_SECS);
		if (timeout != null && timeout.trim().length() > 0) {
			timeInSecs = Integer.parseInt(timeout.trim());
		}
		return acquireRecordablesRecordingsResourceLock(timeInSecs);
	}

	/**
	 * Acquires the recordables lock, then the recordings lock, as BaseDao does: false (and no lock
	 * held) when the recordings lock is not obtained.
	 *
	 * @throws LockNotObtainedException if the recordables lock was not obtained
	 */
	public boolean acquireRecordablesRecordingsResourceLock(int timeInSecs) throws LockNotObtainedException {
		return getDaoFactory().getConfigSettingDao().acquireRecordablesRecordingsResourceLock(timeInSecs);
	}

	/** Releases the pair in the reverse order of acquireRecordablesRecordingsResourceLock. */
	public void releaseRecordablesRecordingsResourceLock() {
		getDaoFactory().getConfigSettingDao().releaseRecordablesRecordingsResourceLock();
	}
}
