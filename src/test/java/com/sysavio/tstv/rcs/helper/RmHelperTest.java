package com.sysavio.tstv.rcs.helper;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.form.RMConfigForm;
import com.sysavio.tstv.rcs.model.Rm;

import standin.rm.StandInRm;

public class RmHelperTest {

    private static StandInRm standInRm;
    private static int port;

    @BeforeClass
    public static void startUp() throws Exception {
        HelperTestStartup.start();
        execute("insert into headend (headend_id, headend_name, time_zone) values ('HE1', 'Headend 1', 'UTC')");
        // an active right and rule, from which a new RM is excluded until it is added to them
        execute("insert into right_ (right_id, name, state) values (nextval('right_seq'), 'Right 1', 1)");
        execute("insert into recording_rules (rule_id, name, state) values (nextval('recording_rules_seq'), 'Rule 1', 1)");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        standInRm = new StandInRm();
        standInRm.start(port);
    }

    @AfterClass
    public static void stopStandInRm() {
        standInRm.stop();
    }

    /** One request of the RM pages: a session as the web filter opens it, committed at the end. */
    private interface Request {
        void run(RmHelper helper) throws Exception;
    }

    private static void inRequest(Request request) throws Exception {
        HibernateHelper hibernate = RCSHelperFactory.getHelperFactory().getHibernateHelper();
        Session session = hibernate.openNewSession("admin");
        try {
            session.beginTransaction();
            request.run(RCSHelperFactory.getHelperFactory().getRmHelper());
            hibernate.commit();
        } finally {
            hibernate.closeSession(session);
        }
    }

    private static String standInState() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/standin/state").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static RMConfigForm form(String name) {
        RMConfigForm form = new RMConfigForm();
        form.setRmId(0L);
        form.setRmName(name);
        form.setRmIP("127.0.0.1");
        form.setRmPort(String.valueOf(port));
        form.setHeadendId("HE1");
        form.setReqState(1);
        form.setBackOfficeIP("127.0.0.1");
        form.setBackOfficePort("9000");
        form.setExportAttempts("3");
        form.setExportAttemptsInterval("60");
        form.setPackageUrl("http://127.0.0.1/packager");
        form.setRmType("L2V");
        form.setPreprovisioningInterval("0");
        form.setStartBlackout("0");
        form.setStopBlackout("0");
        return form;
    }

    @Test
    public void createUpdateAndDeleteAnRmAsTheRmPagesDo() throws Exception {
        // saveRM: the RM with its pool, mapped to the users with access to all RMs, excluded from the
        // active right and rule, configured on the RM
        RMConfigForm form = form("RM1");
        inRequest(helper -> {
            form.setModelFromForm();
            Rm rm = form.getRmModel();
            helper.updateMaintenaceWindow(rm, form.getMaintenanceWindow());
            helper.saveRm(1L, "admin", rm, form);
        });
        long rmId = (Long) queryValue("select rm_id from rm where name = 'RM1'");
        assertEquals("RM1_RTC_POOL", queryValue("select name from rtc_pool where rm_id = " + rmId));
        assertEquals(1L, queryValue("select count(*) from user_rm_map where userid = 1 and rm_id = " + rmId));
        assertEquals(1L, queryValue("select count(*) from right_excluded_rm_map where rm_id = " + rmId));
        assertEquals(1L, queryValue("select count(*) from rec_rules_excluded_rm_map where rm_id = " + rmId));
        assertTrue(standInState().startsWith("rmId=" + rmId + " type=L2V keepRunning=true"));
        assertTrue(standInState().contains("name=RM1 "));

        // updateRM: the changed RM is stored and, as it is requested online, configured on the RM
        inRequest(helper -> {
            Rm rm = helper.getRm(rmId);
            rm.setName("RM1 renamed");
            helper.updateRm(rm, form, false);
        });
        assertEquals("RM1 renamed", queryValue("select name from rm where rm_id = " + rmId));
        assertTrue(standInState().contains("name=RM1 renamed "));

        // deleteRM: the RM stays as a deleted row, without its exclusions, and the RM that took the
        // configuration in an earlier request is told
        inRequest(helper -> helper.deleteRm(helper.findById(rmId)));
        assertEquals(1, queryValue("select is_deleted from rm where rm_id = " + rmId));
        assertTrue(standInState().startsWith("rmId=null "));
        assertEquals(0L, queryValue("select (select count(*) from right_excluded_rm_map where rm_id = " + rmId
                + ") + (select count(*) from rec_rules_excluded_rm_map where rm_id = " + rmId + ")"));
    }

    @Test
    public void aNameInUseByAnotherRmIsADuplicate() throws Exception {
        execute("insert into rm (rm_id, name, headend_id, ip_address, port, is_deleted) values"
                + " (nextval('rm_seq'), 'RM2', 'HE1', '127.0.0.1', 1, 0), (nextval('rm_seq'), 'RM3', 'HE1', '127.0.0.1', 2, 1)");
        long rm2 = (Long) queryValue("select rm_id from rm where name = 'RM2'");
        inRequest(helper -> {
            // a new RM (form id 0), whatever the case of the name
            assertTrue(helper.isRmExists(0, "rm2"));
            // the RM's own name, and the name of a deleted RM, are free
            assertFalse(helper.isRmExists(rm2, "RM2"));
            assertFalse(helper.isRmExists(0, "RM3"));
        });
    }
}
