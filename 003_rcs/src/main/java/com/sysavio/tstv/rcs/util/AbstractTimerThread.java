package com.sysavio.tstv.rcs.util;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Runnable that calls timeout() once per interval until stop() is called. The first call comes
 * one interval after run() starts. An exception thrown by timeout() is logged and the timer goes
 * on; an interrupt only wakes it.
 */
public abstract class AbstractTimerThread implements Runnable {

	private static final Log LOG = LogFactory.getLog(AbstractTimerThread.class);

	/**
	 * Interval in milliseconds.
	 */
	private int timeout;

	private volatile boolean running = true;

	/**
	 * @param timeout interval between two timeout() calls, in milliseconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Ends the timer. A sleep already under way runs to its end, and timeout() is not called again.
	 */
	public void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				// an interrupt only wakes the thread (cluster membership changes); stop() ends it
				LOG.debug("Timer thread woken " + getClass().getName());
			}
			if (!running) {
				break;
			}
			try {
				timeout();
			} catch (Throwable t) {
				LOG.error("Error in timer thread " + getClass().getName(), t);
			}
		}
	}

	/**
	 * Called once per interval.
	 */
	public abstract void timeout();

	/**
	 * Opens a new Hibernate session for the given user, bound to this thread.
	 */
	protected Session getNewSession(String user) {
		return RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(user);
	}

	protected void closeSession(Session session) {
		RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
	}

	/**
	 * Rolls back the transaction of this thread's session.
	 */
	protected void rollback() {
		RCSHelperFactory.getHelperFactory().getHibernateHelper().rollback();
	}

	protected RCSDaoFactory getDaoFactory() {
		return RCSDaoFactory.getDaoFactory();
	}

	/**
	 * Reads the rcsOperationalState setting through this thread's session, the one given; 1 means
	 * online.
	 */
	protected boolean isRCSOnline(Session session) {
		return RCSHelperFactory.getHelperFactory().getConfigSettingHelper().isRCSOnline();
	}
}
