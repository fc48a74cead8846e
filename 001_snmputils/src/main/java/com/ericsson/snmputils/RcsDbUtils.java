package com.ericsson.snmputils;

import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.DbSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.sql.DataSource;

/**
 * Database access for the MIB value helpers. Inside the web container the connection comes from
 * the application's DataSource; without a JNDI context it is opened directly with the RCS database
 * settings (util/DbSettings: rcs-db.properties, each value overridable by a system property).
 */
public class RcsDbUtils {

    private static final String DATASOURCE_JNDI_NAME = "java:comp/env/jdbc/RcsDB";

    private static DataSource dataSource;

    /**
     * The caller closes the connection with close(..).
     */
    public static Connection getConnection() throws SQLException {
        try {
            if (dataSource == null) {
                dataSource = (DataSource) new InitialContext().lookup(DATASOURCE_JNDI_NAME);
            }
            return dataSource.getConnection();
        } catch (NoInitialContextException nice) {
            // Outside a container there is no JNDI; fall back to a direct connection
            return DriverManager.getConnection(DbSettings.getUrl(), DbSettings.getUserName(), DbSettings.getPassword());
        } catch (NamingException ne) {
            throw new SQLException("Could not look up " + DATASOURCE_JNDI_NAME, ne);
        }
    }

    /**
     * Closes whichever of the three is not null; failures are only logged.
     */
    public static void close(Connection conn, ResultSet rs, PreparedStatement stmt) {
        DBUtils.close(rs, stmt);
        DBUtils.close(conn);
    }
}
