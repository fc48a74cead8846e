package com.sysavio.tstv.rcs.recqueue;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.neptune.configuration.service.FileConfigurationService;
import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdate;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;

import standin.rm.StandInRm;

/**
 * The recording request queue system as RecRequestQueueSystem joins and starts it (producer,
 * manager, processor, cleaner, retry and unprocessed-row cleaner threads), on the real database,
 * delivering to stand-in RMs on loopback. RecRequestQueueMessages reads its settings from the
 * settings service at a fixed https://localhost:8443 address; the test feeds it the same group
 * (com.ericsson.cms.tstv.RcsReqQueueSystem.properties, read as the settings stand-in reads it)
 * through its static map, with one-second producer and retry intervals and without the database
 * keys, so that the database comes from DbSettings (-Drcs.db.name).
 */
public class RecRequestQueueSystemTest {

    private static final String SETTINGS_GROUP = "com.ericsson.cms.tstv.RcsReqQueueSystem";

    private static RecRequestQueueSystem system;

    private static final List<StandInRm> standInRms = new ArrayList<StandInRm>();

    @BeforeClass
    public static void startSystem() throws Exception {
        DbTestSupport.resetDatabase();
        Map<String, String> settings = new FileConfigurationService().getProperties(SETTINGS_GROUP);
        settings.keySet().removeAll(Arrays.asList("DRIVER_NAME", "SERVER_NAME", "PORT_NUMBER", "DB_NAME",
                "USER_NAME", "PASSWORD", "POOL_SIZE"));
        settings.put("PRODUCER_SLEEP_INTERVAL", "1");
        settings.put("RETRY_FAILED_RM_INTERVAL", "1");
        setField(RecRequestQueueMessages.class, null, "rcsRecReqQueueSystemConfig", settings);
        setField(RecRequestQueueMessages.class, null, "configurationLoaded", true);

        system = new RecRequestQueueSystem();
        system.initializeSystem();
        system.startSystem();
    }

    /** Stops the components as stopSystem does, without leaving the cluster and ending the JVM. */
    @AfterClass
    public static void stopSystem() throws Exception {
        if (system != null) {
            for (String component : new String[] { "producer", "retryProcess", "manager", "somdProcessor",
                    "cleanerManager", "unprocessedRecQueueCleaner" }) {
                Object o = getField(system, component);
                o.getClass().getMethod("stop").invoke(o);
            }
        }
        for (StandInRm rm : standInRms) {
            rm.stop();
        }
    }

    @Test
    public void queuedRequestsAreDeliveredToTheRmAndItsAnswersLogged() throws Exception {
        int port = startStandInRm(1L);
        storeRm(1L, port);
        // one batch: a recording on the pool's channel, and one on a channel the RM does not carry
        queue(1L, port, "(11, 'ST1', 1)", "(12, 'ST9', 1)");

        await("both rows delivered and cleared", () -> count("recording_queue where rm_id = 1") == 0);
        assertEquals("Recording request accepted by RM RM1", log(11));
        assertEquals("Recording request refused by RM RM1: error 1004, Channel ST9 is not in the lineup of pool 10",
                log(12));
        String state = get("http://127.0.0.1:" + port + "/standin/state");
        assertTrue(state, state.contains("recording ASSET11 pool=10 station=ST1 request=1 "));
        assertFalse(state, state.contains("ASSET12"));
    }

    @Test
    public void anRmThatRefusesTheConnectionIsSetOfflineAndRetriedWhenBackOnline() throws Exception {
        int port = freePort();
        storeRm(2L, port);
        queue(2L, port, "(21, 'ST1', 1)", "(22, 'ST1', 1)");

        await("the RM set offline", () -> log(21) != null);
        assertEquals(0, queryValue("select operational_state from rm where rm_id = 2"));
        assertTrue(log(21), log(21).startsWith("Recording request could not be delivered to RM RM2 (error 500, "));
        // the failed row and the one behind it are held, and not sent while the RM is offline
        assertEquals(2L, count("recording_queue where rm_id = 2 and state = 1"));

        // the RM comes up and the RCS's status check sets it online: the failed request is sent again,
        // then the held one
        startStandInRm(2L, port);
        execute("update rm set operational_state = 1 where rm_id = 2");
        await("both rows delivered after the retry", () -> count("recording_queue where rm_id = 2") == 0);
        assertEquals("Recording request accepted by RM RM2", log(22));
        assertEquals(2L, count("recording_log where recording_id = 21"));
        String state = get("http://127.0.0.1:" + port + "/standin/state");
        assertTrue(state, state.contains("recording ASSET21 ") && state.contains("recording ASSET22 "));
    }

    @Test
    public void theCleanerPurgesStaleRowsAndReleasesAnRmHeldByAStaleRecording() throws Exception {
        // an RM requested offline, whose rows the producer leaves alone: one for a recording that
        // ended two days ago, one for a recording still to come
        storeRm(4L, freePort());
        execute("update rm set requested_state = 0 where rm_id = 4");
        queue(4L, 1, "(41, 'ST1', -48)", "(42, 'ST1', 24)");
        // an RM that is down, held as failed on a recording that ended two days ago
        int port = freePort();
        storeRm(3L, port);
        queue(3L, port, "(31, 'ST1', -48)", "(32, 'ST1', 24)");
        RecordingQueueManager manager = (RecordingQueueManager) getField(system, "manager");
        await("the RM held as failed", () -> heldAsFailed(manager, 3L));
        assertEquals(2L, count("recording_queue where rm_id = 3 and state = 1"));

        ((UnprocessedRecQueueCleaner) getField(system, "unprocessedRecQueueCleaner")).timeout();

        assertEquals("42", ids("recording_queue where rm_id = 4"));
        // the stale row is gone and the one held behind it is back in the queue
        assertEquals("32", ids("recording_queue where rm_id = 3 and state = 0"));
        assertEquals(1L, count("recording_queue where rm_id = 3"));
        assertFalse(heldAsFailed(manager, 3L));
    }

    private static boolean heldAsFailed(RecordingQueueManager manager, long rmId) {
        synchronized (manager.getFailedRMScheduleSet()) {
            for (FailedRMSchedule failedRMSchedule : manager.getFailedRMScheduleSet()) {
                if (failedRMSchedule.getRmId() == rmId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An RM with pool rmId * 10, online. */
    private static void storeRm(long rmId, int port) throws Exception {
        execute("insert into rm (rm_id, name, ip_address, port, operational_state, requested_state, is_deleted)"
                + " values (" + rmId + ", 'RM" + rmId + "', '127.0.0.1', " + port + ", 1, 1, 0)");
        execute("insert into rtc_pool (pool_id, rm_id, name) values (" + rmId * 10 + ", " + rmId + ", 'RM" + rmId
                + "_RTC_POOL')");
    }

    /**
     * Recordings and their queue rows (in one statement, so the producer takes them in one batch);
     * each row is (id, station, hours from now to the recording's end).
     */
    private static void queue(long rmId, int port, String... rows) throws Exception {
        String values = "(values " + String.join(", ", rows) + ") v(id, station, end_hours)";
        String end = "now() + v.end_hours * interval '1 hour'";
        execute("insert into recording (recording_id, pool_id, asset_id, status, adjusted_start_time, adjusted_end_time)"
                + " select v.id, " + rmId * 10 + ", 'ASSET' || v.id, 0, " + end + " - interval '1 hour', " + end
                + " from " + values);
        execute("insert into recording_queue (recording_queue_id, state, recording_id, pool_id, rm_id, request_type,"
                + " rm_name, rm_ip_address, rm_port, package_asset_id, station_id, schedule_start_time,"
                + " schedule_end_time, offset_start_time, offset_end_time)"
                + " select v.id, 0, v.id, " + rmId * 10 + ", " + rmId + ", 1, 'RM" + rmId + "', '127.0.0.1', " + port
                + ", 'ASSET' || v.id, v.station, " + end + " - interval '1 hour', " + end + ", 0, 0 from " + values);
    }

    private static String log(long recordingId) throws Exception {
        return (String) queryValue("select string_agg(log_message, ' | ' order by recording_log_id) from recording_log"
                + " where recording_id = " + recordingId);
    }

    private static String ids(String fromWhere) throws Exception {
        return (String) queryValue("select string_agg(recording_queue_id::text, ',') from " + fromWhere);
    }

    private static long count(String fromWhere) throws Exception {
        return (Long) queryValue("select count(*) from " + fromWhere);
    }

    private static int startStandInRm(long rmId) throws Exception {
        int port = freePort();
        startStandInRm(rmId, port);
        return port;
    }

    /** Starts a stand-in RM and configures it as the RM, with its pool carrying channel ST1. */
    private static void startStandInRm(long rmId, int port) throws Exception {
        StandInRm standInRm = new StandInRm();
        standInRm.start(port);
        standInRms.add(standInRm);

        Channel channel = new Channel();
        channel.setId("ST1");
        channel.setCallSign("ST1");
        Pool pool = new Pool();
        pool.setId(rmId * 10);
        pool.setName("RM" + rmId + "_RTC_POOL");
        pool.getChannelSet().add(channel);
        RM rm = new RM();
        rm.setId(rmId);
        rm.setName("RM" + rmId);
        rm.setKeepRunning(true);
        rm.getPoolSet().add(pool);
        ConfigUpdate update = new ConfigUpdate();
        update.setRm(rm);
        Configuration configuration = new Configuration();
        configuration.setConfigUpdate(update);
        StringWriter xml = new StringWriter();
        RMConfigHelper.getInstance().marshal(xml, configuration);

        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/RMWeb/RMConfig")
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
