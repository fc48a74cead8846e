/*
 * Round-trips a fully populated Configuration holding a ConfigUpdate through RMConfigHelper: it
 * marshals the configuration to XML in a StringWriter and then unmarshals that same text. The
 * checks expect a ConfigUpdate and no ConfigDelete, and they expect the RM fields, its single pool
 * and that pool's single channel to keep their values.
 */
package com.sysavio.tstv.rcsrminterface.message.config.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdate;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;

/**
 * The configuration update RmHelper.saveRmDownstream writes, read back as the RM reads it.
 */
public class RMConfigHelperTest {

    @Test
    public void aConfigurationUpdateReadsBackWithItsRmPoolAndChannels() throws Exception {
        Channel channel = new Channel();
        channel.setId("10001");
        channel.setCallSign("TST1");
        channel.setMulticastIpAddress("239.1.1.1");
        channel.setMulticastPort(5000);
        // Checked after the read as a primitive int, unlike the boxed multicast port.
        channel.setHdMaxBitrate(19000);
        Pool pool = new Pool();
        pool.setId(9L);
        pool.setName("rm5_RTC_POOL");
        pool.getChannelSet().add(channel);
        // The zone differs from UTC to see whether the instant survives; the check compares
        // milliseconds, so the zone the reader returns doesn't matter.
        Calendar updated = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        // Clearing milliseconds keeps the exact millisecond comparison below valid even if the
        // written date carries only whole seconds.
        updated.set(Calendar.MILLISECOND, 0);
        RM rm = new RM();
        rm.setId(5L);
        rm.setName("rm5");
        rm.setIpAddress("127.0.0.1");
        rm.setPort(8090);
        rm.setRcsUrl("http://127.0.0.1:8080/RCS/Status");
        rm.setKeepRunning(true);
        rm.setUpdateDate(updated);
        rm.getPoolSet().add(pool);
        ConfigUpdate update = new ConfigUpdate();
        update.setRm(rm);
        Configuration configuration = new Configuration();
        configuration.setConfigUpdate(update);

        StringWriter xml = new StringWriter();
        RMConfigHelper.getInstance().marshal(xml, configuration);
        // The object is read back from the written text alone, so only what reached the XML can
        // pass the checks.
        Configuration read = RMConfigHelper.getInstance().unMarshall(new StringReader(xml.toString()));

        // instanceof is false for null, so this checks that the update is present and of the right
        // type.
        assertTrue(read.getConfigUpdate() instanceof ConfigUpdate);
        assertNull(read.getConfigDelete());
        RM readRm = read.getConfigUpdate().getRm();
        // getId returns a Long, so the expected value is boxed to match; getPort is compared as an
        // int.
        assertEquals(Long.valueOf(5L), readRm.getId());
        assertEquals("rm5", readRm.getName());
        assertEquals(8090, readRm.getPort());
        assertEquals("http://127.0.0.1:8080/RCS/Status", readRm.getRcsUrl());
        assertTrue(readRm.getKeepRunning());
        assertEquals(updated.getTimeInMillis(), readRm.getUpdateDate().getTimeInMillis());
        assertEquals(1, readRm.getPoolSet().size());
        // The set holds exactly one pool, checked on the line above, so iterator().next() takes
        // that pool.
        Pool readPool = readRm.getPoolSet().iterator().next();
        assertEquals(Long.valueOf(9L), readPool.getId());
        assertEquals(1, readPool.getChannelSet().size());
        Channel readChannel = readPool.getChannelSet().iterator().next();
        assertEquals("10001", readChannel.getId());
        assertEquals("TST1", readChannel.getCallSign());
        assertEquals("239.1.1.1", readChannel.getMulticastIpAddress());
        // getMulticastPort returns an Integer, so the expected value is boxed the same way.
        assertEquals(Integer.valueOf(5000), readChannel.getMulticastPort());
        assertEquals(19000, readChannel.getHdMaxBitrate());
    }
}
