/*
 * Runs LockUtils and RMCache in a one-member web cluster joined by this JVM, on a database started
 * through Hibernate. Locks are held per thread, so a single-thread executor plays the other
 * caller, and each of its attempts opens and commits its own session. The lock test also reads
 * alarm_activitylog for the severity recorded after the refused attempt. The cache test polls
 * because the host mapping does not appear at once.
 */
package com.sysavio.tstv.rcs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.ClusterTestSupport;
import com.sysavio.tstv.rcs.util.RCSConstants.ResourceLockEnum;

/**
 * The RCS web cluster of one member (this JVM, on loopback): it is the master, its resource locks
 * keep out a second caller, and it shares the RM host map.
 */
public class LockUtilsTest {

    /** The other caller: locks are held per thread. */
    private static final ExecutorService otherCaller = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void start() throws Exception {
        DbTestSupport.startHibernate();
        // Joining is skipped if this JVM is already a member, so the cluster is shared with other
        // tests in the same run.
        ClusterTestSupport.joinClusterOfThisJvm();
    }

    @AfterClass
    public static void stop() {
        otherCaller.shutdownNow();
    }

    /** Tries the lock as the other caller, within a session of its own as the jobs have. */
    private static boolean lockAsOtherCaller() throws Exception {
        return otherCaller.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
                Session session = hibernate.openNewSession("test");
                session.beginTransaction();
                try {
                    // unlock runs only if lock returned normally; a LockNotObtainedException
                    // reports the lock as held elsewhere.
                    LockUtils.lock(ResourceLockEnum.RECORDINGS_RESOURCE_LOCK, 1);
                    LockUtils.unlock(ResourceLockEnum.RECORDINGS_RESOURCE_LOCK);
                    return true;
                } catch (LockNotObtainedException e) {
                    return false;
                } finally {
                    // Runs on both outcomes, so the session is committed and closed after a
                    // refusal too.
                    hibernate.commitAndCloseSession(session);
                }
            }
        }).get();
    }

    @Test
    public void aLockHeldByOneCallerTimesOutTheNextWithACriticalAlarm() throws Exception {
        assertTrue("the only member is the master", Cluster.isRcsMaster());
        assertTrue(LockUtils.lock(ResourceLockEnum.RECORDINGS_RESOURCE_LOCK, 1));
        try {
            if (lockAsOtherCaller()) {
                fail("the other caller got a held lock");
            }
        } finally {
            // Released in finally, so a failed assertion does not leave the lock held for the last
            // check or for other tests.
            LockUtils.unlock(ResourceLockEnum.RECORDINGS_RESOURCE_LOCK);
        }
        assertEquals(Integer.valueOf(RCSConstants.AlarmSeverity.Critical.getCode()),
                DbTestSupport.queryValue("select severity from alarm_activitylog where error_code = 15"));
        assertTrue("a released lock is free", lockAsOtherCaller());
    }

    @Test
    public void theRmHostMapFollowsTheClusterMap() throws Exception {
        Rm rm = new Rm();
        rm.setIpAddress("localhost");
        RMCache cache = RMCache.getInstance();
        cache.addRm(rm);
        // Polls up to 50 times at 100 ms, about five seconds, until localhost maps to another
        // address.
        for (int i = 0; i < 50 && "localhost".equals(cache.getMappedIPAddress("localhost")); i++) {
            Thread.sleep(100);
        }
        assertEquals("127.0.0.1", cache.getMappedIPAddress("localhost"));
        assertEquals("localhost", cache.getMappedDNSName("127.0.0.1"));

        cache.removeRm(rm);
        for (int i = 0; i < 50 && !"127.0.0.1".equals(cache.getMappedDNSName("127.0.0.1")); i++) {
            Thread.sleep(100);
        }
        assertEquals("an unknown host stays as it is", "localhost", cache.getMappedIPAddress("localhost"));
    }
}
