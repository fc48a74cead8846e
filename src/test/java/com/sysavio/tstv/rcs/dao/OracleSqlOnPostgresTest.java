/*
 * Runs DAO methods whose SQL is written in Oracle dialect against PostgreSQL and checks the rows
 * they return or change. storeRows inserts one shared fixture once for the whole class: a headend,
 * two RMs, three stations, RM 1's lineup, four programs with their schedules, a contract with two
 * rights, and a recording rule. No test resets it, so rows one test adds stay visible to the tests
 * that run after it. Each test gets its own Hibernate session, opened before it and closed after
 * it. Tests call DAOs through RCSDaoFactory and read results back with DbTestSupport queries; two
 * static helpers track a PostgreSQL backend by its pid.
 */
package com.sysavio.tstv.rcs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.dto.ProgramSeriesSummary;
import com.sysavio.tstv.rcs.dto.ProgramsSearchCriteria;
import com.sysavio.tstv.rcs.dto.RulesRecordingSummary;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.form.ApproveRecordingForm;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.imagesync.RCSMultipartPost;
import com.sysavio.tstv.rcs.model.Rm;

/**
 * The Oracle forms of the DAOs' SQL, each run through the DAO that issues it on the
 * stand-in EDB driver and PostgreSQL: one test per rewrite rule of com.edb.OracleSqlRewriter.
 */
public class OracleSqlOnPostgresTest {

    /**
     * Opened per test under the name "test"; only the image test uses it directly, to run the sync
     * work on its JDBC connection.
     */
    private Session session;

    @BeforeClass
    public static void storeRows() throws Exception {
        // Hibernate has to be started before any DbTestSupport or DAO call in this class.
        DbTestSupport.startHibernate();
        // Schedule times are relative to now(), so 901 to 904 are always in the future, each one
        // hour long (e.g. 901 runs from one day ahead to 25 hours ahead). Right 1 (state 1) maps
        // RM 1 and station 101 and covers recordables 901 to 903. Right 2 has state 2 and maps
        // nothing. Station 103 is in no lineup, and its schedule 904 has no recordable.
        DbTestSupport.execute("insert into headend (headend_id, headend_location, time_zone) values ('HE1', 'Region 1', 'UTC');"
                + "insert into rm (rm_id, name, headend_id, is_deleted, pre_provisioning_interval) values (1, 'RM1', 'HE1', 0, 0), (2, 'RM2', 'HE1', 0, 0);"
                + "insert into rtc_pool (pool_id, rm_id) values (11, 1);"
                + "insert into station (station_id, station_name, call_sign) values ('101', 'Alpha TV', 'ATV'), ('102', 'Bravo TV', 'BTV'), ('103', 'Charlie TV', 'CTV');"
                + "insert into rm_lineup (rm_id, headend_id, station_id, lineup_id, off_set) values (1, 'HE1', '101', 1, 0), (1, 'HE1', '102', 1, 0);"
                + "insert into program (program_id, title) values ('P1', 'Alpha'), ('P2', 'Bravo'), ('P3', 'Charlie'), ('P4', 'Delta');"
                + "insert into schedule (schedule_id, station_id, program_id, start_time, end_time, recordable) values"
                + " (901, '101', 'P1', now() + interval '1 day', now() + interval '25 hours', 1),"
                + " (902, '101', 'P2', now() + interval '2 days', now() + interval '49 hours', 1),"
                + " (903, '101', 'P3', now() + interval '3 days', now() + interval '73 hours', 1),"
                + " (904, '103', 'P4', now() + interval '1 day', now() + interval '25 hours', 1);"
                + "insert into contract (contract_id, title, status, expiry_date) values (1, 'Contract', 1, now() + interval '1 year');"
                + "insert into right_ (right_id, name, state, contract_id) values (1, 'Active', 1, 1), (2, 'Deleted', 2, 1);"
                + "insert into right_rm_map (right_id, rm_id) values (1, 1);"
                + "insert into right_station_map (right_id, station_id) values (1, '101');"
                + "insert into recordable_rights_map (schedule_id, right_id, rm_id) values (901, 1, 1), (902, 1, 1), (903, 1, 1);"
                + "insert into recording_rules (rule_id, name, state) values (5, 'Rule', 1)");
    }

    @Before
    public void openSession() {
        // Unlike the other DAO tests, no database reset happens here, because the fixture is
        // stored only once.
        session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession("test");
    }

    @After
    public void closeSession() {
        RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
    }

    /** rownum numbering (ProgramDao, StationDao) and "where rownum <= ?" (RecordingRulesDao) page in order. */
    @Test
    public void rownumPagesTheOrderedRows() throws Exception {
        ProgramsSearchCriteria psc = new ProgramsSearchCriteria();
        psc.setRmsInApprovals(Arrays.asList(1L));
        psc.setScope("SEARCH_SCOPE_FUTURE_ONLY");
        psc.setMinRowNum(2);
        psc.setMaxRowNum(3);
        // Rows 2 to 3 of RM 1's future recordables P1, P2 and P3 are expected to yield the single
        // program P2; P4 is left out because it has no recordable for RM 1.
        List<ProgramSeriesSummary> page = RCSDaoFactory.getDaoFactory().getProgramDao().getProgramList(psc);
        assertEquals(1, page.size());
        assertEquals("P2", page.get(0).getId());

        // RM 1's lineup holds 101 and 102, and this page is expected to hold only 102, with RM1 as
        // its comma-separated RM names.
        List<StationSummary> stations = RCSDaoFactory.getDaoFactory().getStationDao()
                .searchStations(null, Arrays.asList(1L), null, new PaginationInfo(2, 1, null, null));
        assertEquals(1, stations.size());
        assertEquals("102", stations.get(0).getStationId());
        assertEquals("RM1", stations.get(0).getRmNamesCommaSeparated());

        ApproveRecordingForm form = new ApproveRecordingForm();
        form.setSearchType("ruleSearch");
        form.setQuickSearchSelection("qsRules");
        form.setRecordingRuleList(new String[] {"5"});
        // Sorted by start time, rule 5's recordables are 901 (one day ahead), 902 (two days) and
        // 903 (three days), so a second one-row page lands on 902.
        List<RulesRecordingSummary> secondPage = RCSDaoFactory.getDaoFactory().getRecordingRulesDao()
                .searchRecording(form, Arrays.asList(1L), new PaginationInfo(2, 1, "startTime", null));
        assertEquals(1, secondPage.size());
        assertEquals(902L, secondPage.get(0).getScheduleId());
    }

    /** The program summaries of given ids keep the episode title and the type apart (ProgramDao). */
    @Test
    public void programSummaryListKeepsEpisodeTitleAndType() throws Exception {
        // Only P4 gets an episode title, so the other tests' programs keep theirs unset.
        DbTestSupport.execute("update program set episode_title = 'Pilot' where program_id = 'P4'");
        ProgramSeriesSummary summary = RCSDaoFactory.getDaoFactory().getProgramDao()
                .getProgramSummaryList(Arrays.asList("P4")).get(0);
        assertEquals("Pilot", summary.getEpisodeTitle());
        assertEquals("Program", summary.getType());
    }

    /** bare sysdate in an insert ... select (RightDao) and in values (RecordNowDao). */
    @Test
    public void sysdateStampsTheInsertedRows() throws Exception {
        // Right 1 is expected to be the only right stamped for RM 2, and its create_date must be
        // filled; that column is where the bare sysdate lands.
        RCSDaoFactory.getDaoFactory().getRightDao().addExcludedRM("tester", 2L);
        assertEquals("1", String.valueOf(DbTestSupport.queryValue(
                "select string_agg(right_id || '', ',') from right_excluded_rm_map where rm_id = 2 and create_date is not null")));

        // The returned list holds the new schedule id, which is joined back below. The "600"
        // argument is expected to show up as a 600 s gap between the schedule's end and start, and
        // the program must get a create_date.
        ArrayList<?> created = RCSDaoFactory.getDaoFactory().getRecordNowDao()
                .createScheduleAndProgramEntries("Zulu now", "Now on air", "600", "102", 1L);
        assertEquals(1, created.size());
        assertEquals(600L, ((Number) DbTestSupport.queryValue("select extract(epoch from s.end_time - s.start_time) from schedule s"
                + " join program p on (p.program_id = s.program_id and p.create_date is not null) where s.schedule_id = "
                + created.get(0))).longValue());
    }

    /** minus keeps the given stations that are not in the RMs' lineups (RmDao). */
    @Test
    public void minusSubtractsTheLineupStations() {
        // RM 1's lineup has 101 and 102, so from the given 101 and 103 only 103 remains.
        List<StationSummary> stations = RCSDaoFactory.getDaoFactory().getRmDao()
                .getStationsNotInRmLineup(Arrays.asList("101", "103"), Arrays.asList(1L));
        assertEquals(1, stations.size());
        assertEquals("103", stations.get(0).getStationId());
    }

    /** the (+) anti-join lists for the RM only the images not yet synchronised to it (RCSMultipartPost). */
    @Test
    public void outerJoinAddsOnlyTheMissingImages() throws Exception {
        // IMG1 already has a row for RM 1 with a stale checksum. IMG2 is synced only to RM 2, so
        // RM 1 is missing it.
        DbTestSupport.execute("insert into still_image_repository (image_name, check_sum) values ('IMG1', 'c1'), ('IMG2', 'c2');"
                + "insert into still_image_rm_sync (image_name, rm_id, check_sum) values ('IMG1', 1, 'old'), ('IMG2', 2, 'c2')");
        Rm rm = (Rm) RCSDaoFactory.getDaoFactory().getRmDao().getOne(Rm.class, 1L);
        try {
            // The inner class is bound to a fresh RCSMultipartPost and does its JDBC work on this
            // session's connection.
            session.doWork(new RCSMultipartPost().new StillImageHTTPPost(rm));
        } catch (RuntimeException afterCommit) {
            // the post to the RM that follows the committed insert needs the container's
            // configuration and this RM's (unset) address
        }
        // IMG2 is expected to be added for RM 1 with the repository checksum c2, while IMG1's
        // existing row keeps "old", so rows already present are not rewritten.
        assertEquals("IMG1:old,IMG2:c2", DbTestSupport.queryValue("select string_agg(image_name || ':' || check_sum, ','"
                + " order by image_name) from still_image_rm_sync where rm_id = 1"));
    }

    /** "update t set t.col = ..." from the incoming EPG changes only the matched rows (ProgramDao, ScheduleDao). */
    @Test
    public void qualifiedSetTargetsUpdateFromIncomingEpg() throws Exception {
        // Only P9 and schedule 909 have incoming rows. P8 and 908 are the unmatched rows that must
        // stay unchanged.
        DbTestSupport.execute("insert into program (program_id, title) values ('P8', 'Kept'), ('P9', 'Old title');"
                + "insert into incoming_program (program_id, title) values ('P9', 'New title');"
                + "insert into schedule (schedule_id, station_id, program_id, start_time, end_time, duration) values"
                + " (908, '103', 'P8', '2030-01-01 10:00Z', '2030-01-01 11:00Z', 3600),"
                + " (909, '103', 'P9', '2030-01-01 11:00Z', '2030-01-01 12:00Z', 3600);"
                + "insert into incoming_schedule (schedule_id, station_id, program_id, start_time, end_time, duration) values"
                + " (1, '103', 'P9', '2030-01-01 11:00Z', '2030-01-01 12:30Z', 5400)");
        RCSDaoFactory.getDaoFactory().getProgramDao().updateProgramsFromIncomingEpg();
        RCSDaoFactory.getDaoFactory().getScheduleDao().updateSchedulesFromIncomingEpg();
        // Schedule 909's duration is expected to go from 3600 to the incoming 5400.
        assertEquals("P8:Kept,P9:New title", DbTestSupport.queryValue("select string_agg(program_id || ':' || title, ','"
                + " order by program_id) from program where program_id in ('P8', 'P9')"));
        assertEquals("908:3600,909:5400", DbTestSupport.queryValue("select string_agg(schedule_id || ':' || duration, ','"
                + " order by schedule_id) from schedule where schedule_id in (908, 909)"));
    }

    /**
     * sys.tstvdb.killhangingresourcelocksession() ends a session idle in a transaction that holds
     * an exclusive table lock, and leaves one without such a lock.
     */
    @Test
    public void threePartProcedureNameEndsHangingLockSessions() throws Exception {
        try (Connection hanging = DbTestSupport.connect(); Connection idle = DbTestSupport.connect()) {
            // With autocommit off, each connection stays idle inside an open transaction after its
            // statement, so the hanging one keeps its exclusive lock.
            hanging.setAutoCommit(false);
            idle.setAutoCommit(false);
            int hangingPid = pid(hanging);
            int idlePid = pid(idle);
            try (Statement s = hanging.createStatement()) {
                s.execute("lock table rcs.still_image_rm_sync in exclusive mode");
            }
            // The idle session only reads, so it holds just a shared access lock and no exclusive
            // one.
            try (Statement s = idle.createStatement()) {
                s.execute("select count(*) from rcs.headend");
            }
            RCSDaoFactory.getDaoFactory().getRmDao().killHangingResourceLockSession();
            // A terminated backend can stay listed in pg_stat_activity for a moment, so this polls
            // for up to 50 × 100 ms = 5 s before asserting.
            for (int i = 0; i < 50 && isAlive(hangingPid); i++) {
                Thread.sleep(100);
            }
            assertFalse(isAlive(hangingPid));
            assertTrue(isAlive(idlePid));
        }
    }

    /** an alias-less subquery in FROM (RecordNowDao) gives the stations the RM's rights cover. */
    @Test
    public void aliaslessSubqueryFindsTheRecordNowStations() {
        // Right 1 is RM 1's only right and maps only station 101. The expected result is one entry
        // whose key list is ["101"] and whose value list is empty.
        Map<ArrayList<String>, ArrayList<String>> stations = RCSDaoFactory.getDaoFactory().getRecordNowDao()
                .validateRecordNowForStations("1");
        Map<List<String>, List<String>> expected = new HashMap<List<String>, List<String>>();
        expected.put(Arrays.asList("101"), Collections.<String>emptyList());
        assertEquals(expected, stations);
    }

    /**
     * pg_backend_pid() gives the server process id of this connection, which is the pid
     * pg_stat_activity lists it under.
     */
    private static int pid(Connection c) throws Exception {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select pg_backend_pid()")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static boolean isAlive(int pid) throws Exception {
        // A session counts as alive while pg_stat_activity still has a row with its pid.
        return ((Number) DbTestSupport.queryValue("select count(*) from pg_stat_activity where pid = " + pid)).intValue() > 0;
    }
}
