package com.sysavio.tstv.rcs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdate;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;

import standin.rm.StandInRm;

/**
 * Sends RM configurations as RmHelper does (ConfigUpdate to /RMWeb/RMConfig) to the stand-in RM on
 * loopback. The settings (COMMUNICATION_PROTOCOL) come through ConfigReader from the configuration
 * stand-in, as at startup.
 */
public class RCSRMCommunicationManagerTest {

    private static final String CONFIG_PATH = "/RMWeb/RMConfig";

    /**
     * Set once in setUp and shared by every test; only the first test sends to this server, the
     * other aims at a separately freed port.
     */
    private static StandInRm standInRm;
    private static int port;

    @BeforeClass
    public static void setUp() throws Exception {
        DbTestSupport.startHibernate();
        Session session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession("test");
        try {
            // ConfigReader needs an open session; the finally block closes it even when loading
            // the settings throws.
            ConfigReader.setupConfig(null, session);
        } finally {
            RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
        }
        // Port 0 lets the operating system choose a free port; freePort closes its socket before
        // StandInRm binds the port.
        port = freePort();
        standInRm = new StandInRm();
        standInRm.start(port);
    }

    @AfterClass
    public static void tearDown() {
        // Null when setUp threw before the server was created, for example during Hibernate
        // startup, since AfterClass still runs.
        if (standInRm != null) {
            standInRm.stop();
        }
    }

    @Test
    public void theRmTakesAConfigurationAndRefusesAnotherRmsWith106() throws Exception {
        Rm rm = rm(port);
        // A successful send is expected to mark the Rm entity as sent.
        RCSRMCommunicationManager.getInstance().sendMessageDownstream(rm, CONFIG_PATH, configuration(5L));
        assertTrue(rm.isSentToRm());
        String state = get("http://127.0.0.1:" + port + "/standin/state");
        // The trailing space keeps "rmId=5 " from also matching a state that starts with a longer
        // id such as 50.
        assertTrue(state, state.startsWith("rmId=5 "));
        assertTrue(state, state.contains("channel 10001 TST1 239.1.1.1:5000"));

        // Same address and port as the first entity, so the refusal comes from the server already
        // holding RM 5, not from any difference in the entity.
        Rm other = rm(port);
        try {
            RCSRMCommunicationManager.getInstance().sendMessageDownstream(other, CONFIG_PATH, configuration(6L));
            fail("an RM configured as RM 5 takes RM 6 only with a forced reset");
        } catch (RCSException e) {
            assertEquals(106, e.getErrorCode());
        }
        // A refused send must leave the flag unset.
        assertFalse(other.isSentToRm());
    }

    @Test
    public void anRmThatCannotBeReachedGivesAnIOException() throws Exception {
        // A port just released by freePort normally has no listener, so the connection is refused.
        Rm rm = rm(freePort());
        try {
            RCSRMCommunicationManager.getInstance().sendMessageDownstream(rm, CONFIG_PATH, configuration(5L));
            fail("nothing listens on the port");
        } catch (IOException e) {
            // RmHelper.saveRmDownstream's callers take this as the RM being unreachable
        }
        assertFalse(rm.isSentToRm());
    }

    /**
     * Only the name, address and port are set; the RM id travels in the configuration body, and
     * every call names the entity rm5 whatever id is sent.
     */
    private static Rm rm(int rmPort) {
        Rm rm = new Rm();
        rm.setName("rm5");
        rm.setIpAddress("127.0.0.1");
        rm.setPort(Long.valueOf(rmPort));
        return rm;
    }

    /** A full configuration of the given RM with one pool and one channel, as RmHelper writes it. */
    private static StringBuffer configuration(Long rmId) throws Exception {
        Channel channel = new Channel();
        channel.setId("10001");
        channel.setCallSign("TST1");
        channel.setMulticastIpAddress("239.1.1.1");
        channel.setMulticastPort(5000);
        Pool pool = new Pool();
        pool.setId(9L);
        pool.setName("rm5_RTC_POOL");
        pool.getChannelSet().add(channel);
        RM remoteRm = new RM();
        remoteRm.setId(rmId);
        // The name follows the id, so configuration(6L) gives rm6 with the same pool and channel
        // as configuration(5L).
        remoteRm.setName("rm" + rmId);
        remoteRm.setKeepRunning(true);
        remoteRm.getPoolSet().add(pool);
        ConfigUpdate update = new ConfigUpdate();
        update.setRm(remoteRm);
        Configuration configuration = new Configuration();
        configuration.setConfigUpdate(update);
        StringWriter sw = new StringWriter();
        // The XML text is returned as a StringBuffer, the body type sendMessageDownstream is given
        // here.
        RMConfigHelper.getInstance().marshal(sw, configuration);
        return new StringBuffer(sw.toString());
    }

    private static int freePort() throws IOException {
        // The probe socket binds to loopback only, and try-with-resources closes it, so the
        // returned port is free again.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static String get(String url) throws IOException {
        // Reads the whole body as UTF-8; an HTTP error status makes openStream throw an
        // IOException, which fails the test.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
