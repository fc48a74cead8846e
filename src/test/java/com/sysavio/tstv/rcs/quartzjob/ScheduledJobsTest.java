/*
 * Builds a sandbox once for all tests and then fires each job by hand. setUp starts an FTP server
 * on a free port, copies and edits the settings, writes an empty trust store, and points
 * rcs.config.dir at the copy before HelperTestStartup.start. It then gives AbstractRCSJob a
 * scheduler factory, so the three managers register their jobs on a scheduler that is never
 * started, and it adds RM1 on the port of the StandInRm. Each test inserts its own rows and calls
 * fire, which runs one job on the test thread. tearDown undoes setUp, including the system
 * property.
 */
package com.sysavio.tstv.rcs.quartzjob;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.TriggerFiredBundle;

import com.sysavio.tstv.rcs.helper.HelperTestStartup;
import com.sysavio.tstv.rcs.util.CommonUtils;

import standin.rm.StandInRm;

/**
 * Runs the three scheduled jobs as their managers schedule them, on the real database: the EPG
 * download from an FTP server on loopback, the auto approve of a rule, the still image push to the
 * stand-in RM. The settings are a copy of the configuration folder (rcs.config.dir of the
 * configuration stand-in) pointing the jobs at this test's FTP port, folders and keystore.
 */
public class ScheduledJobsTest {

    /**
     * setUp points this system property at the edited copy, and tearDown puts the previous value
     * back.
     */
    private static final String CONFIG_DIR_PROPERTY = "rcs.config.dir";

    /**
     * Temporary root for the FTP home, the configuration copy, the EPG folders and the trust
     * store; tearDown deletes all of it.
     */
    private static File work;
    /**
     * Value of rcs.config.dir before setUp, or null when it was unset, so tearDown can restore it
     * exactly.
     */
    private static String configDir;
    private static FtpServer ftpServer;
    private static StandInRm standInRm;
    /**
     * Also stored as RM1's port, which is how the still image job reaches the StandInRm.
     */
    private static int rmPort;
    /**
     * Never started; fire looks up job details and triggers on it and runs the jobs itself.
     */
    private static Scheduler scheduler;

    @BeforeClass
    public static void setUp() throws Exception {
        work = Files.createTempDirectory("rcs-jobs").toFile();
        File ftpHome = new File(work, "ftp");
        // The download job reads the epg subfolder of the FTP home, so the folder exists before
        // the server starts and before any test drops files in it.
        new File(ftpHome, "epg").mkdirs();
        // The server binds a free port, and that port is written into EPG_FTP_PORT below.
        int ftpPort = startFtpServer(ftpHome);

        File config = new File(work, "config");
        // The shipped configuration is copied so its settings file can be rewritten without
        // touching the original.
        FileUtils.copyDirectory(new File("003_rcs/src/main/config"), config);
        File settingsFile = new File(config, "com.ericsson.cms.tstv.rcsweb.properties");
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        // Only these four keys change; every other setting, such as the FTP user and the keystore
        // password, keeps its shipped value.
        settings.setProperty("EPG_FTP_PORT", Integer.toString(ftpPort));
        settings.setProperty("EPG_ORACLE_DIR", new File(work, "epg").getPath());
        settings.setProperty("EPG_AFTER_PROCESS_DIR", new File(work, "epg/processed").getPath());
        settings.setProperty("KEYSTORE_PATH", new File(work, "truststore.p12").getPath());
        // Properties.store rewrites the whole file in its own escaped format and drops the file's
        // original comments.
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, null);
        }
        // the trust store RCSMultipartPost loads even for http, under the KEYSTORE_PASS password
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from a null stream initialises an empty store, which is saved with no entries.
        trustStore.load(null, null);
        try (OutputStream out = new FileOutputStream(settings.getProperty("KEYSTORE_PATH"))) {
            // This password has to be the one the copied settings hold, or the code that loads the
            // store could not open it.
            trustStore.store(out, "changeit".toCharArray());
        }
        // The old value is saved before the property is redirected, and the redirect comes before
        // HelperTestStartup.start and the managers' init, so both read the edited copy.
        configDir = System.getProperty(CONFIG_DIR_PROPERTY);
        System.setProperty(CONFIG_DIR_PROPERTY, config.getPath());

        HelperTestStartup.start();

        // the managers schedule their jobs on the scheduler RCSQuartzInitializerServlet hands over;
        // it is never started, the tests fire the jobs themselves
        Properties quartz = new Properties();
        // StdSchedulerFactory shares schedulers by instance name within a JVM, so a name of its
        // own keeps this scheduler apart from any other.
        quartz.setProperty("org.quartz.scheduler.instanceName", "ScheduledJobsTest");
        quartz.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        quartz.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        quartz.setProperty("org.quartz.threadPool.threadCount", "1");
        // The store is in memory only, so the scheduled jobs disappear with the JVM and nothing is
        // left in the database.
        quartz.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        StdSchedulerFactory schedulerFactory = new StdSchedulerFactory(quartz);
        // Must come before the managers' init, since they schedule on the scheduler this factory
        // hands out.
        AbstractRCSJob.setSchedulerFactory(schedulerFactory);
        // The same factory returns the same scheduler instance the managers used, so fire finds
        // the jobs they added.
        scheduler = schedulerFactory.getScheduler();
        // Each init registers its job under the name a test passes to fire, in the default group.
        EpgDataDownloadManager.getInstance().init();
        AutoApproveExecutionManager.getInstance().init();
        StillImageRMSyncManager.getInstance().init();

        // Binding port 0 on loopback and closing the socket again yields a port that was free a
        // moment before the StandInRm takes it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            rmPort = socket.getLocalPort();
        }
        standInRm = new StandInRm();
        standInRm.start(rmPort);
        execute("insert into headend (headend_id, headend_name, time_zone) values ('HE1', 'Headend 1', 'UTC')");
        // Operational and requested state 1 make RM1 the online RM, the one the still image job
        // sends to and auto approve queues for.
        execute("insert into rm (rm_id, name, headend_id, ip_address, port, operational_state, requested_state, is_deleted,"
                + " rm_type) values (nextval('rm_seq'), 'RM1', 'HE1', '127.0.0.1', " + rmPort + ", 1, 1, 0, 'L2V')");
        // The select gives one pool per RM row, which is exactly one while RM1 is the only RM.
        execute("insert into rtc_pool (pool_id, rm_id, name) select nextval('rtc_pool_seq'), rm_id, 'RM1_RTC_POOL' from rm");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Every resource is checked for null because tearDown also runs when setUp failed before
        // creating it.
        if (standInRm != null) {
            standInRm.stop();
        }
        if (ftpServer != null) {
            ftpServer.stop();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        // Clears the property when it had no value before, so later test classes see the property
        // as it was before setUp.
        if (configDir == null) {
            System.clearProperty(CONFIG_DIR_PROPERTY);
        } else {
            System.setProperty(CONFIG_DIR_PROPERTY, configDir);
        }
        // deleteQuietly ignores failures, such as a file that is still open.
        FileUtils.deleteQuietly(work);
    }

    /** The EPG provider's FTP server, user rcsepg / rcsepg as in the settings, on a free loopback port. */
    private static int startFtpServer(File home) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // With port 0 the server picks the port when it starts, so getPort is read only after
        // start.
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);
        BaseUser user = new BaseUser();
        user.setName("rcsepg");
        user.setPassword("rcsepg");
        user.setHomeDirectory(home.getPath());
        serverFactory.getUserManager().save(user);
        ftpServer = serverFactory.createServer();
        ftpServer.start();
        return listener.getPort();
    }

    /** Fires the job the manager scheduled under jobName once, as the scheduler does. */
    private static void fire(String jobName) throws Exception {
        // Quartz's name-and-group lookup; the managers registered the job and its trigger in the
        // default group.
        JobDetail jobDetail = scheduler.getJobDetail(jobName, Scheduler.DEFAULT_GROUP);
        // A new job instance from the registered class, as the scheduler makes one per firing; the
        // class needs an accessible no-argument constructor.
        Job job = (Job) jobDetail.getJobClass().getDeclaredConstructor().newInstance();
        Date now = new Date();
        // The context carries the registered detail and trigger, no calendar, no recovery, and now
        // as both fire time and scheduled time. Any exception from execute fails the test.
        job.execute(new JobExecutionContext(scheduler, new TriggerFiredBundle(jobDetail,
                scheduler.getTrigger(jobName, Scheduler.DEFAULT_GROUP), null, false, now, now, null, null), job));
    }

    @Test
    public void theEpgJobImportsTheFtpFilesAndRefusesOneThatBreaksTheSchema() throws Exception {
        File ftpFolder = new File(work, "ftp/epg");
        File sample = new File("src/test/resources/epg/sample_epg.xml");
        // epg_1.xml is the unchanged sample for station 10001.
        FileUtils.copyFile(sample, new File(ftpFolder, "epg_1.xml"));
        // the same file for another station, with an element the schema does not know
        FileUtils.writeStringToFile(new File(ftpFolder, "epg_2.xml"), FileUtils.readFileToString(sample, StandardCharsets.UTF_8)
                .replace("10001", "10002").replace("<STATION_AFFIL>", "<STATION_COLOUR>red</STATION_COLOUR><STATION_AFFIL>"),
                StandardCharsets.UTF_8);
        // One run handles both files: the valid one is imported, and the one that breaks the
        // schema is refused.
        fire("EpgDataDownloadJob");

        assertEquals("TST1 Test Channel One", queryValue("select call_sign || ' ' || station_name from station"
                + " where station_id = '10001'"));
        // the schedule aired in 2000 is left out
        assertEquals("EP000000010001 Test Programme", queryValue("select string_agg(s.program_id || ' ' || p.title, ', ')"
                + " from schedule s join program p using (program_id) where s.station_id = '10001'"));
        // No station 10002 together with one type 1 alarm naming epg_2.xml shows that the file was
        // refused, while epg_1.xml in the same run still went in.
        assertEquals(0L, queryValue("select count(*) from station where station_id = '10002'"));
        assertEquals(1L, queryValue("select count(*) from alarm_activitylog where type = 1 and event_name = 'EPG_DOWNLOAD'"
                + " and description like 'EPG file epg_2.xml does not match the EPG schema%'"));
        // Both files end in EPG_AFTER_PROCESS_DIR, the refused one as well.
        assertTrue(new File(work, "epg/processed/epg_1.xml").isFile() && new File(work, "epg/processed/epg_2.xml").isFile());
        // the job commits the ingest's completion time, which holds the auto approve job back a while
        Date completion = CommonUtils.getEPGCompletionDateTimeFormatter().parse((String) queryValue(
                "select value from config_setting where key = 'Last_EPG_Completion_Time'"));
        // The value is parsed with the formatter the code itself uses; less than 60 seconds old
        // means this run wrote it.
        assertTrue(completion.toString(), System.currentTimeMillis() - completion.getTime() < 60000);

        // files already processed are not fetched again
        fire("EpgDataDownloadJob");
        // In LIKE, the escaped underscore matches itself and the bare one matches any single
        // character, so the pattern covers epg_1 and epg_2. A count of two after two runs means
        // the second run downloaded nothing. epg_3 is not written yet.
        assertEquals(2L, queryValue("select count(*) from alarm_activitylog where type = 2 and event_name = 'EPG_DOWNLOAD'"
                + " and description like 'EPG file epg\\__.xml downloaded from ftp://127.0.0.1:%/epg.'"));

        // a file for another station keeps the generics of the programs and schedules it leaves out
        FileUtils.writeStringToFile(new File(ftpFolder, "epg_3.xml"), FileUtils.readFileToString(sample, StandardCharsets.UTF_8)
                .replace("10001", "10003"), StandardCharsets.UTF_8);
        // Replacing 10001 also turns program EP000000010001 into EP000000010003, since the program
        // id contains the station number; 578 checks that generic.
        fire("EpgDataDownloadJob");
        assertEquals(1L, queryValue("select count(*) from program_generic where program_id = 'EP000000010003'"));
        // The cross product gives a single pair, so program EP000000010001 and its schedule on
        // 10001 still have exactly one generic each after the 10003 import.
        assertEquals("Franchise BlackoutRegion", queryValue("select string_agg(pg.name || ' ' || sg.name, ', ')"
                + " from program_generic pg, schedule_generic sg join schedule s using (schedule_id)"
                + " where pg.program_id = 'EP000000010001' and s.station_id = '10001'"));
    }

    @Test
    public void theAutoApproveJobQueuesTheRulesRecordingOnlyWhenOnlineAndTheEpgIngestIsOldEnough() throws Exception {
        execute("insert into station (station_id, station_name, call_sign) values ('ST1', 'Station 1', 'STA1')");
        execute("insert into program (program_id, title) values ('PR1', 'Program 1')");
        execute("insert into lineup (lineup_id, headend_id, station_id) values (1, 'HE1', 'ST1')");
        execute("insert into rm_lineup (rm_id, headend_id, station_id, lineup_id) select rm_id, 'HE1', 'ST1', 1 from rm");
        // The schedule lies two to three hours ahead, on ST1, which is in RM1's lineup, and is for
        // program PR1.
        execute("insert into schedule (schedule_id, station_id, program_id, start_time, end_time, duration) values"
                + " (nextval('schedule_seq'), 'ST1', 'PR1', now() + interval '2 hours', now() + interval '3 hours', 3600)");
        // a right that makes the schedule recordable without approving it, and the auto approve rule
        execute("insert into copyright_holder (copyright_holder_id, name) values (nextval('copyright_holder_seq'), 'CH1')");
        // The contract runs from a day ago to 30 days ahead, so the current time falls inside it.
        execute("insert into contract (contract_id, title, status, effective_date, expiry_date, copyright_holder_id)"
                + " select nextval('contract_seq'), 'Contract 1', 1, now() - interval '1 day', now() + interval '30 days',"
                + " copyright_holder_id from copyright_holder");
        // One SET list is applied to both the right and the rule below, so their metadata fields
        // hold the same values.
        String metadata = "provider_id = 'PROVIDER1', provider_name = 'Default Provider', product = 'MOD',"
                + " category = 'General', audio_type = 'Stereo', mpaa_rating = 'NR', tv_rating = 'TV-G', catalog_entry = 0,"
                + " max_copies = 0, preview_period = 0, redundancy_count = 1";
        execute("insert into right_ (right_id, name, state, contract_id, auto_approve, priority, recording_mode, create_date)"
                + " select nextval('right_seq'), 'Right 1', 1, contract_id, 0, 1, 'VOD', now() from contract");
        execute("update right_ set " + metadata);
        // A VOD playback window from offset 0 lasting 604800 seconds, that is seven days.
        execute("insert into playback_window_restrictions (restriction_id, right_id, start_time, duration, type)"
                + " select nextval('playback_window_restrictions_seq'), right_id, 0, 604800, 'VOD' from right_");
        execute("insert into right_station_map (right_id, station_id) select right_id, 'ST1' from right_");
        // The cross join maps every right to every RM, here the one right to RM1.
        execute("insert into right_rm_map (right_id, rm_id) select right_id, rm_id from right_, rm");
        execute("insert into right_program_map (right_id, program_id) select right_id, 'PR1' from right_");
        execute("insert into recording_rules (rule_id, name, state, auto_approve, priority, attach_poster) values"
                + " (nextval('recording_rules_seq'), 'Rule 1', 1, 1, 1, 0)");
        execute("update recording_rules set " + metadata);
        execute("insert into rec_rules_program_map (rule_id, program_id) select rule_id, 'PR1' from recording_rules");
        // The completion time is written the way the job stores it: UTC wall time minus the
        // interval given for %s, formatted MM-DD-YYYY HH24:MI:SS with a UTC suffix.
        String epgCompletion = "update config_setting set value = to_char(now() at time zone 'UTC' - interval '%s',"
                + " 'MM-DD-YYYY HH24:MI:SS') || ' UTC' where key = 'Last_EPG_Completion_Time'";

        // not while RCS is offline
        execute(String.format(epgCompletion, "1 hour"));
        // The operational state is set back to 1 before the assertion, so a failed check does not
        // leave RCS offline for the cases below.
        execute("update config_setting set value = '0' where key = 'rcsOperationalState'");
        fire("AutoApproveExecutionJob");
        execute("update config_setting set value = '1' where key = 'rcsOperationalState'");
        // One hour since the ingest is past the threshold, so an empty recording table here comes
        // only from the offline state.
        assertEquals(0L, queryValue("select count(*) from recording"));
        // nor within AUTO_APPROVE_THRESHOLD_TIME (30 minutes) of the last EPG ingest
        execute(String.format(epgCompletion, "25 minutes"));
        // 25 minutes is inside the 30-minute threshold, so this run also creates nothing.
        fire("AutoApproveExecutionJob");
        assertEquals(0L, queryValue("select count(*) from recording"));

        execute(String.format(epgCompletion, "35 minutes"));
        // 35 minutes is past the threshold and RCS is online, so this run approves the schedule
        // through Rule 1.
        fire("AutoApproveExecutionJob");
        // string_agg would list any extra recording, so the single entry proves one recording, for
        // PR1, linked to Rule 1.
        assertEquals("PR1 Rule 1", queryValue("select string_agg(s.program_id || ' ' || rr.name, ', ') from recording r"
                + " join schedule s using (schedule_id) join recording_rec_rules_map m using (recording_id)"
                + " join recording_rules rr using (rule_id)"));
        // The recording is queued for RM1, the only RM carrying ST1.
        assertEquals("PR1 RM1", queryValue("select string_agg(program_id || ' ' || rm_name, ', ') from recording_queue"));
    }

    @Test
    public void theStillImageJobSendsTheRepositoryToTheOnlineRm() throws Exception {
        // Hex bytea literals whose lengths, 4 and 3 bytes, match the file_size column, which the
        // StandInRm reports back as bytes.
        execute("insert into still_image_repository (image_name, file_name, aspect_ratio, file_size, check_sum, image,"
                + " created_by, updated_by, create_date, update_date) values"
                + " ('logo', 'logo.png', '16:9', 4, 'c1', '\\x01020304', 'admin', 'admin', now(), now()),"
                + " ('slate', 'slate.png', '4:3', 3, 'c2', '\\x050607', 'admin', 'admin', now(), now())");
        // A single run pushes every repository image to the online RM.
        fire("StillImageRmSyncJob");

        String state;
        // The StandInRm reports what it received as text, one line per image with its file,
        // checksum and byte count.
        try (InputStream in = new URL("http://127.0.0.1:" + rmPort + "/standin/state").openStream()) {
            state = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(state, state.contains("image logo file=logo.png checksum=c1 bytes=4\n"));
        assertTrue(state, state.contains("image slate file=slate.png checksum=c2 bytes=3\n"));
        // Each pushed image is recorded per RM; ordering the aggregate by image name keeps the
        // expected string stable.
        assertEquals("logo RM1, slate RM1", queryValue("select string_agg(s.image_name || ' ' || rm.name, ', '"
                + " order by s.image_name) from still_image_rm_sync s join rm using (rm_id)"));
    }
}
