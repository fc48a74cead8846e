package com.sysavio.tstv.rcs.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.type.Type;

/**
 * Builds the one SessionFactory from hibernate.cfg.xml and keeps each thread's current Session.
 * The connections come from the JNDI DataSource java:comp/env/jdbc/RcsDB when there is one, else
 * from the DbSettings (rcs-db.properties). A session opened here fills the audit properties
 * createdBy/updatedBy/createDate/updateDate of what it saves or updates from its user.
 */
public class HibernateSessionFactory {

	private static final String JNDI_DATASOURCE = "java:comp/env/jdbc/" + RCSConstants.JNDI_DATASOURCE_NAME;

	private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();

	private static SessionFactory sessionFactory;

	public static synchronized void buildSessionFactory() {
		Configuration configuration = new Configuration().configure();
		try {
			new InitialContext().lookup(JNDI_DATASOURCE);
			configuration.setProperty(Environment.DATASOURCE, JNDI_DATASOURCE);
		} catch (NamingException e) {
			configuration.setProperty(Environment.DRIVER, DbSettings.getDriverName());
			configuration.setProperty(Environment.URL, DbSettings.getUrl());
			configuration.setProperty(Environment.USER, DbSettings.getUserName());
			configuration.setProperty(Environment.PASS, DbSettings.getPassword());
			configuration.setProperty(Environment.POOL_SIZE, String.valueOf(DbSettings.getPoolSize()));
			configuration.setProperty(Environment.AUTOCOMMIT, "true");
		}
		sessionFactory = configuration.buildSessionFactory();
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * The session this thread opened last with openNewSession, or null if there is none or it
	 * has been closed.
	 */
	public static Session getSession() {
		Session session = threadLocal.get();
		return (session != null && session.isOpen()) ? session : null;
	}

	/** Opens a session as the system user and makes it this thread's session. */
	public static Session openNewSession() {
		return openNewSession(RCSConstants.SYSTEM_USER);
	}

	/** Opens a session as the given user and makes it this thread's session. */
	public static Session openNewSession(String user) {
		Session session = sessionFactory.openSession(new AuditInterceptor(user));
		threadLocal.set(session);
		return session;
	}

	/** Closes the given session; if it is this thread's session, the thread has none after. */
	public static void closeSession(Session session) {
		if (session == threadLocal.get()) {
			threadLocal.remove();
		}
		if (session != null && session.isOpen()) {
			if (session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
			session.close();
		}
	}

	public static StatelessSession openStatelessSession() {
		return sessionFactory.openStatelessSession();
	}

	/**
	 * Sets createdBy/createDate (if unset) and updatedBy/updateDate on save, and updatedBy/updateDate
	 * on update unless the caller changed them, to the session's user and the current time.
	 */
	private static class AuditInterceptor extends EmptyInterceptor {

		private static final long serialVersionUID = 1L;

		private final String user;

		AuditInterceptor(String user) {
			this.user = user;
		}

		@Override
		public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
			boolean changed = false;
			for (int i = 0; i < propertyNames.length; i++) {
				if (state[i] == null && isAuditProperty(propertyNames[i])) {
					state[i] = propertyNames[i].endsWith("By") ? user : now(types[i]);
					changed = true;
				}
			}
			return changed;
		}

		@Override
		public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
				String[] propertyNames, Type[] types) {
			boolean changed = false;
			for (int i = 0; i < propertyNames.length; i++) {
				if (propertyNames[i].startsWith("update") && isAuditProperty(propertyNames[i])
						&& (previousState == null || equal(currentState[i], previousState[i]))) {
					currentState[i] = propertyNames[i].endsWith("By") ? user : now(types[i]);
					changed = true;
				}
			}
			return changed;
		}

		private static boolean isAuditProperty(String name) {
			return name.equals("createdBy") || name.equals("updatedBy") || name.equals("createDate")
					|| name.equals("updateDate");
		}

		private static boolean equal(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}

		private static Object now(Type type) {
			return Calendar.class.isAssignableFrom(type.getReturnedClass()) ? Calendar.getInstance() : new Date();
		}
	}
}
