/*
 * Tests RecordingDao's queries and updates against PostgreSQL. Before each test the database is
 * reset and the same fixture is inserted: two RMs with one pool each, two stations, two programs
 * and three schedules. Tests add recordings through the recording helper, call DAO methods in the
 * order a job would, and read the outcome back through DbTestSupport. The reads are often one
 * string_agg of id:value pairs, so a single assertion covers every row. The remaining helpers
 * build an RM Status, measure a recording-to-schedule time gap in seconds, and collect recording
 * ids into a set.
 */
package com.sysavio.tstv.rcs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.dto.HARecordingStatus;
import com.sysavio.tstv.rcs.epg.parser.EPGScheduleInterval;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.Schedule;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcsrminterface.model.Status;

/**
 * The recording queries the approval, rights, rules, EPG and RM status jobs decide on. Recording
 * statuses: 1 deleted, 2 success, 3 scheduled.
 */
public class RecordingDaoTest {

    private RecordingDao dao;

    private Session session;

    @BeforeClass
    public static void startHibernate() throws Exception {
        DbTestSupport.startHibernate();
    }

    /**
     * RM 1 (pool 11) has station 101 in its lineup with a 30 s offset, RM 2 (pool 12) has none;
     * schedule 901 (101, tomorrow) and 902 (102, tomorrow) are in the future, 903 (101) is past.
     */
    @Before
    public void storeRows() throws Exception {
        // The reset comes first, so each test sees only this fixture plus its own rows.
        DbTestSupport.resetDatabase();
        // Truncating now() to the hour gives 901 and 902 exactly the same start and end. 903 ended
        // 47 hours ago. P1's MPAA rating XX and 901's TV-14 feed the rating checks of the
        // auto-approval test.
        DbTestSupport.execute("insert into headend (headend_id, time_zone) values ('HE1', 'UTC');"
                + "insert into rm (rm_id, name, headend_id, is_deleted) values (1, 'RM1', 'HE1', 0), (2, 'RM2', 'HE1', 0);"
                + "insert into rtc_pool (pool_id, rm_id) values (11, 1), (12, 2);"
                + "insert into station (station_id, call_sign) values ('101', 'ATV'), ('102', 'BTV');"
                + "insert into rm_lineup (rm_id, headend_id, station_id, lineup_id, off_set) values (1, 'HE1', '101', 1, 30);"
                + "insert into program (program_id, title, mpaa_rating) values ('P1', 'Alpha', 'XX'), ('P2', 'Bravo', 'PG');"
                + "insert into schedule (schedule_id, station_id, program_id, start_time, end_time, duration, tv_rating) values"
                + " (901, '101', 'P1', date_trunc('hour', now()) + interval '1 day', date_trunc('hour', now()) + interval '25 hours', 3600, 'TV-14'),"
                + " (902, '102', 'P2', date_trunc('hour', now()) + interval '1 day', date_trunc('hour', now()) + interval '25 hours', 3600, 'TV-14'),"
                + " (903, '101', 'P1', now() - interval '2 days', now() - interval '47 hours', 3600, null)");
        session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession("test");
        dao = RCSDaoFactory.getDaoFactory().getRecordingDao();
    }

    @After
    public void closeSession() {
        RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
    }

    /**
     * Inserts a recording for right 1 with status code 200. It copies the schedule's start and end
     * into the adjusted times through an insert-select. For example, recording(1, 901, 11, 3,
     * "A1") makes a scheduled recording in RM 1's pool that spans exactly 901's hour.
     */
    private static void recording(long id, long scheduleId, long poolId, int status, String assetId) throws Exception {
        DbTestSupport.execute("insert into recording (recording_id, schedule_id, pool_id, right_id, status, status_code, asset_id,"
                + " adjusted_start_time, adjusted_end_time) select " + id + ", schedule_id, " + poolId + ", 1, " + status
                + ", 200, '" + assetId + "', start_time, end_time from schedule where schedule_id = " + scheduleId);
    }

    /** Approval, record-now, lineup changes and right updates find a schedule's recordings by pool, station and right. */
    @Test
    public void approvalFindsTheLiveRecordingsOfSchedulePoolStationAndRight() throws Exception {
        // Recording 1 is scheduled in pool 11, recording 2 is deleted in pool 12, and recording 3
        // succeeded on the past schedule 903.
        recording(1, 901, 11, 3, "A1");
        recording(2, 901, 12, 1, "A2");
        recording(3, 903, 11, 2, "A3");
        Schedule schedule = (Schedule) session.get(Schedule.class, 901L);

        assertEquals(Long.valueOf(1), dao.findRecording(901L, 11L).getRecordingId());
        assertEquals("a deleted recording is found too", Long.valueOf(2), dao.findRecording(901L, 12L).getRecordingId());
        // Schedule 902 has no recording at all, so null is expected rather than an exception.
        assertNull(dao.findRecording(902L, 11L));

        // Ids come back as strings. Pool 12's only recording on 901 is the deleted recording 2,
        // and it is expected not to be listed.
        assertEquals(Arrays.asList("1"), dao.findAllRecordings(101, schedule.getStartTime(), schedule.getEndTime(), 11L));
        assertEquals(Arrays.asList(), dao.findAllRecordings(101, schedule.getStartTime(), schedule.getEndTime(), 12L));

        assertTrue(dao.isRecordingExists("101", 1));
        assertFalse("deleted or ended recordings don't count", dao.isRecordingExists("101", 2));

        List<Recording> ofRight = dao.getRecordingsForRight(1L);
        // Recording 3 is included even though its schedule is over, while the deleted recording 2
        // is left out.
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 3L)), ids(ofRight));
    }

    /** An RM status finds its recording by asset id and pool; the staged statuses become each RM's last status. */
    @Test
    public void rmStatusResolvesItsRecordingAndKeepsTheLastStatusOfEachRm() throws Exception {
        recording(1, 901, 11, 3, "A1");
        // An unknown asset and pool pair gives 0 for the id, and an unknown asset gives -1 for the
        // status code; no exception is thrown. The 200 comes from the recording helper.
        assertEquals(1L, dao.getRecordingId("A1", 11));
        assertEquals(0L, dao.getRecordingId("A1", 12));
        assertEquals(200, dao.getRecordingStatus("A1", 11));
        assertEquals(-1, dao.getRecordingStatus("A9", 11));

        // Each Status carries an RM id, a pool id and a code. The third argument (4 here, 2 later)
        // and the fourth (null or a warning value) are passed straight through.
        dao.addTempRecValue(1, status(1, 11, 201), 4, null);
        dao.addTempRecValue(1, status(3, 11, 202), 4, 1);
        dao.addTempRecValue(1, status(2, 12, 203), 4, null);
        // Calling this between stagings lets the later 204 for RM 1 replace 201. RM 2's status
        // came with pool 12 and is expected to be absent, while RM 3's, staged with pool 11 and
        // warning 1, is kept.
        dao.addHARecordingStatus(1L, 11);
        dao.addTempRecValue(1, status(1, 11, 204), 2, null);
        dao.addHARecordingStatus(1L, 11);
        Map<Long, HARecordingStatus> last = dao.getHARecordingStatuses(1L);
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 3L)), last.keySet());
        assertEquals(204, last.get(1L).getStatusCode());
        assertEquals(1, last.get(3L).getWarning());

        // Writing back the 204 entry, which was staged with 2 as its third argument, is expected
        // to set both the recording's status code to 204 and its status to 2 (success).
        dao.updateHARecordingStatus(last.get(1L));
        assertEquals(204, dao.getRecordingStatusByRecodingId(1L));
        assertEquals(2, ((Number) DbTestSupport.queryValue("select status from recording where recording_id = 1")).intValue());
    }

    /** The rights job marks deleted only the recordings of the invalid recordables (schedule and RM of the pool). */
    @Test
    public void invalidRecordablesDeleteOnlyTheirRecordings() throws Exception {
        recording(1, 901, 11, 3, "A1");
        recording(2, 901, 12, 3, "A2");
        // The invalid recordable is right 1, schedule 901 and RM 1. That matches recording 1 in
        // pool 11 but not recording 2 in RM 2's pool 12.
        DbTestSupport.execute("insert into invalid_recordable_rights_map (right_id, schedule_id, rm_id) values (1, 901, 1);"
                + "insert into conflicting_recording values (1), (2);"
                + "insert into playback_window_restrictions (restriction_id, recording_id, type) values (1, 1, 'VOD'), (2, 2, 'VOD')");
        // Order matters: the recording is marked deleted first, and the following calls then clear
        // the conflicting and playback-window rows of the deleted recordings, so only recording
        // 2's rows survive.
        dao.deleteRecordingsOfInvalidRecordables();
        dao.deleteConflictingRecordingsOfInvalidRecordables();
        dao.deletePlaybackWindowRestrictionsForDeletedRecordings();
        assertEquals("1:1,2:3", DbTestSupport.queryValue("select string_agg(recording_id || ':' || status, ',' order by recording_id) from recording"));
        assertEquals("2", DbTestSupport.queryValue("select string_agg(recording_id || '', ',') from conflicting_recording"));
        assertEquals("2", DbTestSupport.queryValue("select string_agg(recording_id || '', ',') from playback_window_restrictions"));
    }

    /**
     * Auto approval replaces the deleted recording of a matched recordable and creates one for
     * each matched recordable whose station is in the RM lineup, timed by offsets, lineup offset
     * and the right's playback windows, with configured ratings only; each gets an activity log.
     */
    @Test
    public void autoApprovalCreatesRecordingsOfTheMatchedRecordables() throws Exception {
        // Deleted recording 9 on 901 in pool 11 is the one to be replaced.
        recording(9, 901, 11, 1, "OLD");
        // Of the matched recordables, 902's station 102 is outside RM 1's lineup, and 903 is past
        // and belongs to right 2, so only 901 is expected to produce a recording.
        DbTestSupport.execute("insert into auto_approved_recordable_rights_map (right_id, rm_id, schedule_id) values (1, 1, 901), (1, 1, 902), (2, 1, 903);"
                + "insert into playback_window_restrictions (restriction_id, right_id, start_time, duration, type) values (1, 1, 0, 86400, 'VOD')");
        // The setting cache is initialised from this test's session before any creation call.
        ConfigSettingCache.initialize(session);
        Recording prototype = new Recording();
        prototype.setRightId(1L);
        prototype.setStatus(3);
        prototype.setOffsetStartTime(new BigDecimal(-60));
        prototype.setOffsetEndTime(new BigDecimal(120));
        MetadataModel metadata = new MetadataModel();
        metadata.setMpaaRating("NR");
        metadata.setTvRating("TV-G");
        prototype.setMetadataModel(metadata);

        // The calls follow the job's order: find and drop the obsolete deleted recordings, clear
        // the staging, then create.
        dao.getObsoleteDeletedRecordings(prototype);
        dao.deleteObsoleteDuplicateRecordings();
        dao.cleanTempAutoApprovedRecordings();
        dao.createAutoApprovedRecordings(prototype);

        // Exactly one row is expected, and recording 9 is gone. P1's XX MPAA rating gives way to
        // the prototype's NR, while the schedule's TV-14 is kept over TV-G.
        assertEquals("901:11:3:NR:TV-14", DbTestSupport.queryValue("select string_agg(schedule_id || ':' || pool_id || ':' || status"
                + " || ':' || mpaa_rating || ':' || tv_rating, ',') from recording"));
        // Offsets -60 and +120 plus the lineup offset of 30 give -30 and 150. The VOD window
        // starting at 0 s and lasting 86400 s gives licence dates of -60 and 86400 + 120 s
        // relative to the schedule start.
        assertEquals(Arrays.asList(-30L, 150L, -60L, 86400L + 120L), Arrays.asList(
                seconds("r.adjusted_start_time - s.start_time"), seconds("r.adjusted_end_time - s.end_time"),
                seconds("r.licence_start_date - s.start_time"), seconds("r.license_end_date - s.start_time")));
        // The join also proves the new recording is recorded in auto_approved_recording. Only the
        // first eight characters of the generated asset id are fixed.
        assertEquals("BSPK0011", DbTestSupport.queryValue("select substr(asset_id, 1, 8) from recording r"
                + " join auto_approved_recording a on (a.recording_id = r.recording_id)"));

        RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao().createLogForNewRecordingsCreation("RIGHTS", "Right A");
        String log = (String) DbTestSupport.queryValue("select string_agg(description, '|') from alarm_activitylog where type = 2");
        // The log line must name the right, the RM, the program title and the station call sign.
        assertTrue(log, log.matches("Recording \\d+ was created by right Right A on RM RM1 for Alpha on ATV at .*"));
    }

    /**
     * The EPG job finds the live recordings whose schedule comes in changed, and those whose
     * schedule no longer comes in.
     */
    @Test
    public void epgIngestFindsRecordingsOfChangedAndRemovedSchedules() throws Exception {
        recording(1, 901, 11, 3, "A1");
        recording(2, 902, 12, 3, "A2");
        // Schedule 901 comes in again ending 30 minutes later (duration 5400), and 902 does not
        // come in at all. Only recording 1 is expected as conflicting.
        DbTestSupport.execute("insert into incoming_schedule (schedule_id, station_id, program_id, start_time, end_time, duration, tv_rating)"
                + " select schedule_id, station_id, program_id, start_time, end_time + interval '30 minutes', 5400, tv_rating"
                + " from schedule where schedule_id = 901;"
                + "insert into incoming_program (program_id, title, mpaa_rating) values ('P1', 'Alpha', 'XX')");
        dao.findConflictingRecordings();
        assertEquals(new HashSet<Long>(Arrays.asList(1L)), ids(dao.getConflictingRecordings()));

        // Moving the incoming row to station 102 and P2 means nothing comes in for station 101 in
        // 901's hour.
        DbTestSupport.execute("update incoming_schedule set station_id = '102', program_id = 'P2'");
        Calendar start = Calendar.getInstance();
        start.setTime((Timestamp) DbTestSupport.queryValue("select start_time from schedule where schedule_id = 901"));
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR, 1);
        // The interval covers exactly 901's hour, which 902 shares.
        EPGScheduleInterval interval = new EPGScheduleInterval();
        interval.setStartTime(start);
        interval.setEndTime(end);
        assertEquals(new HashSet<Long>(Arrays.asList(1L)),
                ids(dao.getRecordingsOfDeletedSchedules(interval, new HashSet<String>(Arrays.asList("101", "102")))));
    }

    private static Status status(long rmId, long poolId, int statusCode) {
        Status status = new Status();
        status.setRmId(rmId);
        status.setPoolId(poolId);
        status.setStatus(statusCode);
        return status;
    }

    /**
     * The query joins every recording to its schedule, so the figure is only meaningful while the
     * table holds a single recording, as it does after auto approval.
     */
    private static long seconds(String difference) throws Exception {
        return ((Number) DbTestSupport.queryValue("select extract(epoch from " + difference + ") from recording r"
                + " join schedule s on (s.schedule_id = r.schedule_id)")).longValue();
    }

    /**
     * A set, so the assertions compare ids regardless of the order the DAO returns them in.
     */
    private static HashSet<Long> ids(List<Recording> recordings) {
        HashSet<Long> ids = new HashSet<Long>();
        for (Recording r : recordings) {
            ids.add(r.getRecordingId());
        }
        return ids;
    }
}
