/*
 * Keeps the series_program_map link table between series and programs. Thin Hibernate wrappers
 * handle single rows by their composite SeriesProgramMapId. Two bulk SQL statements rebuild the
 * links from the schedule table: one adds series and program pairs that schedules contain but the
 * map lacks, and one removes the links of series that no longer have any schedule. Both run
 * through getSession() from BaseDao, in the caller's transaction.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.SeriesProgramMap;
import com.sysavio.tstv.rcs.model.SeriesProgramMapId;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.criterion.Example;

public class SeriesProgramMapDao extends BaseDao {

	private static final Log log = LogFactory.getLog(SeriesProgramMapDao.class);

	/**
	 * Like the other wrappers here, it logs a RuntimeException and rethrows it unchanged.
	 */
	public void persist(SeriesProgramMap transientInstance) {
		log.debug("persisting SeriesProgramMapping instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void attachDirty(SeriesProgramMap instance) {
		log.debug("attaching dirty SeriesProgramMapping instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void attachClean(SeriesProgramMap instance) {
		log.debug("attaching clean SeriesProgramMapping instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(SeriesProgramMap persistentInstance) {
		log.debug("deleting SeriesProgramMapping instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Returns the session-managed copy; the argument stays detached.
	 */
	public SeriesProgramMap merge(SeriesProgramMap detachedInstance) {
		log.debug("merging SeriesProgramMapping instance");
		try {
			SeriesProgramMap result = (SeriesProgramMap) getSession().merge(
					detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Looks up by the composite id and returns null when no row exists.
	 */
	public SeriesProgramMap findById(SeriesProgramMapId id) {
		log.debug("getting SeriesProgramMapping instance with id: " + id);
		try {
			SeriesProgramMap instance = (SeriesProgramMap) getSession()
					.get("com.sysavio.tstv.rcs.model.SeriesProgramMap", id);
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
	public List<SeriesProgramMap> findByExample(SeriesProgramMap instance) {
		log.debug("finding SeriesProgramMapping instance by example");
		try {
			List<SeriesProgramMap> results = (List<SeriesProgramMap>) getSession()
					.createCriteria("com.sysavio.tstv.rcs.model.SeriesProgramMap")
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}
	
	/**
	 * Adds each distinct series and program pair that appears in schedule but has no map row yet.
	 * The columns are positional: series id, program id, 'SYSTEM' twice, then the current
	 * timestamp twice. The left join with an is-null test keeps existing pairs from being inserted
	 * again.
	 */
	public void createNewSeriesAndProgramMappings() {
		long start = logStart("createNewSeriesAndProgramMappings");
		String sql = 
			"insert into" + 
			"\tseries_program_map " + 
			"select distinct" + 
			"\tseries.series_id," + 
			"\tprogram.program_id," +
			"\t'SYSTEM' as crated_by," +
			"\t'SYSTEM' as update_by," +
			"\tcurrent_timestamp as crated_date," +
			"\tcurrent_timestamp as update_date " + 
			"from" + 
			"\tseries" + 
			"\tinner join schedule on (series.series_id = schedule.series_id)" + 
			"\tinner join program on (schedule.program_id = program.program_id)" + 
			"\tleft join series_program_map on (series.series_id = series_program_map.series_id and program.program_id = series_program_map.program_id) " + 
			"where" + 
			"\tseries_program_map.series_id is null";
		getSession().createSQLQuery(sql).executeUpdate();	
		logFinish("createNewSeriesAndProgramMappings", start);
	}
	
	/**
	 * A series with no schedule row at all loses every map row. The series rows themselves are not
	 * touched.
	 */
	public void deleteMapsOfDeletedSeries() {
		long start = logStart("deleteMapsOfDeletedSeries");
		String sql = 
			"with series_with_no_schedules as ( " +
			" select " +
			" \tseries.series_id " +
			" from " +
			" \tseries " +
			" \tleft join schedule on (series.series_id = schedule.series_id) " +
			" where " +
			" \tschedule.schedule_id is null " +
			") " +
			" delete from " +
			"\tseries_program_map " +
			" using " +
			"\tseries_with_no_schedules " +
			" where " +
			"\tseries_program_map.series_id = series_with_no_schedules.series_id";
		getSession().createSQLQuery(sql).executeUpdate();	
		logFinish("deleteMapsOfDeletedSeries", start);
	}
}
