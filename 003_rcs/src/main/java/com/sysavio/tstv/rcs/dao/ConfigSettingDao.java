/*
 * Reads and writes ConfigSetting rows, keyed by a String, through the current Hibernate session,
 * and loads the database's time zone names for selection lists. The persist, attach, delete, merge
 * and find methods log and rethrow any RuntimeException. getConfigSetting gives a plain lookup by
 * key, and saveOrUpdateConfigSetting inserts or updates by copying fields onto the already loaded
 * row. getTimeZonesList skips the entity mapping and queries PostgreSQL's pg_timezone_names view
 * over the session's JDBC connection.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.ConfigSetting;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.OptionItem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

public class ConfigSettingDao extends BaseDao {
	private static final Log log = LogFactory.getLog(ConfigSettingDao.class);

	public void persist(ConfigSetting transientInstance) {
		log.debug("persisting ConfigSetting instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void attachDirty(ConfigSetting instance) {
		log.debug("attaching dirty ConfigSetting instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void attachClean(ConfigSetting instance) {
		log.debug("attaching clean ConfigSetting instance");
		try {
			// LockMode.NONE reattaches the detached setting without a database lock or version
			// check.
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(ConfigSetting persistentInstance) {
		log.debug("deleting ConfigSetting instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public ConfigSetting merge(ConfigSetting detachedInstance) {
		log.debug("merging ConfigSetting instance");
		try {
			// Only the returned object is managed by the session; the argument stays detached.
			ConfigSetting result = (ConfigSetting) getSession().merge(
					detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public ConfigSetting findById(String id) {
		log.debug("getting ConfigSetting instance with id: " + id);
		try {
			ConfigSetting instance = (ConfigSetting) getSession().get(
					"com.sysavio.tstv.rcs.model.ConfigSetting", id);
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

	@SuppressWarnings("unchecked")
	public List<ConfigSetting> findByExample(ConfigSetting instance) {
		log.debug("finding ConfigSetting instance by example");
		try {
			List<ConfigSetting> results = getSession()
					.createCriteria(
							"com.sysavio.tstv.rcs.model.ConfigSetting").add(
							Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	public ConfigSetting getConfigSetting(String key) {
		// Same lookup as findById but without logging or catching; it returns null when the key is
		// absent.
		return (ConfigSetting)getSession().get(ConfigSetting.class, key);
	}

	public void saveOrUpdateConfigSetting(ConfigSetting setting) {
		// Loading first chooses between insert and update and keeps one instance per key in the
		// session. Calling update on the caller's object while a loaded copy with the same key is
		// in the session would make Hibernate reject it as a second instance.
		ConfigSetting config = (ConfigSetting)getSession().get(ConfigSetting.class, setting.getKey());
		if (config == null) {
			log.debug("saving setting");
			getSession().save(setting);
		} else {
			log.debug("updating setting");
			// Every field, including creation date and creator, comes from the argument, so null
			// values there overwrite stored ones. Example: stored key x has value 1 and the
			// argument has value 2, so the loaded row now holds 2 and is written at flush.
			config.setKey(setting.getKey());
			config.setValue(setting.getValue());
			config.setCreateDate(setting.getCreateDate());
			config.setCreatedBy(setting.getCreatedBy());
			config.setUpdateDate(setting.getUpdateDate());
			config.setUpdatedBy(setting.getUpdatedBy());
			getSession().update(config);
		}
	}

	@SuppressWarnings("unchecked")
	public List<ConfigSetting> getAllConfigSetting() {
		log.debug("getAllConfigSetting");
		try {
			StringBuilder queryBuilder = new StringBuilder();

			queryBuilder.append("from ConfigSetting cs ");

			// The HQL has no where or order by clause, so it returns every row in whatever order
			// the database gives, or an empty list.
			Query queryObject = getSession().createQuery(queryBuilder.toString());
			List<ConfigSetting> results = queryObject.list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("getAllConfigSetting failed", re);
			throw re;
		}
	}

	public List<OptionItem> getTimeZonesList() {
		// Declared final so the anonymous Work can add to it; doWork fills it before the method
		// returns it.
		final List<OptionItem> timeZoneOptionItems = new ArrayList<OptionItem>();
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				Statement stmt = null;
				ResultSet rs = null;
				
				try {
					stmt = connection.createStatement();
					// Results are sorted by name and leave out three names; each OptionItem gets
					// the zone name as both of its arguments.
					rs = stmt.executeQuery("select name as TZNAME from pg_timezone_names where name not in ('GMT+0','GMT-0','ROC') order by name");
					while (rs.next()) {
						timeZoneOptionItems.add(new OptionItem(rs.getString("TZNAME"),rs.getString("TZNAME")));
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error getTimeZonesList",sqlEx);
					throw sqlEx;
				} finally {
					// Runs on success and on the rethrown error, releasing the result set and
					// statement; the connection itself stays with the session.
					DBUtils.close(rs,stmt);
				}
			}
		});
		return timeZoneOptionItems;
	}
}
