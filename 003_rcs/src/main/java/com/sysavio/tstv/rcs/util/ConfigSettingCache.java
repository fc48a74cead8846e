/*
 * Keeps configuration settings in memory, keyed by setting key, and one static instance is shared
 * across the program. The static initialize borrows a Hibernate session's JDBC connection and runs
 * a plain SQL select to fill that shared map. setValue and remove write to the database first and
 * change the map only after the write succeeds. loadSetting fills a missing key on demand through
 * Hibernate's get. Each method here that touches the map synchronizes on the map object itself,
 * and that includes the static loader, which gets the map through getSettingMap.
 */
package com.sysavio.tstv.rcs.util;

import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.IConfigSettingHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.ConfigSetting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

/**
 * ConfigSettingCache keeps ConfigSettings in a map keyed by setting key and supports
 * reading the ConfigSettings from the database
 */
public class ConfigSettingCache<TYPE extends ConfigSetting> {
    /**
     * The column labels here must match the names read by rs.getString and rs.getTimestamp in the
     * private initialize.
     */
    private static final String SELECT_SYSTEM_SETTING_QUERY = "SELECT KEY, VALUE, CREATED_BY, CREATE_DATE, UPDATE_DATE, UPDATED_BY FROM CONFIG_SETTING";
    /**
     * The single shared instance returned by getConfigSettingCache and filled by the static
     * initialize.
     */
    private static ConfigSettingCache<ConfigSetting> CONFIG_SETTING_CACHE = new ConfigSettingCache<ConfigSetting>(ConfigSetting.class);

    private static final Log LOG = LogFactory.getLog(ConfigSettingCache.class);

    /**
     * Passed to Hibernate's get in loadSettingFromDB to choose the mapped entity class that is
     * looked up by key.
     */
    private Class typeClass;
    /**
     * Every read or write of this map in this class happens inside a synchronized block on the map
     * itself.
     */
    private HashMap<String, TYPE> settingMap;

    /**
     * Creates an empty cache
     */
    protected ConfigSettingCache(Class typeClass) {
        this.typeClass = typeClass;
        settingMap = new HashMap<String, TYPE>();
    }

    /**
     * Returns the live map, not a copy, and takes no lock. The private initialize takes the map's
     * lock itself before writing to it.
     */
    public HashMap<String, TYPE> getSettingMap() {
        return settingMap;
    }

    /**
     * Returns a list of the ConfigSettings in the cache
     * @return
     */
    public List<TYPE> getSettingList() {
        synchronized (settingMap) {
            // Copies the values while holding the lock, so later puts or removes don't change the
            // list the caller holds. An empty cache gives an empty list.
            return new ArrayList(settingMap.values());
        }
    }

    /**
     * Returns the ConfigSetting cache
     * @return ConfigSettingCache
     */
    static public ConfigSettingCache<ConfigSetting> getConfigSettingCache() {
        return CONFIG_SETTING_CACHE;
    }

    /**
     * Returns null both when the key was never cached and when loadSetting stored null for a row
     * that doesn't exist.
     */
    public String getValue(String key) {
        TYPE setting = getSetting(key);
        return (setting != null) ? setting.getValue() : null;
    }

    /**
     * A setting with a null key is ignored without error. The save runs before the put, so if the
     * helper throws, the map keeps its previous entry. The lock is held during the database call,
     * so readers wait for it.
     */
    public void setValue(TYPE setting) throws RCSException {
        if (setting.getKey() != null) {
            synchronized (settingMap) {
                try {
                    IConfigSettingHelper helper = RCSHelperFactory.getHelperFactory().getConfigSettingHelper();
                    helper.saveOrUpdateConfigSetting(setting);
                    settingMap.put(setting.getKey(), setting);
                } catch (Throwable e) {
                    throw e;
                } 
            }
        } 
    }

    /**
     * Deletes in a fresh session and drops the map entry only after the commit returns. A null key
     * does nothing. The finally block closes the session even when the delete or the commit
     * throws.
     */
    void remove(TYPE setting) {
        if (setting.getKey() != null) {
            synchronized (settingMap) {
                Session session = null;
                try {
                    session = HibernateSessionFactory.openNewSession();
                    Transaction tx = session.beginTransaction();
                    tx.begin();
                    session.delete(setting);
                    tx.commit();
                    session.flush();
                    settingMap.remove(setting.getKey());
                } finally {
                    if (session != null) session.close();
                }
            }
        } 
    }

    /**
     * Returns the value associated with the specified key from the ConfigSetting cache.
     * 
     * @param key - the ConfigSetting key
     * @return ConfigSetting || null if not found
     */
    public TYPE getSetting(String key) {
        synchronized (settingMap) {
            return settingMap.get(key);
        }
    }

    /**
     * Runs the JDBC load inside doWork, so the query uses the connection behind the given session.
     */
    public static void initialize(Session session) {
        // Load all the config settings from
        // the database.
        session.doWork(new Work() {
            public void execute(Connection connection) throws java.sql.SQLException {
                initialize(connection);
            }
        }
        );
    }

    /**
     * A miss queries the database and stores the result while still holding the lock, so
     * concurrent lookups wait. A missing row stores null, and because get then still returns null,
     * every later call for that key queries again.
     */
    TYPE loadSetting(Session session, String key) {
        TYPE setting = null;
        synchronized (settingMap) {
            setting = (TYPE)settingMap.get(key);
            if (setting == null) {
                setting = loadSettingFromDB(session, key);
                settingMap.put(key, setting);
            }
        }
        return setting;
    }

    /**
     * The unchecked cast relies on typeClass being TYPE or one of its subclasses.
     */
    TYPE loadSettingFromDB(Session session, String key) {
        // Hibernate's get reads the row now and returns null when it is missing.
        TYPE setting = (TYPE) session.get(typeClass, key);
        return setting;
    }

    /**
     * Loads all ConfigSettings from the database into the cache
     * using the given database connection
     * @param conn
     */
    private static void initialize(Connection conn) throws SQLException {
        LOG.debug("In initialize...");
        // Writes into the shared static instance's map. Rows whose key is already cached replace
        // that entry, and other entries stay, so repeated calls merge rather than reset.
        HashMap<String, ConfigSetting> settingMap =  ConfigSettingCache.getConfigSettingCache().getSettingMap();
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery(SELECT_SYSTEM_SETTING_QUERY);
            // An empty table leaves the map untouched without taking the lock. The do-while
            // handles the first row, which this next() has already positioned.
            if (rs.next()) {
                synchronized (settingMap) {
                    do {
                        ConfigSetting setting = new ConfigSetting();
                        setting.setKey(rs.getString("KEY"));
                        setting.setValue(rs.getString("VALUE"));
                        setting.setCreateDate(new Date(rs.getTimestamp("CREATE_DATE").getTime()));
                        setting.setUpdateDate(new Date(rs.getTimestamp("UPDATE_DATE").getTime()));
                        setting.setCreatedBy(rs.getString("CREATED_BY"));
                        setting.setUpdatedBy(rs.getString("UPDATED_BY"));
                        settingMap.put(setting.getKey(), setting);
                    } while (rs.next());
                }
            }
        } finally {
            // Closes the result set and statement whether or not the query or the row mapping
            // throws. The connection is left to its owner.
            DBUtils.close(rs, stmt);
        }
    }
}
