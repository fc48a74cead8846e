package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.util.HibernateSessionFactory;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The current thread's Hibernate session and its transaction. Each request (the
 * OpenHibernateSessionInViewFilter), thread and job opens its own session under its user's name;
 * the DAOs then work on it through getSession().
 */
public class HibernateHelper extends BaseHelper {

	public Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	/** Opens a session whose saves and updates are audited as the given user. */
	public Session openNewSession(String user) {
		return HibernateSessionFactory.openNewSession(user);
	}

	/** Closes the current thread's session; an uncommitted transaction is rolled back. */
	public void closeSession() {
		HibernateSessionFactory.closeSession(getSession());
	}

	/** Closes the given session; an uncommitted transaction is rolled back. */
	public void closeSession(Session session) {
		HibernateSessionFactory.closeSession(session);
	}

	/** Commits the current session's transaction, if one is active. */
	public void commit() {
		Transaction tx = getSession().getTransaction();
		if (tx.isActive()) {
			tx.commit();
		}
	}

	/**
	 * Rolls back the current session's transaction, if one is active, and clears the session, whose
	 * objects may hold the changes just undone.
	 */
	public void rollback() {
		Session session = getSession();
		Transaction tx = session.getTransaction();
		if (tx.isActive()) {
			tx.rollback();
		}
		session.clear();
	}

	public void commitAndCloseSession(Session session) {
		if (session.getTransaction().isActive()) {
			session.getTransaction().commit();
		}
		closeSession(session);
	}
}
