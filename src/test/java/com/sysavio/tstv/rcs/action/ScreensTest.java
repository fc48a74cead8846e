package com.sysavio.tstv.rcs.action;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.sysavio.displaytag.pagination.PaginatedListAdapter;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.tstv.rcs.dto.PGStation;
import com.sysavio.tstv.rcs.dto.PGTimeslot;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.filter.RCSOperationalStateFilter;
import com.sysavio.tstv.rcs.form.BaseForm;
import com.sysavio.tstv.rcs.form.ProgramGuideViewForm;
import com.sysavio.tstv.rcs.form.RecordingRulesForm;
import com.sysavio.tstv.rcs.form.RightsForm;
import com.sysavio.tstv.rcs.helper.HelperTestStartup;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.RCSConstants.ResourceLockEnum;

import standin.realm.UserPrincipal;
import standin.rm.StandInRm;

/**
 * The Struts screens, each driven through its mapping of struts-config.xml by the ActionServlet
 * over the web application folder, behind the filters of web.xml, as the user admin of the sign-in
 * stand-in, on the real database.
 */
public class ScreensTest {

    /**
     * Rooted at the web application folder; the servlet, every request and every mock HTTP session
     * are built on it.
     */
    private static MockServletContext context;
    /**
     * Initialised once in startUp; every filter chain built in post ends in it.
     */
    private static ActionServlet servlet;
    /**
     * The admin entry of rcs-users.properties without its first comma-separated field; post adds
     * each one to the request as a role.
     */
    private static List<String> roles;
    private static int rm1Port;
    /**
     * These ids come from sequences, so startUp reads each back with queryValue right after its
     * insert.
     */
    private static Long rm1;
    private static Long pool1;
    private static Long schedule1;
    private static Long schedule2;
    private static Long contract1;
    private static final List<StandInRm> standInRms = new ArrayList<StandInRm>();

    @BeforeClass
    public static void startUp() throws Exception {
        // Runs before anything else, since ingestEpg, just below, takes its Hibernate and EPG
        // helpers from RCSHelperFactory.
        HelperTestStartup.start();
        // headend, stations, lineups and the guide as the EPG import leaves them: RM 1 on a stand-in
        // RM, with its pool; station 10002 is its channel, whose guide shows program PR1 in an hour
        // or two and PR2 two hours later, recordable under right R1; station 10001 is not a channel yet
        ingestEpg("PR2");
        // Started before the rm row is written, so the port stored in the row already has a
        // listener behind it.
        rm1Port = startStandInRm();
        execute("insert into rm (rm_id, name, headend_id, ip_address, port, operational_state, requested_state,"
                + " is_deleted, rm_type, stop_supported, stop_blackout, start_blackout, pre_provisioning_interval) values"
                + " (nextval('rm_seq'), 'RM 1', 'HE1', '127.0.0.1', " + rm1Port + ", 1, 1, 0, 'L2V', 1, 60, 0, 60)");
        // Selects with no condition and takes the first row, so it expects this insert to be the
        // only rm row at this point.
        rm1 = (Long) queryValue("select rm_id from rm");
        execute("insert into rtc_pool (pool_id, rm_id, name) values (nextval('rtc_pool_seq'), " + rm1
                + ", 'RM 1_RTC_POOL')");
        pool1 = (Long) queryValue("select pool_id from rtc_pool");
        // Makes station 10002 channel 2 of RM 1; station 10001 gets no lineup row and so stays
        // outside RM 1's channels.
        execute("insert into rm_lineup (rm_id, headend_id, station_id, lineup_id, channel_number, off_set) values ("
                + rm1 + ", 'HE1', '10002', 2, 2, 0)");
        // Looked up by program id because the EPG import assigns the schedule ids.
        schedule1 = (Long) queryValue("select schedule_id from schedule where program_id = 'PR1'");
        schedule2 = (Long) queryValue("select schedule_id from schedule where program_id = 'PR2'");
        execute("insert into copyright_holder (copyright_holder_id, name) values"
                + " (nextval('copyright_holder_seq'), 'CH1')");
        execute("insert into contract (contract_id, title, status, effective_date, expiry_date, copyright_holder_id)"
                + " select nextval('contract_seq'), 'Contract 1', 1, now() - interval '1 day',"
                + " now() + interval '30 days', copyright_holder_id from copyright_holder");
        contract1 = (Long) queryValue("select contract_id from contract");
        // Right R1 belongs to the contract above, with auto_approve 0.
        execute("insert into right_ (right_id, name, state, contract_id, auto_approve, priority, recording_mode,"
                + " provider_id, provider_name, product, category, audio_type, mpaa_rating, tv_rating, catalog_entry,"
                + " max_copies, preview_period, redundancy_count) values (nextval('right_seq'), 'R1', 1, " + contract1
                + ", 0, 1, 'VOD', 'PROVIDER1', 'Default Provider', 'MOD', 'General', 'Stereo', 'NR', 'TV-G',"
                + " 0, 0, 0, 1)");
        execute("insert into playback_window_restrictions (restriction_id, right_id, start_time, duration, type)"
                + " select nextval('playback_window_restrictions_seq'), right_id, 0, 604800, 'VOD' from right_");
        // Ties R1 to station 10002 and to RM 1, the only station and RM the guide tests use.
        execute("insert into right_station_map (right_id, station_id) select right_id, '10002' from right_");
        execute("insert into right_rm_map (right_id, rm_id) select right_id, " + rm1 + " from right_");
        execute("insert into user_rm_map (userid, rm_id) values (1, " + rm1 + ")");
        // Every schedule is first marked recordable. The next insert crosses right_ with schedule,
        // so one right and two schedules give two recordable_rights_map rows, both for RM 1.
        execute("update schedule set recordable = 1");
        execute("insert into recordable_rights_map (schedule_id, right_id, rm_id) select schedule_id, right_id, "
                + rm1 + " from right_, schedule");

        Properties users = new Properties();
        try (InputStream in = new FileInputStream("003_rcs/src/main/config/rcs-users.properties")) {
            users.load(in);
        }
        // For a value such as x,a,b the split gives [x, a, b], and subList(1, size) leaves [a, b]
        // as the roles.
        List<String> entry = Arrays.asList(users.getProperty("admin").split(","));
        roles = entry.subList(1, entry.size());

        // FileSystemResourceLoader resolves the web application's resources as files relative to
        // the working directory, the same directory the 003_rcs paths above assume.
        context = new MockServletContext("003_rcs/src/main/webapp", new FileSystemResourceLoader());
        // the option list of the program guide, which the startup listener puts in the context
        context.setAttribute("pg24HoursKey", RCSConstants.ContextConstants.PROGRAM_GUIDE_24HOURS_LIST);
        // The servlet is named action and its config parameter names struts-config.xml, which init
        // reads to build the mappings.
        MockServletConfig config = new MockServletConfig(context, "action");
        config.addInitParameter("config", "/WEB-INF/struts-config.xml");
        servlet = new ActionServlet();
        servlet.init(config);
    }

    @AfterClass
    public static void shutDown() {
        // servlet stays null if startUp failed before creating it.
        if (servlet != null) {
            servlet.destroy();
        }
        for (StandInRm rm : standInRms) {
            rm.stop();
        }
    }

    /**
     * Imports an EPG file as the EPG job does: headend HE1 with stations 10001 and 10002, and on
     * 10002 program PR1 at the next hour but one and the given program two hours later, an hour each.
     */
    private static void ingestEpg(String laterProgram) throws Exception {
        // Truncates the current time to the hour, then adds two hours. For example, 10:25 becomes
        // 10:00 and then 12:00, so PR1 airs at 12:00 and the later program at 14:00.
        long hour = System.currentTimeMillis() / 3600000 * 3600000 + 2 * 3600000;
        String[] programs = { "PR1", laterProgram };
        // the rows without white space between them, as a compact EPG file has them
        StringBuilder xml = new StringBuilder("<EPG><HEADEND><row><HE_HEADEND_ID>HE1</HE_HEADEND_ID>"
                + "<HE_HEADEND_NAME>Headend 1</HE_HEADEND_NAME><HE_TIME_ZONE_CODE>UTC</HE_TIME_ZONE_CODE></row></HEADEND><LINEUP>");
        // Station numbers are built as 1000 followed by i, giving 10001 and 10002, both in headend
        // HE1.
        for (int i = 1; i <= 2; i++) {
            xml.append("<row><CL_ROW_ID>" + i + "</CL_ROW_ID><CL_HEADEND_ID>HE1</CL_HEADEND_ID><CL_STATION_NUM>1000" + i
                    + "</CL_STATION_NUM></row>");
        }
        xml.append("</LINEUP><STATION>");
        for (int i = 1; i <= 2; i++) {
            xml.append("<row><STATION_NUM>1000" + i + "</STATION_NUM><STATION_NAME>Station " + i
                    + "</STATION_NAME><STATION_CALL_SIGN>STA" + i + "</STATION_CALL_SIGN></row>");
        }
        xml.append("</STATION><SCHEDULE>");
        // Both schedule rows are on 10002, the second one 2 * 3600000 ms after the first;
        // formatUTC writes each start time in UTC, matching the headend's UTC time zone code.
        for (int i = 0; i < 2; i++) {
            xml.append("<row><STATION_NUM>10002</STATION_NUM><DATABASE_KEY>" + programs[i] + "</DATABASE_KEY><AIR_DATE>"
                    + DateFormatUtils.formatUTC(hour + i * 2 * 3600000L, "yyyy-MM-dd'T'HH:mm:ss'Z'")
                    + "</AIR_DATE><DURATION>010000</DURATION></row>");
        }
        xml.append("</SCHEDULE><PROGRAM>");
        for (String program : programs) {
            xml.append("<row><DATABASE_KEY>" + program + "</DATABASE_KEY><TITLE>Program " + program + "</TITLE></row>");
        }
        xml.append("</PROGRAM></EPG>");
        // synchronize takes a file path, so the XML goes through a temporary file, which the
        // finally block deletes.
        File file = File.createTempFile("epg", ".xml");
        FileUtils.writeStringToFile(file, xml.toString(), StandardCharsets.UTF_8);
        HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        // The import runs while a session opened as the EPG download user is open; a transaction
        // is begun and committed on that session after synchronize returns.
        Session session = hibernate.openNewSession(RCSConstants.EPG_DOWNLOAD_USER);
        try {
            RCSHelperFactory.getHelperFactory().getEPGHelper().synchronize(file.getPath(), false);
            session.beginTransaction().commit();
        } finally {
            // Runs whether or not the import throws, so the session is closed and the temporary
            // file removed either way.
            hibernate.closeSession(session);
            file.delete();
        }
    }

    /** Starts a stand-in RM on a free loopback port and returns the port. */
    private static int startStandInRm() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StandInRm rm = new StandInRm();
        rm.start(port);
        // Recorded so that shutDown stops it.
        standInRms.add(rm);
        return port;
    }

    /** One request and its answer. */
    private static final class Page {
        /**
         * Kept so tests can read the attributes and forms the action left on the request.
         */
        final MockHttpServletRequest request;
        final MockHttpServletResponse response = new MockHttpServletResponse();

        Page(MockHttpServletRequest request) {
            this.request = request;
        }

        /**
         * Null when the servlet did not forward.
         */
        String forward() {
            return response.getForwardedUrl();
        }

        /** The keys (or texts) of the errors saved for the page. */
        List<String> errors() {
            return keys(Globals.ERROR_KEY);
        }

        List<String> messages() {
            return keys(Globals.MESSAGE_KEY);
        }

        /**
         * An absent attribute gives an empty list; otherwise it gives the key of each saved
         * ActionMessage, in the order ActionMessages returns them.
         */
        private List<String> keys(String attribute) {
            List<String> keys = new ArrayList<String>();
            ActionMessages messages = (ActionMessages) request.getAttribute(attribute);
            if (messages != null) {
                for (Iterator<?> i = messages.get(); i.hasNext();) {
                    keys.add(((ActionMessage) i.next()).getKey());
                }
            }
            return keys;
        }
    }

    /**
     * Posts /RCS/path.do with the parameters (name, value, ...) in the given session, as admin
     * with the roles of rcs-users.properties. web.xml's first filter,
     * OpenHibernateSessionInViewFilter, casts the request to Tomcat's RequestFacade, which a mock
     * request is not, so its work is done here as it does it: a Hibernate session for the user
     * around the rest of the chain, committed at the end.
     */
    private static Page post(MockHttpSession session, String path, String... params) throws Exception {
        // The servlet path keeps the .do suffix, and Struts removes it to find the mapping, so
        // /addRM reaches the /addRM action.
        MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/RCS" + path + ".do");
        request.setContextPath("/RCS");
        request.setServletPath(path + ".do");
        // The principal's name, admin, also names the Hibernate session opened below.
        request.setUserPrincipal(new UserPrincipal("admin"));
        for (String role : roles) {
            request.addUserRole(role);
        }
        // Reusing one mock session across posts lets session-scoped forms, such as
        // programGuideViewForm, carry over from one step to the next.
        request.setSession(session);
        // Parameters come in name, value pairs, so "rmId", "5" adds rmId=5; a repeated name adds a
        // further value to that parameter.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        Page page = new Page(request);
        HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        Session hibernateSession = hibernate.openNewSession(request.getUserPrincipal().toString());
        try {
            hibernateSession.beginTransaction();
            // The request goes through the operational-state filter first, then the ActionServlet,
            // inside the transaction begun above.
            new MockFilterChain(servlet, new RCSOperationalStateFilter()).doFilter(request, page.response);
            // Commits on success; the finally block calls closeSession both after the commit and
            // when the chain throws.
            hibernate.commitAndCloseSession(hibernateSession);
        } finally {
            hibernate.closeSession(hibernateSession);
        }
        return page;
    }

    /**
     * Tests pass 0 as rmId to save a new RM, and the stored id to update or delete it. reqState is
     * the requested state: tests post 1 when saving and 0 before deleting.
     */
    private static String[] rmFields(Object rmId, String name, int port, String reqState) {
        return new String[] { "rmId", rmId.toString(), "rmName", name, "rmIP", "127.0.0.1", "rmPort",
                String.valueOf(port), "headendId", "HE1", "reqState", reqState, "rmType", "L2V", "backOfficeIP",
                "127.0.0.1", "backOfficePort", "9000", "exportAttempts", "3", "exportAttemptsInterval", "60",
                "packageUrl", "http://127.0.0.1/packager", "preprovisioningInterval", "60", "startBlackout", "0",
                "stopBlackout", "0" };
    }

    /** The fields a page posts back: the form's map as value(key), then the given ones. */
    private static String[] fields(BaseForm form, String... more) {
        // Entries with a null value are skipped. For example, a map {a=1, b=null} plus "name", "X"
        // gives value(a), 1, name, X; the rest follow the map's iteration order.
        List<String> fields = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : form.getMap().entrySet()) {
            if (entry.getValue() != null) {
                fields.add("value(" + entry.getKey() + ")");
                fields.add(entry.getValue().toString());
            }
        }
        fields.addAll(Arrays.asList(more));
        return fields.toArray(new String[0]);
    }

    @Test
    public void addEditAndDeleteAnRm() throws Exception {
        MockHttpSession session = new MockHttpSession(context);
        int port = startStandInRm();

        // the licence can't be read: adding is let through all the same
        assertEquals("/config/rmConfig.jsp", post(session, "/addRM").forward());

        // a required field left empty: the page again, nothing stored
        Page page = post(session, "/saveRM", rmFields(0, "", port, "1"));
        assertEquals("/config/rmConfig.jsp", page.forward());
        assertTrue(page.errors().contains("rm.error.emptyname"));
        // Checked by name because a rejected save leaves no id to look up.
        assertEquals(0L, queryValue("select count(*) from rm where name = ''"));

        // stored and configured on the RM (no remote failure reported), with the unread licence
        page = post(session, "/saveRM", rmFields(0, "RM A", port, "1"));
        assertEquals("/config/rmConfig.jsp", page.forward());
        // The licence error is the only error saved; a remote configuration failure would add
        // another.
        assertEquals(Arrays.asList("error.unableToLicenseFile"), page.errors());
        Long rmId = (Long) queryValue("select rm_id from rm where name = 'RM A'");
        // Saving the RM also creates exactly one RTC pool for it.
        assertEquals(1L, queryValue("select count(*) from rtc_pool where rm_id = " + rmId));

        page = post(session, "/editRM", "rmId", rmId.toString());
        assertEquals("/config/rmConfig.jsp", page.forward());

        // renamed and set offline, so that it may be deleted
        page = post(session, "/updateRM", rmFields(rmId, "RM B", port, "0"));
        assertEquals("/config/rmConfig.jsp", page.forward());
        assertEquals(Arrays.asList("message.rm.rmUpdated"), page.messages());
        assertEquals("RM B", queryValue("select name from rm where rm_id = " + rmId));

        // Posted with requested state 0, as set by the update above.
        page = post(session, "/deleteRM", rmFields(rmId, "RM B", port, "0"));
        assertEquals("/showRcsConfig.do", page.forward());
        // The row is kept and only flagged: is_deleted goes to 1, read back as the column's
        // Integer.
        assertEquals(1, queryValue("select is_deleted from rm where rm_id = " + rmId));
    }

    @Test
    public void addSaveAndDeleteChannels() throws Exception {
        MockHttpSession session = new MockHttpSession(context);
        String rmId = rm1.toString();
        // the stations to choose from, sorted by channel number
        Page page = post(session, "/channelsConfig", "rmId", rmId, "sort", "channelNumber");
        assertEquals("/config/channelsConfig.jsp", page.forward());
        assertEquals("10001", ((StationSummary) ((PaginatedListAdapter) page.request.getAttribute(
                RCSConstants.Station.STATIONS_LIST_REQUEST_ATTRIBUTE)).getList().get(0)).getStationId());

        // the station chosen, shown as a new channel to fill in, then added as filled in
        page = post(session, "/addChannels", "rmId", rmId, "stationIds", "10001");
        assertEquals("/config/channelsAdd.jsp", page.forward());
        // The second post names the station in channelIds rather than stationIds, along with its
        // filled-in fields, and this time the channel is stored.
        page = post(session, "/addChannels", channelFields(rmId, "7", "239.1.1.1", "channelIds", "10001"));
        assertEquals("/channelsConfig.do", page.forward());
        // channel_number comes back from the driver as a Long, hence 7L.
        assertEquals(7L, queryValue("select channel_number from rm_lineup where station_id = '10001'"));

        page = post(session, "/saveChannels", channelFields(rmId, "8", "239.1.1.2"));
        assertEquals("/channelsConfig.do", page.forward());
        assertEquals("239.1.1.2", queryValue("select multicast_ip_address from rm_lineup where station_id = '10001'"));

        page = post(session, "/deleteChannels", "rmId", rmId, "channelIds", "10001");
        assertEquals("/channelsConfig.do", page.forward());
        // Unlike an RM, a deleted channel leaves no rm_lineup row.
        assertEquals(0L, queryValue("select count(*) from rm_lineup where station_id = '10001'"));
    }

    /** The fields of the channels pages for station 10001 as a channel of the RM. */
    private static String[] channelFields(String rmId, String number, String multicastIp, String... more) {
        // Each per-station field is keyed with the suffix _10001 inside value(...), so all these
        // values belong to station 10001.
        List<String> fields = new ArrayList<String>(Arrays.asList("rmId", rmId, "rmType", "L2V",
                "value(channelNumber_10001)", number, "value(multicastip_10001)", multicastIp,
                "value(multicastport_10001)", "5000", "value(offset_10001)", "0", "value(sdminbitrate_10001)", "1000",
                "value(sdmaxbitrate_10001)", "2000", "value(hdminbitrate_10001)", "3000", "value(hdmaxbitrate_10001)",
                "4000", "value(location_10001)", "Local", "value(mediaType_10001)", "video/mp2t"));
        fields.addAll(Arrays.asList(more));
        return fields.toArray(new String[0]);
    }

    @Test
    public void viewTheGuideQuickApproveThenStopAndDeleteTheRecording() throws Exception {
        MockHttpSession session = new MockHttpSession(context);
        Page page = post(session, "/programGuide");
        assertEquals("/programguide/programGuide.jsp", page.forward());
        // The action keeps its form in the mock HTTP session, not on the request.
        ProgramGuideViewForm guide = (ProgramGuideViewForm) session.getAttribute("programGuideViewForm");
        // The first station listed is expected to be 10002, RM 1's channel, and its first timeslot
        // to be PR1's schedule.
        PGStation station = guide.getSchedulingProgramGuide().getProgramGuideStationsColl().iterator().next();
        assertEquals("10002", station.getStationId());
        PGTimeslot slot = (PGTimeslot) station.getTimeslots().get(0);
        assertEquals(schedule1.longValue(), slot.getRecordable().getScheduleId());

        // Approves schedule1 into RM 1's pool straight from the guide.
        page = post(session, "/quickApproveRecordable", "scheduleId", schedule1.toString(), "poolId", pool1.toString());
        assertEquals("/programGuide.do", page.forward());
        // Comparing with an empty list shows that no error was saved.
        assertEquals(Arrays.asList(), page.errors());
        // the quick approve releases the recordables and recordings locks it took
        for (ResourceLockEnum lock : new ResourceLockEnum[] { ResourceLockEnum.RECORDABLES_RESOURCE_LOCK,
                ResourceLockEnum.RECORDINGS_RESOURCE_LOCK }) {
            // Looked up by the enum names on the cluster's default instance after the request has
            // completed.
            assertFalse(Cluster.getRcsDefaultInstance().getLock(lock.name()).isLocked());
        }
        Long recordingId = (Long) queryValue("select recording_id from recording where schedule_id = " + schedule1);
        // Status 3, which the recording counts test treats as scheduled.
        assertEquals(3, queryValue("select status from recording where recording_id = " + recordingId));
        // each step queues its request (1 new, 3 stop, 2 delete) for the RM
        String queued = "select count(*) from recording_queue where recording_id = " + recordingId
                + " and request_type = ";
        assertEquals(1L, queryValue(queued + 1));

        page = post(session, "/stopRecording", "recordingId", recordingId.toString());
        assertEquals("/programGuide.do", page.forward());
        assertEquals(Arrays.asList(), page.errors());
        assertEquals(1L, queryValue(queued + 3));

        page = post(session, "/deleteRecording", "recordingId", recordingId.toString());
        assertEquals("/programGuide.do", page.forward());
        assertEquals(Arrays.asList(), page.errors());
        // After the delete, the row is kept with status 1, which the counts test treats as
        // deleted, and a type 2 request is queued.
        assertEquals(1, queryValue("select status from recording where recording_id = " + recordingId));
        assertEquals(1L, queryValue(queued + 2));
    }

    @Test
    public void theNextEpgFileDeletesAQuickApprovedRecordingWhoseScheduleItDrops() throws Exception {
        MockHttpSession session = new MockHttpSession(context);
        // Uses schedule2, so this recording stays separate from the one the guide test approves on
        // schedule1.
        Page page = post(session, "/quickApproveRecordable", "scheduleId", schedule2.toString(), "poolId", pool1.toString());
        assertEquals(Arrays.asList(), page.errors());
        Long recordingId = (Long) queryValue("select recording_id from recording where schedule_id = " + schedule2);

        // PR3 in place of PR2: the recording is removed and its deletion queued for the RM
        ingestEpg("PR3");
        // The recording row itself is gone, while its queue entry of type 2 remains.
        assertEquals(0L, queryValue("select count(*) from recording where recording_id = " + recordingId));
        assertEquals(1L, queryValue("select count(*) from recording_queue where recording_id = " + recordingId
                + " and request_type = 2"));
    }

    /** Today and in 30 days, as the rule and right pages ask for dates. */
    private static final String[] DATES = { "startDate", DateFormatUtils.format(new Date(), "MM/dd/yyyy"), "endDate",
            DateFormatUtils.format(new Date(System.currentTimeMillis() + 30 * 86400000L), "MM/dd/yyyy") };

    @Test
    public void createEditAndDeleteARecordingRule() throws Exception {
        MockHttpSession session = new MockHttpSession(context);
        Page page = post(session, "/preCreateRecordingRule");
        assertEquals("/rules/recordingRule.jsp", page.forward());
        // The form the page was shown with supplies the values fields posts back, including
        // trialUseCacheId.
        RecordingRulesForm shown = (RecordingRulesForm) page.request.getAttribute("recordingRulesForm");

        // DATES[0] to DATES[3] are startDate, today, endDate and the date 30 days ahead, in the
        // MM/dd/yyyy form the page uses.
        page = post(session, "/createRecordingRule", fields(shown, "trialUseCacheId", shown.getTrialUseCacheId(),
                "name", "Rule A", "state", "1", "channelIdsCommaSeparated", "10002", DATES[0], DATES[1], DATES[2], DATES[3]));
        assertEquals("/recordingRulesList.do", page.forward());
        Long ruleId = (Long) queryValue("select rule_id from recording_rules where name = 'Rule A'");
        // channelIdsCommaSeparated 10002 gives one station map row for the rule.
        assertEquals(1L, queryValue("select count(*) from rec_rules_station_map where rule_id = " + ruleId));

        page = post(session, "/getRecordingRule", "ruleId", ruleId.toString());
        assertEquals("/rules/recordingRule.jsp", page.forward());
        shown = (RecordingRulesForm) page.request.getAttribute("recordingRulesForm");
        // Posts back the dates exactly as getRecordingRule showed them.
        page = post(session, "/updateRecordingRule", fields(shown, "trialUseCacheId", shown.getTrialUseCacheId(),
                "ruleId", ruleId.toString(), "name", "Rule B", "state", "1", "channelIdsCommaSeparated", "10002",
                "startDate", shown.getStartDate(), "endDate", shown.getEndDate()));
        assertEquals("/recordingRulesList.do", page.forward());
        // the dates as the page showed them are kept
        assertEquals("Rule B 30", queryValue("select name || ' ' || (end_date::date - start_date::date)"
                + " from recording_rules where rule_id = " + ruleId));

        page = post(session, "/recordingRulesList");
        assertEquals("/rules/recordingRulesList.jsp", page.forward());

        // deleted: kept with state 2
        page = post(session, "/deleteRecordingRules", "selectedIds", ruleId.toString());
        assertEquals("/recordingRulesList.do", page.forward());
        // The rule row remains, with state 2 instead of being removed.
        assertEquals(2, queryValue("select state from recording_rules where rule_id = " + ruleId));
    }

    @Test
    public void createEditAndDeleteARight() throws Exception {
        MockHttpSession session = new MockHttpSession(context);
        Page page = post(session, "/preCreateRight");
        assertEquals("/rights/right.jsp", page.forward());
        RightsForm shown = (RightsForm) page.request.getAttribute("rightsForm");

        // Same flow as the rule test, plus contractId to attach the right to the contract from
        // startUp.
        page = post(session, "/createRight", fields(shown, "trialUseCacheId", shown.getTrialUseCacheId(),
                "name", "Right A", "state", "1", "contractId", contract1.toString(),
                "channelIdsCommaSeparated", "10002", DATES[0], DATES[1], DATES[2], DATES[3]));
        assertEquals("/rightsList.do", page.forward());
        Long rightId = (Long) queryValue("select right_id from right_ where name = 'Right A'");
        assertEquals(1L, queryValue("select count(*) from right_station_map where right_id = " + rightId));

        page = post(session, "/getRight", "rightId", rightId.toString());
        assertEquals("/rights/right.jsp", page.forward());
        shown = (RightsForm) page.request.getAttribute("rightsForm");
        page = post(session, "/updateRight", fields(shown, "trialUseCacheId", shown.getTrialUseCacheId(),
                "rightId", rightId.toString(), "name", "Right B", "state", "1", "contractId", contract1.toString(),
                "channelIdsCommaSeparated", "10002", "startDate", shown.getStartDate(), "endDate", shown.getEndDate()));
        assertEquals("/rightsList.do", page.forward());
        // As for the rule, Right B 30 checks the new name and that the 30-day span survives the
        // update.
        assertEquals("Right B 30", queryValue("select name || ' ' || (end_date::date - start_date::date)"
                + " from right_ where right_id = " + rightId));

        page = post(session, "/rightsList");
        assertEquals("/rights/rightsList.jsp", page.forward());

        // deleted: kept with state 2
        page = post(session, "/deleteRights", "selectedIds", rightId.toString());
        assertEquals("/rightsList.do", page.forward());
        // The right row remains, with state 2.
        assertEquals(2, queryValue("select state from right_ where right_id = " + rightId));
    }

    @Test
    public void theRcsConfigurationScreensNeedALicence() throws Exception {
        MockHttpSession session = new MockHttpSession(context);
        // each one asks whether the licence allows another RM, and the licence can't be read
        Page page = post(session, "/showRcsConfig");
        assertEquals("/common/error.jsp", page.forward());
        // The exception saved under Struts' exception key is an InvalidLicenseException.
        assertTrue(page.request.getAttribute(Globals.EXCEPTION_KEY) instanceof InvalidLicenseException);
        assertEquals("/common/error.jsp", post(session, "/editRcs").forward());
        // A full configuration post with a new hostname also ends on the error page.
        page = post(session, "/rcsConfig", "currentState", "1", "value(rcsOperationalState)", "1",
                "value(hostname)", "rcs.example", "value(port)", "8080");
        assertEquals("/common/error.jsp", page.forward());
        // The hostname setting still holds localhost, so nothing from the rejected post was
        // stored.
        assertEquals("localhost", queryValue("select value from config_setting where key = 'hostname'"));

        // a state changed since the page was shown: back to the edit page
        page = post(session, "/rcsConfig", "currentState", "0", "value(rcsOperationalState)", "1");
        assertEquals("/editRcs.do", page.forward());
        assertEquals(Arrays.asList("rcsConfiguration.operationalStateChanged"), page.errors());
    }
}
