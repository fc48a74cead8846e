package com.sysavio.tstv.rcs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.DbSettings;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;

/**
 * For tests on the real database (the tests' own, rcs_test, which the pom names; setup-db.sh made
 * it): reloads the schema with its seed rows, and runs plain SQL to store or check rows.
 */
public final class DbTestSupport {

    private DbTestSupport() {
    }

    public static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://" + DbSettings.getServerName() + ":"
                + DbSettings.getPortNumber() + "/" + DbSettings.getDbName(), DbSettings.getUserName(),
                DbSettings.getPassword());
    }

    /** Drops and recreates schema rcs from schema.sql, so each test class starts from the seed rows. */
    public static void resetDatabase() throws Exception {
        String schema = new String(Files.readAllBytes(new File("003_rcs/src/main/db/schema.sql").toPath()),
                StandardCharsets.UTF_8);
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.execute("set client_min_messages = warning");
            s.execute(schema);
        }
    }

    /**
     * Resets the database, builds the session factory (once per JVM) and initialises the DAO and
     * helper factories, for tests that use the DAOs without the rest of startup.
     */
    public static void startHibernate() throws Exception {
        resetDatabase();
        if (HibernateSessionFactory.getSessionFactory() == null) {
            HibernateSessionFactory.buildSessionFactory();
        }
        RCSDaoFactory.getDaoFactory().initialize();
        RCSHelperFactory.getHelperFactory().initialize();
    }

    public static void execute(String sql) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /** The first column of the first row, or null. */
    public static Object queryValue(String sql) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }
}
