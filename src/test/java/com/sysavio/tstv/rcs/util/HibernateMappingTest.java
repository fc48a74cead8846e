/*
 * Validates every Hibernate mapping against a freshly reset test database by building a
 * Configuration from hibernate.cfg.xml with the DbSettings connection values and running
 * SchemaValidator, which throws on a mismatch.
 */
package com.sysavio.tstv.rcs.util;

import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.tool.hbm2ddl.SchemaValidator;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.DbTestSupport;

public class HibernateMappingTest {

    @BeforeClass
    public static void loadSchema() throws Exception {
        DbTestSupport.resetDatabase();
    }

    /** Every mapping of hibernate.cfg.xml finds its table, columns (of fitting types) and sequence. */
    @Test
    public void everyMappingValidatesAgainstTheSchema() {
        // The connection properties are set after configure, so they replace any values given in
        // hibernate.cfg.xml.
        Configuration cfg = new Configuration().configure();
        cfg.setProperty(Environment.DRIVER, DbSettings.getDriverName());
        cfg.setProperty(Environment.URL, DbSettings.getUrl());
        cfg.setProperty(Environment.USER, DbSettings.getUserName());
        cfg.setProperty(Environment.PASS, DbSettings.getPassword());
        new SchemaValidator(cfg).validate();
    }
}
