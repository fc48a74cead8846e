package com.sysavio.tstv.rcs.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * The database connection settings, from rcs-db.properties on the classpath; a system property of
 * the same name overrides each. HibernateSessionFactory (outside a container), the recording
 * request queue's ConnectionPool and the tests read them, and as a JNDI object factory this class
 * makes the web application's jdbc/RcsDB DataSource from them (META-INF/context.xml).
 */
public class DbSettings implements ObjectFactory {

	private static final Properties PROPERTIES = new Properties();

	static {
		InputStream in = DbSettings.class.getResourceAsStream("/rcs-db.properties");
		try {
			PROPERTIES.load(in);
			in.close();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getProperty(String key) {
		return System.getProperty(key, PROPERTIES.getProperty(key));
	}

	public static String getDriverName() {
		return getProperty("rcs.db.driver");
	}

	public static String getServerName() {
		return getProperty("rcs.db.host");
	}

	public static int getPortNumber() {
		return Integer.parseInt(getProperty("rcs.db.port"));
	}

	public static String getDbName() {
		return getProperty("rcs.db.name");
	}

	public static String getUserName() {
		return getProperty("rcs.db.user");
	}

	public static String getPassword() {
		return getProperty("rcs.db.password");
	}

	public static int getPoolSize() {
		return Integer.parseInt(getProperty("rcs.db.poolSize"));
	}

	/** The same form ConnectionPool builds: jdbc:edb://host:port/name */
	public static String getUrl() {
		return "jdbc:edb://" + getServerName() + ":" + getPortNumber() + "/" + getDbName();
	}

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(getDriverName());
		dataSource.setUrl(getUrl());
		dataSource.setUsername(getUserName());
		dataSource.setPassword(getPassword());
		dataSource.setMaxActive(getPoolSize());
		return dataSource;
	}
}
