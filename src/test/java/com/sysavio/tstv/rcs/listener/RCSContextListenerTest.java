package com.sysavio.tstv.rcs.listener;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.ClusterTestSupport;
import com.sysavio.tstv.rcs.util.AbstractTimerThread;
import com.sysavio.tstv.rcsrminterface.message.license.LicenseReader;

public class RCSContextListenerTest {

    @BeforeClass
    public static void resetDatabase() throws Exception {
        DbTestSupport.resetDatabase();
        // startup joins the web cluster: on loopback, in a group of this JVM alone
        ClusterTestSupport.joinClusterOfThisJvm();
    }

    @Test
    public void startupSetsTheContextAttributesAndShutdownStopsTheLogWriter() throws Exception {
        execute("insert into entity_mapping (mapping_id, name, table_name, column_name, type) values"
                + " (1, 'Trial field', 'RECORDING_TRIAL_USE_FIELDS', 'VALUE', 1)");
        // the context parameters of web.xml
        MockServletContext context = new MockServletContext();
        context.addInitParameter("Log_Path", "/tmp/rcs/logs");
        context.addInitParameter("Log_Level", "3");
        ServletContextEvent event = new ServletContextEvent(context);
        RCSContextListener listener = new RCSContextListener();

        listener.contextInitialized(event);
        try {
            // the build version from the configuration folder's RCSVersion.dat, the data version
            // from config_setting
            assertEquals("1.0-SNAPSHOT", context.getAttribute("rcsversion"));
            assertEquals("1.0", context.getAttribute("version"));
            assertTrue(context.getAttribute("licenseReader") instanceof LicenseReader);
            assertTrue(((String) context.getAttribute("entityMappingSummary"))
                    .contains("<EntityMappingName>Trial field</EntityMappingName>"));
            // the option lists of metadata_config, by type
            assertEquals(6, ((List<?>) context.getAttribute("TVRating")).size());
            assertEquals(1, ((List<?>) context.getAttribute("Provider")).size());
            assertEquals(2, ((List<?>) context.getAttribute("AudioType")).size());
            assertNotNull(context.getAttribute("priorityList"));
            assertNotNull(context.getAttribute("LOGGER"));

            // the licence verifier finds no licence and raises one critical alarm
            String alarm = null;
            for (int i = 0; i < 100 && alarm == null; i++) {
                Thread.sleep(100);
                alarm = (String) queryValue("select description from alarm_activitylog"
                        + " where description like 'No RCS license is granted%'");
            }
            assertNotNull(alarm);
        } finally {
            listener.contextDestroyed(event);
            // the site switch-over check ends by itself once done; the next tests must not find it
            // at work on their rows
            Thread switchOver = (Thread) context.getAttribute("Site_SwitchOver_Handler");
            switchOver.join(60000);
            assertFalse(switchOver.isAlive());
            stop((Thread) context.getAttribute("licenseVerifier"));
            stop((Thread) context.getAttribute("RM_Status_Thread"));
            stop((Thread) context.getAttribute("Recording_Cleaner"));
        }
        assertNull(context.getAttribute("LOG_MANAGER"));
        assertNull(context.getAttribute("LOGGER"));
    }

    /**
     * The listener leaves its threads running (a container ends them with its JVM); they are ended
     * here so that they do not poll RMs or time out recordings during later tests.
     */
    static void stop(Thread thread) throws Exception {
        Field target = Thread.class.getDeclaredField("target");
        target.setAccessible(true);
        Object runnable = target.get(thread);
        if (runnable instanceof AbstractTimerThread) {
            ((AbstractTimerThread) runnable).stop();
        }
        thread.interrupt();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }
}
