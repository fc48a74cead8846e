package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.properties.SortOrderEnum;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.LockUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.jdbc.Work;

/**
 * Base for the DAOs. Every persistence call goes through getSession(), so each call acts on
 * whichever session the hibernate helper returns at that moment.
 */
abstract public class BaseDao {

	private static final Log log = LogFactory.getLog(AlarmActivityLogDao.class);
	
	public BaseDao() {
	}
	
	public Session getSession() {
		return RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession();
	}
	
	public Session openNewSession(String user) {
		return RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession(user);
	}
	
	public void save(Object liveObject) {
        getSession().save(liveObject);
    }

    public void saveOrUpdate(Object liveObject) {
        getSession().saveOrUpdate(liveObject);
    }

    public void merge(Object liveObject) {
        getSession().merge(liveObject);
    }

    public void update(Object liveObject) {
        getSession().update(liveObject);
    }

    public void flush() {
        getSession().flush();
    }

    /**
     * Accepts a letter or underscore followed by letters, digits, underscores or dots, e.g.
     * "st.call_sign"; rejects "name desc", "1a" and anything with quotes or brackets.
     */
    protected static boolean isSortIdentifier(String sortCriterion) {
        return sortCriterion.matches("[A-Za-z_][A-Za-z0-9_.]*");
    }
    
    /**
     * Every entry of mapArgs is bound by name. mapArgs must not be null, and each key must be a
     * parameter of the named query.
     */
    public void executeUpdate(String queryName, Map<String,Object> mapArgs) {
		Query query = getSession().getNamedQuery(queryName);
		for (String key : mapArgs.keySet()) {
			Object value = mapArgs.get(key);
			query.setParameter(key, value);
		}

		query.executeUpdate();
    }

    @SuppressWarnings("rawtypes")
	public List getQueryResult(String queryName, Map<String,Object> mapArgs) {
		Query query = getSession().getNamedQuery(queryName);
		for (String key : mapArgs.keySet()) {
			Object value = mapArgs.get(key);
			query.setParameter(key, value);
		}

		List result = query.list();
    	return result;
    }

    @SuppressWarnings("rawtypes")
	public Iterator getQueryIterator(String queryName, Map<String,Object> mapArgs) {
		Query query = getSession().getNamedQuery(queryName);
		for (String key : mapArgs.keySet()) {
			Object value = mapArgs.get(key);
			query.setParameter(key, value);
		}

		// Hibernate's iterate() fetches identifiers first and loads each entity on demand, so the
		// iterator must be consumed while the session is still open.
		Iterator result = query.iterate();
    	return result;
    }

    public <T> List<T> getAll(Class<T> clazz) {
        List<T> list = getSession().createCriteria(clazz).list();
        return list;
    }

    @SuppressWarnings("rawtypes")
	public List getPage(Class clazz, int start, int pageSize, Order order) {
		Criteria criteria = getSession().createCriteria(clazz);
		// Without an order the database gives no fixed row order, so consecutive pages may overlap
		// or skip rows.
		if (order != null) {
		    criteria.addOrder(order);
		}
		// start is a zero-based row offset. For example, start=20 with pageSize=10 returns rows 21
		// to 30.
		criteria.setFirstResult(start);
		criteria.setMaxResults(pageSize);
	    List result = criteria.list(); 
	    return result;
    }
    
    @SuppressWarnings("rawtypes")
	public List getPage(String queryName, int start, int pageSize, Map<String,Object> mapArgs) {
		Query query = getSession().getNamedQuery(queryName);
		for (String key : mapArgs.keySet()) {
			Object value = mapArgs.get(key);
			query.setParameter(key, value);
		}
		query.setFirstResult(start);
		query.setMaxResults(pageSize);
	    List result = query.list();
	    return result;
    }

    /**
     * Retrieve an object that was previously persisted to the database using
     * the indicated id as primary key
     * 
     * @param clazz persistent class
     * @param id primary key
     * @return Object
     */
    @SuppressWarnings("rawtypes")
	public Object getOne(Class clazz, int id) {
		// The int is boxed to Integer, so this overload fits only classes whose identifier is an
		// Integer. Hibernate's get returns null when no row has that id.
		Object obj = getSession().get(clazz, id);
        return obj;
    }
    
    @SuppressWarnings("rawtypes")
	public Object getOne(Class clazz, Serializable id) {
		Object obj = getSession().get(clazz, id);
        return obj;
    }

    public String getSortDirectionString(SortOrderEnum sortOrder) {
		// Only DESCENDING maps to "DESC". Null and every other order give an empty string, so an
		// ORDER BY that appends it falls back to SQL's default ascending order.
		if (sortOrder != null && (sortOrder == SortOrderEnum.DESCENDING)) {
			return "DESC";
		} else {
			return "";
		}
	}
    
	public List getObjectsListByParamValues(Class objectClass, String paramName, Object[] paramValues) {
		log.debug("getObjectsListByIds started");
		try {
			// Null or empty values return an empty list without querying, so no IN restriction
			// with an empty list is ever built.
			if (paramValues == null || paramValues.length == 0) {
				return new ArrayList(0);
			}
			return getSession().createCriteria(objectClass).add( Restrictions.in(paramName, paramValues) ).list();
		} catch (RuntimeException re) {
			log.error("getObjectsListByIds failed", re);
			throw re;
		}
	}

	/**
	 * 
	 * @param lockType
	 * @return true if lock was acquired or false if lock was not available.
	 * @throws LockNotObtainedException
	 */
	public boolean acquireResourceLock(RCSConstants.ResourceLockEnum lockType, int timeInSecs) throws LockNotObtainedException {
		return LockUtils.lock(lockType, timeInSecs);
	}

	/**
	 * Acquires recordables recordings resource lock.
	 * 
	 * The recordables lock is acquired first, then the recordings lock.
	 * 
	 * If there are no exceptions and locks are acquired, then the lock status
	 * is returned as true, which represents that lock was acquired.
	 * 
	 * Else if lock is not acquired, then the status false will be returned,
	 * which indicates that recordables recordings lock was not acquired.
	 * If the recordings lock is not obtained, the recordables lock is released.
	 * 
	 * In case of exception, if the recordables lock was acquired, then it is
	 * released and false is returned. Otherwise the exception is rethrown
	 * as LockNotObtainedException.
	 *
	 * @param timeInSecs time to wait
	 * @return true if locks were acquired or false if locks were not available.
	 * @throws LockNotObtainedException throws exception and stack trace will be added
	 */

	public boolean acquireRecordablesRecordingsResourceLock(int timeInSecs) throws LockNotObtainedException {

		boolean lock1 = false;
		boolean lock2 = false;

		try {
			lock1 = acquireResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK, timeInSecs);
			if (!lock1) {
				log.debug(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK +  "Lock was not obtained.");
				return lock1;
			}

			// Taken only while the recordables lock is held. If it is not granted, the recordables
			// lock is released first, so a false return never leaves the caller holding one lock
			// of the pair.
			lock2 = acquireResourceLock(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK, timeInSecs);
			if (!lock2) {
				log.debug(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK +  "Lock was not obtained."
						+"Hence releasing Lock" 
						+ RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
				releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
				return lock2;
			}
			log.debug("Obtained Locks: " 
					+ RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK+" , "
					+ RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
			return lock2;
		} catch (Exception e) {
			// If lock1 is set, the exception came from the recordings step. Only the recordables
			// lock is released, and the failure is reported as false instead of an exception.
			if (lock1) {
				log.debug("Exception occured while acquiring" 
						+ RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK 
						+ "Hence releasing Lock" 
						+ RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
				releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
				return false;
			}
			//No lock was acquired, so there is nothing to release.
			throw new LockNotObtainedException(e);
		}
	}	

	public void releaseResourceLock(RCSConstants.ResourceLockEnum lockType) {
		LockUtils.unlock(lockType);
	}

	public void releaseRecordablesRecordingsResourceLock() {
		// Released in the reverse of the order acquireRecordablesRecordingsResourceLock takes
		// them: recordings first, then recordables.
		releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK);
		releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDABLES_RESOURCE_LOCK);
	}
	
	public void killHangingResourceLockSession() {
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				try {
					{
						CallableStatement cstmt = null ;
						try {
							// Runs on the session's own connection. The statement is closed in
							// finally whether or not the call succeeds, and any SQLException is
							// logged and rethrown.
							cstmt = connection.prepareCall("call sys.tstvdb.killhangingresourcelocksession()");
							cstmt.execute();
						} finally {
							DBUtils.close(cstmt);
						}
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error killhangingresourcelocksession",sqlEx);
					throw sqlEx;
				} 
			}
		});
		
	}
	
	public RCSDaoFactory getDaoFactory() {
		return RCSDaoFactory.getDaoFactory();
	}

	/**
	 * Returns the start time in milliseconds to pass to logFinish. For example, a start at 1000
	 * and a finish at 1250 logs Duration=250ms.
	 */
	protected long logStart(String msg) {
		log.info(msg + " started.");
		return System.currentTimeMillis();
	}

	protected void logFinish(String msg, long startTime) {
		long duration = System.currentTimeMillis() - startTime;
		log.info(msg + " finished. Duration=" + duration + "ms");
	}

}
