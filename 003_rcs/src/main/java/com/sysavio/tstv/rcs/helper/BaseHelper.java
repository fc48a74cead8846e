package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.BaseDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.LockUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Base for the helpers: access to the DAO and helper factories, the current thread's Hibernate
 * session, and the cluster-wide resource locks. A helper holds no state of its own, so one
 * instance serves every thread.
 */
public abstract class BaseHelper {

	private static final Log log = LogFactory.getLog(BaseHelper.class);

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
	 * Acquires the recordables lock, then the recordings lock. If the recordings lock is not
	 * obtained, the recordables lock is released and false is returned, so a caller never holds
	 * only one lock of the pair.
	 *
	 * @return true if both locks were acquired
	 * @throws LockNotObtainedException if the recordables lock was not obtained
	 */
	public boolean acquireRecordablesRecordingsResourceLock(int timeInSecs) throws LockNotObtainedException {
		boolean recordablesLocked = acquireResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK, timeInSecs);
		if (!recordablesLocked) {
			return false;
		}
		try {
			boolean recordingsLocked = acquireResourceLock(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK, timeInSecs);
			if (!recordingsLocked) {
				releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
			}
			return recordingsLocked;
		} catch (Exception e) {
			log.debug("Exception while acquiring " + RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK
					+ ", hence releasing " + RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK, e);
			releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
			return false;
		}
	}

	/** Releases the pair in the reverse order of acquireRecordablesRecordingsResourceLock. */
	public void releaseRecordablesRecordingsResourceLock() {
		releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK);
		releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
	}
}
