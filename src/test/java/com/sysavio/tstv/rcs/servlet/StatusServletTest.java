/*
 * Drives StatusServlet directly with Spring mock requests against the test database, wrapping each
 * call in a Hibernate session and transaction the way the request filter would. Class setup seeds
 * one headend, RM, pool, schedule and three scheduled recordings. It also starts an SNMP4J trap
 * receiver on a free loopback UDP port and points the SNMP settings at that port before the
 * servlet is initialised. Each status is marshalled into a RecordingRequest XML body and posted,
 * then checked through SQL on the recording, recording_log and alarm_activitylog tables, while
 * traps land on a shared queue. The tests share the seeded rows; recording 3 is touched only by
 * the refusal test.
 */
package com.sysavio.tstv.rcs.servlet;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.ericsson.snmputils.Messages;
import com.sysavio.neptune.configuration.service.FileConfigurationService;
import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.helper.HibernateHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.log.SNMPAgentLogger;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper.RecordingRequestHelper;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;
import com.sysavio.tstv.rcsrminterface.model.Status;

/**
 * An RM posts the status of its recordings to /Status: the recording takes the new state, the
 * status is logged, and failures raise an alarm and an SNMP trap (to a trap receiver of this test on
 * loopback). Recording statuses: 2 success, 3 scheduled, 5 failed.
 */
public class StatusServletTest {

    /**
     * Settings group read from the file configuration service, both to build this test's SNMP
     * settings and to restore them afterwards.
     */
    private static final String SNMP_GROUP = "com.ericsson.cms.tstv.Snmp";

    /**
     * Filled by the receiver's listener thread and drained by the test thread; being unbounded,
     * add never fails, and a success is expected to leave it empty.
     */
    private static final BlockingQueue<PDU> traps = new LinkedBlockingQueue<PDU>();

    private static Snmp trapReceiver;

    private static StatusServlet servlet;

    /** RM 1 with pool 11 has recordings 1, 2 and 3 (assets A1, A2, A3), scheduled (code 200). */
    @BeforeClass
    public static void start() throws Exception {
        DbTestSupport.startHibernate();
        execute("insert into headend (headend_id, time_zone) values ('HE1', 'UTC');"
                + "insert into rm (rm_id, name, headend_id, is_deleted) values (1, 'RM1', 'HE1', 0);"
                + "insert into rtc_pool (pool_id, rm_id) values (11, 1);"
                + "insert into station (station_id, call_sign) values ('101', 'ATV');"
                + "insert into program (program_id, title) values ('P1', 'Alpha');"
                + "insert into schedule (schedule_id, station_id, program_id, start_time, end_time, duration) values"
                + " (901, '101', 'P1', now() + interval '1 day', now() + interval '25 hours', 3600);"
                + "insert into recording (recording_id, schedule_id, pool_id, right_id, status, status_code, asset_id)"
                + " values (1, 901, 11, 1, 3, 200, 'A1'), (2, 901, 11, 1, 3, 200, 'A2'), (3, 901, 11, 1, 3, 200, 'A3')");

        // Port 0 lets the system choose a free UDP port on loopback; the chosen port is read back
        // from getListenAddress and written into the settings.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(
                new UdpAddress(InetAddress.getLoopbackAddress(), 0));
        trapReceiver = new Snmp(transport);
        // Every PDU the receiver gets is queued whatever its type; the test reads only the trap
        // OID and one variable binding from it.
        trapReceiver.addCommandResponder(new CommandResponder() {
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                traps.add(event.getPDU());
            }
        });
        // Listening starts before any status is posted, so a trap from the first failure is not
        // missed.
        trapReceiver.listen();
        // the SNMP settings, as ConfigReader hands them to Messages, with this test's receiver port
        Map<String, String> snmp = new FileConfigurationService().getProperties(SNMP_GROUP);
        // Only the receiver port is overridden; the other SNMP keys stay as the settings group
        // supplies them.
        snmp.put("SNMP_TRAP_RECEIVER_PORT", String.valueOf(transport.getListenAddress().getPort()));
        Messages.setSnmpProperties(snmp);

        servlet = new StatusServlet();
        servlet.init(new MockServletConfig());
    }

    @AfterClass
    public static void stop() throws Exception {
        // Puts back the unmodified settings group, so traps raised after this class no longer aim
        // at the closed receiver's port.
        Messages.setSnmpProperties(new FileConfigurationService().getProperties(SNMP_GROUP));
        trapReceiver.close();
    }

    /** Posts a report of the statuses within a session, as OpenHibernateSessionInViewFilter gives each request. */
    private static int post(byte[] body) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/Status");
        request.setCharacterEncoding("UTF-8");
        request.setContent(body);
        MockHttpServletResponse response = new MockHttpServletResponse();
        HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        // The session is opened as the system user; commitAndCloseSession runs only when service
        // returns without throwing, and closeSession in finally runs on both paths.
        Session session = hibernate.openNewSession(RCSConstants.SYSTEM_USER);
        session.beginTransaction();
        try {
            servlet.service(request, response);
            hibernate.commitAndCloseSession(session);
        } finally {
            hibernate.closeSession(session);
        }
        // The servlet's status code is returned rather than thrown, so refusals such as 400 and
        // 500 are asserted the same way as 200.
        return response.getStatus();
    }

    /**
     * Builds a one-status report for RM 1 and pool 11 with both the event and trap flags set, so a
     * missing trap after a success comes from the status code, not from a cleared flag.
     */
    private static int post(String assetId, int code, String description) throws Exception {
        Status status = new Status();
        status.setAssetId(assetId);
        status.setRmId(1);
        status.setPoolId(11);
        status.setStatus(code);
        status.setErrorDescription(description);
        status.setRaiseEvent(1);
        status.setRaiseTrap(1);
        status.setLastStatusUpdate(Calendar.getInstance());
        RecordingRequest report = new RecordingRequest();
        report.getRecordingInstances().add(status);
        StringWriter xml = new StringWriter();
        RecordingRequestHelper.getInstance().marshal(xml, report);
        return post(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String recordingState(long recordingId) throws Exception {
        // Joins status and code as text; for example status 3 with code 200 gives "3/200".
        return queryValue("select status || '/' || status_code from recording where recording_id = " + recordingId).toString();
    }

    @Test
    public void aStatusMovesTheRecordingAndIsLoggedAndAFailureRaisesAnAlarmAndATrap() throws Exception {
        // Code 204 is expected to move recording 1 to status 2, log the description and write an
        // alarm row of type 2.
        assertEquals(200, post("A1", 204, "Recording A1 complete"));
        assertEquals("2/204", recordingState(1));
        assertEquals("Recording A1 complete", queryValue("select log_message from recording_log where recording_id = 1"));
        assertNotNull(queryValue("select id from alarm_activitylog where type = 2 and description = 'Recording A1 complete'"));
        assertTrue("a success raises no trap", traps.isEmpty());

        // an ending state stays: a late progress report does not reopen the recording
        assertEquals(200, post("A1", 202, "Recording A1 capturing"));
        assertEquals("2/204", recordingState(1));

        // Code 500 is expected to set status 5 and write a type 1 alarm of major severity.
        assertEquals(200, post("A2", 500, "Capture failed on A2"));
        assertEquals("5/500", recordingState(2));
        assertEquals(Integer.valueOf(RCSConstants.AlarmSeverity.Major.getCode()),
                queryValue("select severity from alarm_activitylog where type = 1 and description = 'Capture failed on A2'"));
        // Waits up to ten seconds, as the trap travels over UDP and is queued on the receiver's
        // thread.
        PDU trap = traps.poll(10, TimeUnit.SECONDS);
        assertNotNull("no trap received", trap);
        // The trap OID is compared with the constant minus its first character.
        assertEquals(SNMPAgentLogger.RECORDING_FAILED.substring(1), trap.getVariable(SnmpConstants.snmpTrapOID).toString());
        // The fifth variable binding carries the RM id, pool id and asset id in brackets ahead of
        // the error description.
        assertEquals("[Rm Id:1, Pool Id:11, Asset Id:A2] Capture failed on A2", trap.get(4).getVariable().toString());
    }

    @Test
    public void anUnreadableReportAnswers400AndAnUnknownCode500() throws Exception {
        assertEquals(400, post("not a status report".getBytes(StandardCharsets.UTF_8)));
        // 999 is answered 500, and the next assertion shows recording 3 stays at 3/200.
        assertEquals(500, post("A3", 999, "Unknown code"));
        assertEquals("the recording keeps its state", "3/200", recordingState(3));
    }
}
