/*
 * Runs the rights pass and then the rules pass on one RM, with two schedules a few hours ahead on
 * ST1 and two rights on a contract in force. Right 1 auto-approves program PR1, and Right 2, not
 * auto-approved, covers PR2, which an auto-approving rule matches. The first test expects both
 * rights to yield recordables, both schedules to become recordings with the PR2 one mapped to the
 * rule, both to be queued for RM1, and the locks to be free afterwards. The second holds the
 * recordables lock in another thread and expects a failure with an alarm.
 */
package com.sysavio.tstv.rcs.helper;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hazelcast.core.ILock;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.util.RCSConstants;

public class RightsAndRulesHelperTest {

    @BeforeClass
    public static void startUp() throws Exception {
        HelperTestStartup.start();
        execute("insert into headend (headend_id, headend_name, time_zone) values ('HE1', 'Headend 1', 'UTC')");
        execute("insert into station (station_id, station_name, call_sign) values ('ST1', 'Station 1', 'STA1')");
        execute("insert into program (program_id, title) values ('PR1', 'Program 1'), ('PR2', 'Program 2')");
        execute("insert into lineup (lineup_id, headend_id, station_id) values (1, 'HE1', 'ST1')");
        execute("insert into rm (rm_id, name, headend_id, ip_address, port, operational_state, requested_state, is_deleted,"
                + " rm_type) values (nextval('rm_seq'), 'RM1', 'HE1', '127.0.0.1', 1, 1, 1, 0, 'L2V')");
        // Selecting from rm picks up RM1's generated ID; with one RM this inserts one row.
        execute("insert into rm_lineup (rm_id, headend_id, station_id, lineup_id) select rm_id, 'HE1', 'ST1', 1 from rm");
        // a second channel of the RM on the same lineup, with no right
        execute("insert into station (station_id, station_name, call_sign) values ('ST2', 'Station 2', 'STA2')");
        execute("insert into lineup (lineup_id, headend_id, station_id) values (1, 'HE1', 'ST2')");
        // ST2 gets no right_station_map row below, so no right applies to this channel.
        execute("insert into rm_lineup (rm_id, headend_id, station_id, lineup_id) select rm_id, 'HE1', 'ST2', 1 from rm");
        execute("insert into rtc_pool (pool_id, rm_id, name) select nextval('rtc_pool_seq'), rm_id, 'RM1_RTC_POOL' from rm");
        // two schedules within the auto approve window (one day ahead)
        execute("insert into schedule (schedule_id, station_id, program_id, start_time, end_time, duration) values"
                + " (nextval('schedule_seq'), 'ST1', 'PR1', now() + interval '2 hours', now() + interval '3 hours', 3600),"
                + " (nextval('schedule_seq'), 'ST1', 'PR2', now() + interval '4 hours', now() + interval '5 hours', 3600)");
        execute("insert into copyright_holder (copyright_holder_id, name) values (nextval('copyright_holder_seq'), 'CH1')");
        // The contract runs from a day ago to 30 days ahead, so it is in force when the passes
        // run.
        execute("insert into contract (contract_id, title, status, effective_date, expiry_date, copyright_holder_id)"
                + " select nextval('contract_seq'), 'Contract 1', 1, now() - interval '1 day', now() + interval '30 days',"
                + " copyright_holder_id from copyright_holder");
        // an auto approve right on program 1, and a right on program 2 that only a rule approves
        execute("insert into right_ (right_id, name, state, contract_id, auto_approve, priority, recording_mode, create_date)"
                + " select nextval('right_seq'), 'Right 1', 1, contract_id, 1, 1, 'VOD', now() - interval '2 minutes' from contract");
        // Right 2 is created a minute after Right 1 and has auto_approve 0, so only the rule can
        // approve its recording.
        execute("insert into right_ (right_id, name, state, contract_id, auto_approve, priority, recording_mode, create_date)"
                + " select nextval('right_seq'), 'Right 2', 1, contract_id, 0, 1, 'VOD', now() - interval '1 minute' from contract");
        // One set of content metadata, applied below to both the rights and the rule through
        // separate updates.
        String metadata = "set provider_id = 'PROVIDER1', provider_name = 'Default Provider', product = 'MOD',"
                + " category = 'General', audio_type = 'Stereo', mpaa_rating = 'NR', tv_rating = 'TV-G', catalog_entry = 0,"
                + " max_copies = 0, preview_period = 0, redundancy_count = 1";
        // There is no where clause, so every right gets the same metadata.
        execute("update right_ " + metadata);
        // Adds a playback window for each right, starting at 0 and lasting 604800 seconds, which
        // is 7 days.
        execute("insert into playback_window_restrictions (restriction_id, right_id, start_time, duration, type)"
                + " select nextval('playback_window_restrictions_seq'), right_id, 0, 604800, 'VOD' from right_");
        execute("insert into right_station_map (right_id, station_id) select right_id, 'ST1' from right_");
        // A cross join maps each right to each RM: with two rights and one RM, that is two rows.
        execute("insert into right_rm_map (right_id, rm_id) select right_id, rm_id from right_, rm");
        execute("insert into right_program_map (right_id, program_id) select right_id, 'PR1' from right_ where name = 'Right 1'");
        execute("insert into right_program_map (right_id, program_id) select right_id, 'PR2' from right_ where name = 'Right 2'");
        // Rule 1 is auto-approved and, through the map below, matches only program PR2.
        execute("insert into recording_rules (rule_id, name, state, auto_approve, priority, attach_poster) values"
                + " (nextval('recording_rules_seq'), 'Rule 1', 1, 1, 1, 0)");
        execute("update recording_rules " + metadata);
        execute("insert into rec_rules_program_map (rule_id, program_id) select rule_id, 'PR2' from recording_rules");
    }

    /** Opens the session as AutoApproveExecutionJob does, and begins its transaction. */
    private static Session openSession() {
        // Opened under the same name the job uses; the transaction begun here is committed or
        // abandoned by the calling test.
        Session session = RCSHelperFactory.getHelperFactory().getHibernateHelper()
                .openNewSession(RCSConstants.AUTO_APPROVE_RIGHT_EXECUTOR);
        session.beginTransaction();
        return session;
    }

    private static boolean isLocked(RCSConstants.ResourceLockEnum lock) {
        // Looks up the cluster lock by the enum constant's name, the same key the holder thread in
        // the second test locks.
        return Cluster.getRcsDefaultInstance().getLock(lock.name()).isLocked();
    }

    @Test
    public void rightsPassThenRulesPassCreateRecordablesAndRecordings() throws Exception {
        HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        Session session = openSession();
        try {
            RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper().processRightsAndRules(false, Integer.MAX_VALUE);
            // Committed so that the SQL checks below see the rows the passes wrote.
            hibernate.commit();
        } finally {
            hibernate.closeSession(session);
        }

        // the rights pass: a recordable for each right, and a recording for the auto approve right's one
        assertEquals("PR1 Right 1, PR2 Right 2", queryValue("select string_agg(s.program_id || ' ' || r.name, ', '"
                + " order by s.program_id) from recordable_rights_map join schedule s using (schedule_id)"
                + " join right_ r using (right_id)"));
        // the rules pass: a recording for the recordable the rule matches, mapped to the rule
        assertEquals("PR1 Right 1, PR2 Right 2 Rule 1", queryValue("select string_agg(s.program_id || ' ' || r.name"
                + " || coalesce(' ' || rr.name, ''), ', ' order by s.program_id) from recording rec"
                + " join schedule s using (schedule_id) join right_ r on (r.right_id = rec.right_id)"
                + " left join recording_rec_rules_map m on (m.recording_id = rec.recording_id)"
                + " left join recording_rules rr on (rr.rule_id = m.rule_id)"));
        // each new recording is queued for its RM
        assertEquals("PR1 RM1, PR2 RM1", queryValue("select string_agg(program_id || ' ' || rm_name, ', '"
                + " order by program_id) from recording_queue"));
        // Both locks must be free once the passes return, or a later pass would find them held.
        assertFalse(isLocked(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK));
        assertFalse(isLocked(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK));
    }

    @Test
    public void theLockHeldElsewhereStopsThePassesWithAnAlarm() throws Exception {
        // locked makes the test wait until the holder owns the lock; done keeps the holder from
        // unlocking until the test has finished.
        CountDownLatch locked = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            ILock lock = Cluster.getRcsDefaultInstance().getLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK.name());
            // A Hazelcast ILock belongs to the thread that took it, so while this thread holds it
            // the test thread cannot obtain it.
            lock.lock();
            locked.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                lock.unlock();
            }
        });
        holder.start();
        // Without this wait the passes could take the lock before the holder does, and the
        // expected exception would not come.
        locked.await();
        Session session = openSession();
        try {
            // Any normal return from this call fails the test; only LockNotObtainedException is
            // accepted.
            RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper().processRightsAndRules(false, 0);
            fail("the recordables lock is held by another thread");
        } catch (LockNotObtainedException expected) {
            // the critical alarm 15 names the lock
            assertEquals(1L, session.createQuery("select count(*) from Alarm where errorCode.errorCode = 15"
                    + " and description like '%RECORDABLES_RESOURCE_LOCK%'").uniqueResult());
        } finally {
            // Order matters here: the session is closed, then done releases the holder, and join
            // waits until it has unlocked, so the lock is free for whichever test runs next.
            RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
            done.countDown();
            holder.join();
        }
    }
}
