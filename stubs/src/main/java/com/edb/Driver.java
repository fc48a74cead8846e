/*
 * Stand-in for the EnterpriseDB JDBC driver (com.edb.Driver, URLs jdbc:edb://host:port/db) of the
 * Oracle-compatible PostgreSQL server the code was written for, which can't be had here. It hands
 * each connection on to the PostgreSQL driver (jdbc:postgresql:, with stringtype=unspecified so
 * that setString binds to numeric columns as EDB allows) and passes every SQL text through
 * OracleSqlRewriter. The functions a database can hold are created by oracle-compat.sql.
 */
package com.edb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:edb:";

    private final java.sql.Driver postgres = new org.postgresql.Driver();

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String pgUrl = "jdbc:postgresql:" + url.substring(PREFIX.length());
        pgUrl += (pgUrl.indexOf('?') < 0 ? "?" : "&") + "stringtype=unspecified";
        Connection connection = postgres.connect(pgUrl, info);
        return (Connection) wrap(connection, Connection.class, null);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return postgres.getPropertyInfo("jdbc:postgresql:" + url.substring(PREFIX.length()), info);
    }

    public int getMajorVersion() {
        return postgres.getMajorVersion();
    }

    public int getMinorVersion() {
        return postgres.getMinorVersion();
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static Object wrap(Object target, Class<?> type, Object connection) {
        return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {type},
                new Rewriting(target, connection));
    }

    /**
     * Rewrites the SQL handed to prepareStatement/prepareCall/nativeSQL and to a statement's
     * execute.../addBatch, and wraps the statements a connection makes.
     */
    private static class Rewriting implements InvocationHandler {
        private final Object target;
        private final Object connection;

        Rewriting(Object target, Object connection) {
            this.target = target;
            this.connection = connection;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("prepare") || name.startsWith("execute")
                        || name.equals("addBatch") || name.equals("nativeSQL"))) {
                args[0] = OracleSqlRewriter.rewrite((String) args[0]);
            }
            if (name.equals("equals") && args.length == 1) {
                return proxy == args[0];
            }
            if (name.equals("getConnection") && connection != null) {
                return connection;
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Class<?> type = method.getReturnType();
            if (result != null && (type == Statement.class || type == PreparedStatement.class
                    || type == CallableStatement.class)) {
                return wrap(result, type, connection == null ? proxy : connection);
            }
            return result;
        }
    }
}
