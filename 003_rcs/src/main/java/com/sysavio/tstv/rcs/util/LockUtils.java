/*
 * Guards named resources across the cluster with Hazelcast locks from the default instance, one
 * lock per ResourceLockEnum name. lock waits up to the given timeout. On timeout it records a
 * critical alarm and throws, so a normal return means the lock is held. unlock releases the lock
 * with the same name.
 */
package com.sysavio.tstv.rcs.util;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;

import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LockUtils {
    private static final Log LOG = LogFactory.getLog(LockUtils.class);

    /**
     * Hazelcast gives back the same distributed lock for the same key on every member, so enum
     * names serve as cluster-wide lock names.
     */
    private static ILock getLock(String key) {
        HazelcastInstance hazelcastInstance = Cluster.getRcsDefaultInstance();
        return hazelcastInstance.getLock(key);
    }

    public static boolean lock(RCSConstants.ResourceLockEnum lockType, int timeoutInSecs) throws LockNotObtainedException {
        ILock lock = getLock(lockType.name());
        // The error code written to the alarm activity log when the lock times out.
        int errorCode = 15;
        boolean tryLock = false;
        try {
            // Waits up to timeoutInSecs. With zero it tries once without waiting.
            tryLock = lock.tryLock(timeoutInSecs, TimeUnit.SECONDS);
            if (!tryLock) {
                RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().
                    addAlarmActivityLog(errorCode, RCSConstants.AlarmSeverity.Critical.getCode(), CommonUtils.getErrorMessage("", "resource_lock_failed", lockType.name()), RCSConstants.EventNameKey.RESOURCE_LOCK);
                throw new LockNotObtainedException();
            }
            // Reached only while the lock is held, so callers always receive true.
            return tryLock;
        } catch (InterruptedException e) {
            LOG.error("TryLock was interrupted", e);
            throw new LockNotObtainedException(e);
        }
    }

    public static void unlock(RCSConstants.ResourceLockEnum lockType) {
        // Hazelcast releases the lock for the thread that owns it, so this belongs on the thread
        // that called lock.
        getLock(lockType.name()).unlock();
    }
}
