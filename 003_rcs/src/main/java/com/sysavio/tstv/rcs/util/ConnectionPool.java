/*
 * Builds a Commons DBCP pooled data source for a "jdbc:edb" URL and hands out connections with
 * auto-commit turned off. The constructor loads the driver class, builds the URI from server, port
 * and database name, then wires three objects: a generic object pool capped at poolSize, a
 * driver-manager connection factory, and a poolable factory that joins the two.
 */
package com.sysavio.tstv.rcs.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 *  Connection pool helper class.
 */
public class ConnectionPool {

	private DataSource datasource;

    public ConnectionPool(String driverName, String serverName,
					   int portNumber, String dbName,
					   String userName, String password,
					   int poolSize) throws Exception {
    	// Loading the driver class by name lets DriverManager find it when the pool opens
    	// connections for the URI.
    	Class.forName(driverName);
		String uri = constructURI(serverName, portNumber, dbName);
		datasource = setupDataSource(uri,userName,password,poolSize);
    }

    /** returns an available connection from the
	 *  pool
	 */
	public Connection getConnection()
        throws SQLException {
		Connection conn = getDataSource().getConnection();
		// Each connection is handed out with auto-commit off, so the caller has to commit or roll
		// back.
		conn.setAutoCommit(false);
		return conn;
	}

	private DataSource getDataSource() {
		return datasource;
	}

	private String constructURI(String serverName, int portNumber, String dbName) {
		return "jdbc:edb://" + serverName + ":" + portNumber + "/" + dbName;
    }
	
	private DataSource setupDataSource(String uri, String userName,
										String password, int poolSize) {
		// poolSize caps the number of active connections. The pool starts without a factory until
		// the PoolableConnectionFactory below attaches itself.
		ObjectPool connectionPool = new GenericObjectPool(null, poolSize);
		// The PoolableConnectionFactory arguments below mean no statement pooling, no validation
		// query, read-only false and auto-commit true by default. getConnection then overrides
		// auto-commit.
		ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(uri,
																				 userName,
																				 password);
		// registers itself as the object factory of the pool
	    new PoolableConnectionFactory(connectionFactory, connectionPool,
									  null, null, false, true);
        PoolingDataSource dataSource = new PoolingDataSource(connectionPool);
		return dataSource;
	}
}
