/*
 * Boots RCSContextListener on a MockServletContext with the log parameters and checks two cluster
 * reactions. It changes the timeDisplayFormat row directly, writes an entry into the cluster map
 * rcsConfigChange, and polls the settings cache until the new value appears. It then waits for the
 * switch-over thread that the listener stored as a context attribute, and looks for its completion
 * alarm. Cleanup destroys the context and ends four listener threads through
 * RCSContextListenerTest.stop, so none of them runs on into later test classes.
 */
package com.sysavio.tstv.rcs.listener;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.servlet.ServletContextEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.Cluster;
import com.sysavio.tstv.rcs.scheduler.clustermgmt.ClusterTestSupport;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;

/**
 * What startup joins to the RCS web cluster: the settings cache reloads when a node saves the RCS
 * configuration (RcsConfigAction writes the map rcsConfigChange), and the site switch-over runs when
 * the last site id is not this site's.
 */
public class RCSContextListenerClusterTest {

    @BeforeClass
    public static void start() throws Exception {
        DbTestSupport.resetDatabase();
        // Joined before contextInitialized, so the rcsConfigChange map written below through
        // Cluster.getRcsDefaultInstance is in the cluster the listener starts in.
        ClusterTestSupport.joinClusterOfThisJvm();
    }

    @Test
    public void aSavedConfigurationReloadsTheSettingsAndAnotherSiteIsSwitchedOver() throws Exception {
        MockServletContext context = new MockServletContext();
        context.addInitParameter("Log_Path", "/tmp/rcs/logs");
        context.addInitParameter("Log_Level", "3");
        ServletContextEvent event = new ServletContextEvent(context);
        RCSContextListener listener = new RCSContextListener();
        listener.contextInitialized(event);
        try {
            // Only the database row changes here, not the cache, so the cache can return 12 only
            // after the map entry below makes it read the settings again.
            execute("update config_setting set value = '12' where key = 'timeDisplayFormat'");
            Cluster.getRcsDefaultInstance().getMap("rcsConfigChange").put("SiteName", "node2");
            // The cache is checked first, then up to 100 more times with 100 ms sleeps between
            // them, about 10 seconds in all, since the map listener reacts on another thread.
            for (int i = 0; i < 100 && !"12".equals(ConfigSettingCache.getConfigSettingCache().getValue("timeDisplayFormat")); i++) {
                Thread.sleep(100);
            }
            assertEquals("12", ConfigSettingCache.getConfigSettingCache().getValue("timeDisplayFormat"));

            // the seed rows have no last site id
            Thread switchOver = (Thread) context.getAttribute("Site_SwitchOver_Handler");
            // join returns silently when the 60 seconds run out, so the isAlive check below is
            // what turns a hung switch-over into a failure.
            switchOver.join(60000);
            assertFalse(switchOver.isAlive());
            assertNotNull(queryValue("select id from alarm_activitylog where description like 'Site switch-over completed on node %'"));
        } finally {
            listener.contextDestroyed(event);
            // Runs in finally, so these threads are stopped even when an assertion above has
            // failed.
            for (String thread : new String[] { "licenseVerifier", "RM_Status_Thread", "Recording_Cleaner", "Site_SwitchOver_Handler" }) {
                RCSContextListenerTest.stop((Thread) context.getAttribute(thread));
            }
        }
    }
}
