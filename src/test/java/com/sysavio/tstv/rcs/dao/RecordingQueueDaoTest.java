package com.sysavio.tstv.rcs.dao;

import static org.junit.Assert.assertEquals;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

/**
 * The bulk queue requests of the rights and rules jobs: one message per recording for the RM of
 * its pool and for each of that RM's mirrors that is not deleted.
 */
public class RecordingQueueDaoTest {

    private static final String MESSAGES = "select string_agg(recording_id || ':' || request_type || ':' || rm_id || ':' || pool_id"
            + " || ':' || contract_id || ':' || station_offset || ':' || coalesce(vod_duration, 0), ',' order by recording_id, rm_id)"
            + " from recording_queue";

    private Session session;

    @BeforeClass
    public static void startHibernate() throws Exception {
        DbTestSupport.startHibernate();
    }

    /**
     * RM 1 (pool 11) has mirrors RM 3 (pool 13) and the deleted RM 4 (pool 14); recordings 1 and 2
     * of right 1 (contract 7) are in pool 11, on schedules 901 and 902 of station 101.
     */
    @Before
    public void storeRows() throws Exception {
        DbTestSupport.resetDatabase();
        DbTestSupport.execute("insert into rm (rm_id, name, parent_rm_id, is_deleted) values (1, 'RM1', null, 0), (3, 'RM3', 1, 0), (4, 'RM4', 1, 1);"
                + "insert into rtc_pool (pool_id, rm_id) values (11, 1), (13, 3), (14, 4);"
                + "insert into rm_lineup (rm_id, headend_id, station_id, lineup_id, off_set) values (1, 'HE1', '101', 1, 30);"
                + "insert into program (program_id, title) values ('P1', 'Alpha');"
                + "insert into schedule (schedule_id, station_id, program_id, start_time, end_time) values"
                + " (901, '101', 'P1', now() + interval '1 day', now() + interval '25 hours'),"
                + " (902, '101', 'P1', now() + interval '2 days', now() + interval '49 hours');"
                + "insert into right_ (right_id, state, contract_id) values (1, 1, 7);"
                + "insert into recording (recording_id, schedule_id, pool_id, right_id, status) values (1, 901, 11, 1, 3), (2, 902, 11, 1, 3);"
                + "insert into playback_window_restrictions (restriction_id, recording_id, duration, type) values (1, 1, 3600, 'VOD')");
        session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession("test");
    }

    @After
    public void closeSession() {
        RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
    }

    /** Update requests go out for the recordings the auto approval just created, and only for them. */
    @Test
    public void newRecordingsAreQueuedForTheirRmAndItsLiveMirrors() throws Exception {
        DbTestSupport.execute("insert into auto_approved_recording values (1)");
        RCSDaoFactory.getDaoFactory().getRecordingQueueDao().dispatchRecordingRequestForNewRecordings();
        assertEquals("1:1:1:11:7:30:3600,1:1:3:13:7:30:3600", DbTestSupport.queryValue(MESSAGES));
    }

    /** Delete requests go out for the recordings of the invalid recordables (schedule and RM), and only for them. */
    @Test
    public void recordingsOfInvalidRecordablesAreQueuedForDeletion() throws Exception {
        DbTestSupport.execute("insert into invalid_recordable_rights_map (right_id, schedule_id, rm_id) values (1, 902, 1), (1, 901, 3)");
        RCSDaoFactory.getDaoFactory().getRecordingQueueDao().dispatchDeleteRecordingRequestOfInvalidRecordables();
        assertEquals("2:2:1:11:7:30:0,2:2:3:13:7:30:0", DbTestSupport.queryValue(MESSAGES));
    }
}
