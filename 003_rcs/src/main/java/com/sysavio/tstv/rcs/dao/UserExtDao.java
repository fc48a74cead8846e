/*
 * Reads user extensions through the Hibernate session from BaseDao: the entity by its id, and a
 * user's id by login name through native SQL. Both methods log any RuntimeException and rethrow
 * it.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.UserExt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

/**
 * Data access object for the user extensions (UserExt).
 */
public class UserExtDao extends BaseDao {

	private static final Log log = LogFactory.getLog(UserExtDao.class);

	public UserExt findById(Long userId) {
		log.debug("getting UserExt instance with id: " + userId);
		try {
			UserExt instance = (UserExt) getSession().get(UserExt.class.getName(), userId);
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

	/**
	 * Returns the id of the user with this login name (user_ext.user_name), or null when there is
	 * none.
	 */
	public Long getUserIdByName(String userName) {
		log.debug("getting the user id of: " + userName);
		try {
			SQLQuery query = getSession().createSQLQuery("select userid from user_ext where user_name = :userName");
			// Declaring the scalar as LONG makes the value a Long whatever numeric type the JDBC
			// driver reports, so the cast below holds.
			query.addScalar("userid", StandardBasicTypes.LONG);
			query.setString("userName", userName);
			// uniqueResult returns null when no row matches and throws when more than one row
			// matches.
			return (Long) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("getUserIdByName failed", re);
			throw re;
		}
	}
}
