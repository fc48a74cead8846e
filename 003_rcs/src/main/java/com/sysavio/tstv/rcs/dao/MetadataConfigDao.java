package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.MetadataConfig;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.jdbc.Work;

/**
 * Data access object for the metadata options (MetadataConfig) and for the stored copy of the
 * backend application resources.
 */
public class MetadataConfigDao extends BaseDao {

	private static final Log log = LogFactory.getLog(MetadataConfigDao.class);

	/**
	 * Returns every metadata option, ordered by type and name.
	 */
	@SuppressWarnings("unchecked")
	public List<MetadataConfig> getAllMetadataConfig() {
		log.debug("getting all MetadataConfig instances");
		try {
			return getSession().createQuery("select mc from MetadataConfig mc order by mc.id.type, mc.id.name").list();
		} catch (RuntimeException re) {
			log.error("getAllMetadataConfig failed", re);
			throw re;
		}
	}

	/**
	 * Returns the option of the given type whose id (the value stored in a metadata model) is
	 * the given value, or null when that value is not configured for the type. For example
	 * ("TV-14", "TVRating") finds the TV rating option TV-14.
	 */
	public MetadataConfig getMetadataConfig(String id, String type) {
		log.debug("getting MetadataConfig instance with id: " + id + " and type: " + type);
		try {
			Query query = getSession().createQuery("select mc from MetadataConfig mc where mc.id.id = :id and mc.id.type = :type");
			query.setString("id", id);
			query.setString("type", type);
			// The name is part of the key too, so one id may be listed under several names; any
			// of them tells that the value is configured.
			query.setMaxResults(1);
			return (MetadataConfig) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("getMetadataConfig failed", re);
			throw re;
		}
	}

	/**
	 * Stores every key of the bundle with its text under the given language in
	 * backend_application_resources, replacing the rows stored earlier for that language.
	 */
	public void saveBackendApplicationResources(final ResourceBundle bundle, final String language) {
		long start = logStart("saveBackendApplicationResources");
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					try {
						pstmt = connection.prepareStatement("delete from backend_application_resources where language = ?");
						pstmt.setString(1, language);
						pstmt.executeUpdate();
						DBUtils.close(pstmt);

						pstmt = connection.prepareStatement("insert into backend_application_resources (language, resource_key, resource_value) values (?, ?, ?)");
						Enumeration<String> keys = bundle.getKeys();
						while (keys.hasMoreElements()) {
							String key = keys.nextElement();
							pstmt.setString(1, language);
							pstmt.setString(2, key);
							pstmt.setString(3, bundle.getString(key));
							pstmt.addBatch();
						}
						pstmt.executeBatch();
					} finally {
						DBUtils.close(pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error saveBackendApplicationResources", sqlEx);
					throw sqlEx;
				}
			}
		});
		logFinish("saveBackendApplicationResources", start);
	}
}
