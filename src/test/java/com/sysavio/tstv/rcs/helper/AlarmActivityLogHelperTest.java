/*
 * Runs the alarm and activity log helper against the reset database with two RMs, of which user 1
 * is mapped only to RM1. Each step runs through inSession, so the rows one step writes are
 * committed before the next step or a SQL check reads them. One test writes alarms for RCS, RM1
 * and RM2 plus an RM1 activity, then checks that an all-selecting event search returns three of
 * them. The other acknowledges an alarm and then an ID that has no row.
 */
package com.sysavio.tstv.rcs.helper;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dto.EventQuerySummary;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.util.RCSConstants;

public class AlarmActivityLogHelperTest {

    /**
     * Kept as strings because they are both passed to the helper and concatenated into SQL.
     */
    private static String rm1;
    private static String rm2;

    @BeforeClass
    public static void startUp() throws Exception {
        HelperTestStartup.start();
        // the user (admin, id 1) may reach RM1, not RM2
        execute("insert into rm (rm_id, name, is_deleted) values (nextval('rm_seq'), 'RM1', 0), (nextval('rm_seq'), 'RM2', 0)");
        // The IDs come from rm_seq, so they are read back by name rather than assumed.
        rm1 = String.valueOf(queryValue("select rm_id from rm where name = 'RM1'"));
        rm2 = String.valueOf(queryValue("select rm_id from rm where name = 'RM2'"));
        execute("insert into user_rm_map (userid, rm_id) values (1, " + rm1 + ")");
    }

    /**
     * Unlike Runnable, this lets the lambdas throw checked exceptions.
     */
    private interface Work {
        void run(IAlarmActivityLogHelper helper) throws Exception;
    }

    /** Runs the work in a session of its own, committed as the web filter commits a request. */
    private static void inSession(Work work) throws Exception {
        HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        Session session = hibernate.openNewSession("admin");
        try {
            session.beginTransaction();
            work.run(RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper());
            hibernate.commit();
        } finally {
            // Closed in finally, so a failing step or commit does not leave the session open for
            // the next test.
            hibernate.closeSession(session);
        }
    }

    @Test
    public void theEventSearchShowsTheAlarmsOfRcsAndOfTheRmsTheUserMayReach() throws Exception {
        inSession(helper -> {
            helper.addAlarmActivityLog(6001, RCSConstants.AlarmSeverity.Critical.getCode(), "RCS alarm", "CONFIGURATION");
            helper.addAlarmActivityLog(6002, RCSConstants.AlarmSeverity.Major.getCode(), "RM1 alarm", "CONFIGURATION", rm1);
            helper.addAlarmActivityLog(6002, RCSConstants.AlarmSeverity.Major.getCode(), "RM2 alarm", "CONFIGURATION", rm2);
            helper.addActivityLog("RM1 updated", "CONFIGURATION", rm1);
        });
        // The activity row is expected to be stored with type 2 and severity 5, joined as "2/5".
        assertEquals("2/5", queryValue("select type || '/' || severity from alarm_activitylog where description = 'RM1 updated'"));

        // the event screen with every component, severity, error code and event selected
        EventQuerySummary all = new EventQuerySummary();
        all.setIsRcsSelected(true);
        all.setRmNameValues(new String[] { "ALL" });
        all.setRtcNameValues(new String[] { "ALL" });
        all.setErrorCodeValues(new String[] { "ALL" });
        all.setSeverity("ALL");
        all.setEvent("ALL");
        inSession(helper -> {
            List<String> found = new ArrayList<String>();
            // Asks for the first page of up to 20 rows, searched as user 1, whose only RM mapping
            // is RM1.
            for (Alarm alarm : helper.searchEventLog(all, new PaginationInfo(1, 20, null, null), 1L)) {
                found.add(alarm.getDescription());
            }
            // alarms and activities, newest first; not RM2's alarm
            assertEquals(Arrays.asList("RM1 updated", "RM1 alarm", "RCS alarm"), found);
            // Three matches the list above: the RCS alarm, the RM1 alarm and the RM1 activity.
            assertEquals(3L, helper.searchEventLogCount(all, 1L));
        });
    }

    @Test
    public void acknowledgingMarksTheAlarm() throws Exception {
        inSession(helper -> helper.addAlarmActivityLog(15, RCSConstants.AlarmSeverity.Critical.getCode(), "Lock alarm",
                "RESOURCE_LOCK"));
        long id = (Long) queryValue("select id from alarm_activitylog where description = 'Lock alarm'");
        inSession(helper -> {
            helper.acknowledgeAlarm(id);
            // an alarm that is gone is left alone
            helper.acknowledgeAlarm(-1L);
        });
        // Compared with int 1, so the acknowledged column comes back as an Integer.
        assertEquals(1, queryValue("select acknowledged from alarm_activitylog where id = " + id));
    }
}
