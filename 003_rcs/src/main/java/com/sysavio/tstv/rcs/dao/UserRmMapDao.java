/*
 * Reads and writes the user-to-RM mapping rows through the Hibernate session that getSession
 * supplies. Each single-entity method wraps one session call, logs at debug level and rethrows any
 * RuntimeException unchanged after logging it. The two bulk methods run raw SQL on the session's
 * JDBC connection through doWork and wrap failures in RCSException. getRmSummaryList joins
 * mappings to RM rows in HQL and builds RmSummary objects within the query.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.dto.RmSummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.UserRmMap;
import com.sysavio.tstv.rcs.model.UserRmMapId;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

/**
 * Home object for domain model class UserRmMap.
 * @see com.sysavio.tstv.rcs.model.UserRmMap
 */
public class UserRmMapDao extends BaseDao{

	private static final Log log = LogFactory.getLog(UserRmMapDao.class);

	public void persist(UserRmMap transientInstance) {
		log.debug("persisting UserRmMap instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void attachDirty(UserRmMap instance) {
		log.debug("attaching dirty UserRmMap instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * LockMode.NONE reattaches the instance without a database lock or version check, and unlike
	 * attachDirty it schedules no update.
	 */
	public void attachClean(UserRmMap instance) {
		log.debug("attaching clean UserRmMap instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(UserRmMap persistentInstance) {
		log.debug("deleting UserRmMap instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public UserRmMap merge(UserRmMap detachedInstance) {
		log.debug("merging UserRmMap instance");
		try {
			// merge copies the detached state onto a session-managed instance and returns that
			// one; the argument stays detached, so callers must keep using the result.
			UserRmMap result = (UserRmMap) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public UserRmMap findById(UserRmMapId id) {
		log.debug("getting UserRmMap instance with id: " + id);
		try {
			// get returns null rather than throwing when no row has this composite key, so callers
			// must check for null.
			UserRmMap instance = (UserRmMap) getSession().get(
					"com.sysavio.tstv.rcs.model.UserRmMap", id);
			if (instance == null) {
				log.debug("get successful, no instance found");
			} else {
				log.debug("get successful, instance found");
			}
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<UserRmMap> findByExample(UserRmMap instance) {
		log.debug("finding UserRmMap instance by example");
		try {
			// Example.create matches only on the instance's non-null properties and leaves the
			// identifier out, so null fields put no limit on the result.
			List<UserRmMap> results = getSession()
					.createCriteria(UserRmMap.class.getName())
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}	

	public void insertAllRmMaps() throws RCSException {
		try {					
			getSession().doWork(
					new Work() {
						@Override
						public void execute(Connection conn) throws SQLException {
							Statement stmt = null;
							try {
								StringBuilder queryBuilder = new StringBuilder();
								// Every user with all_rm_access=1 is paired with every non-deleted
								// top-level RM, since the from-list has no join condition: 2 such
								// users and 3 such RMs give 6 pairs. Only pairs not already
								// present are inserted, so running it again adds no duplicates.
								queryBuilder.append(" merge into user_rm_map usm ")
								.append("    using (select userid , rm_id from    rm, user_ext where (rm.is_deleted=0 ")
								.append(" and rm.parent_rm_id is null) and all_rm_access=1) user_rms on (usm.userid = user_rms.userid and usm.rm_id = user_rms.rm_id) ")
								.append(" when not matched then ")
								.append("    insert (userid, rm_id) values (user_rms.userid, user_rms.rm_id) ");
								stmt = conn.createStatement();
								stmt.executeUpdate(queryBuilder.toString());	
							} finally {								
								// The statement is closed in finally even when executeUpdate
								// throws; the connection belongs to the session and stays open.
								DBUtils.close(stmt);
							}
						}
				});
		} catch (Exception ex) {
			// An SQLException from the callback also reaches the caller as an RCSException.
			throw new RCSException(ex);
		}
	}

	public void removeRmFromMaps(final long rmId) throws RCSException {
		try {
			getSession().doWork(
					new Work() {
						@Override
						public void execute(Connection conn) throws SQLException {
							PreparedStatement pstmt = null;
							try {
								StringBuilder queryBuilder = new StringBuilder();
								queryBuilder.append("delete from user_rm_map urm ").append("where urm.rm_id = ?");								
								pstmt = conn.prepareStatement(queryBuilder.toString());
								
								// Every mapping row for this RM is removed, whatever the user.
								pstmt.setLong(1, rmId);								
								pstmt.executeUpdate();
							} catch (Exception e) {
								log.error("Unable to remove rm, id=" + rmId + "' from user rm maps.", e);
							} finally {								
								DBUtils.close(pstmt);
							}
						}
					});
		} catch (Exception ex) {
			throw new RCSException(ex);
		}
	}

	/**
	 * Returns the RMs, not deleted, mapped to the user, in name order.
	 */
	@SuppressWarnings("unchecked")
	public List<RmSummary> getRmSummaryList(Long userId) {
		try {
			// A null userId compares as unknown in SQL, so it returns an empty list.
			Query query = getSession().createQuery("select new com.sysavio.tstv.rcs.dto.RmSummary(rm.rmId, rm.name) from Rm rm, UserRmMap urm "
					+ "where urm.id.rmId = rm.rmId and rm.isDeleted=false and urm.id.userId = :userId order by rm.name");
			query.setParameter("userId", userId);
			return query.list();
		} catch (RuntimeException re) {
			log.error("getRmSummaryList failed", re);
			throw re;
		}
	}
}
