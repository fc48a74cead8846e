package com.sysavio.tstv.rcs.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBC clean up helpers. Each one accepts null, so it can be called from a finally block whatever
 * was opened before a failure. Close and rollback failures are logged, not thrown, so they never
 * hide the exception that is already on its way.
 */
public class DBUtils {

	private static final Log log = LogFactory.getLog(DBUtils.class);

	/**
	 * Closes the statement; prepared and callable statements included.
	 */
	public static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException sqlEx) {
				log.error("Error closing the statement", sqlEx);
			}
		}
	}

	/**
	 * Closes the result set first, then its statement.
	 */
	public static void close(ResultSet rs, Statement stmt) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqlEx) {
				log.error("Error closing the result set", sqlEx);
			}
		}
		close(stmt);
	}

	public static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException sqlEx) {
				log.error("Error closing the connection", sqlEx);
			}
		}
	}

	/**
	 * Unlike the other helpers a failed commit is thrown, so the caller can roll back.
	 */
	public static void commit(Connection conn) throws SQLException {
		if (conn != null) {
			conn.commit();
		}
	}

	public static void rollback(Connection conn) {
		if (conn != null) {
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
				log.error("Error rolling back the connection", sqlEx);
			}
		}
	}
}
