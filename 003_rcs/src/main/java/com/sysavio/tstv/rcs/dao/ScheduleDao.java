/*
 * Reads and writes schedule data in two ways. Hibernate session wrappers handle single Schedule
 * entities and look up the rights linked to a schedule, and a native query counts schedules that
 * match search criteria. Native SQL statements reconcile the schedule, series and schedule_generic
 * tables with the staging tables incoming_schedule, incoming_series and incoming_schedule_generic.
 * Those statements share no Java state and pass data only through the staging tables, so they must
 * run after the staging rows are loaded and before the clean methods truncate them. Each timed
 * method passes the value from logStart to logFinish.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.dto.SeriesSearchCriteria;
import com.sysavio.tstv.rcs.epg.parser.EPGScheduleInterval;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.Schedule;
import com.sysavio.tstv.rcs.query.QueryBuilder;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

/**
 * Home object for domain model class Schedule.
 * @see  com.sysavio.tstv.rcs.model.Schedule
 */
public class ScheduleDao extends BaseDao {

	/**
	 * Shared by every method. The entity wrappers log at debug level on entry and on success, log
	 * the RuntimeException at error level, then rethrow it so the caller's transaction handling
	 * still sees the failure.
	 */
	private static final Log log = LogFactory.getLog(ScheduleDao.class);
	
	/**
	 * Hibernate persist makes the transient instance managed by the current session; the insert
	 * itself happens when the session flushes.
	 */
	public void persist(Schedule transientInstance) {
		log.debug("persisting Schedule instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts or updates depending on whether Hibernate considers the instance new,
	 * and attaches it to the current session.
	 */
	public void attachDirty(Schedule instance) {
		log.debug("attaching dirty Schedule instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Locking with LockMode.NONE reattaches a detached instance without a version check and
	 * without issuing an update, so it treats the instance as unchanged.
	 */
	public void attachClean(Schedule instance) {
		log.debug("attaching clean Schedule instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Removes the row when the session flushes; the instance must be persistent or reattachable in
	 * the current session.
	 */
	public void delete(Schedule persistentInstance) {
		log.debug("deleting Schedule instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * merge copies the detached state onto a persistent instance and returns that instance; the
	 * argument stays detached, so callers must keep using the return value.
	 */
	public Schedule merge(Schedule detachedInstance) {
		log.debug("merging Schedule instance");
		try {
			Schedule result = (Schedule) getSession().merge(
					detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * get by entity name returns null when no row has this id, and this method passes that null
	 * through.
	 */
	public Schedule findById(Long id) {
		log.debug("getting Schedule instance with id: " + id);
		try {
			Schedule instance = (Schedule) getSession().get(
					"com.sysavio.tstv.rcs.model.Schedule", id);
			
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
	 * Example.create matches only on the instance's non-null simple properties and ignores its
	 * identifier, so an instance with no fields set matches every schedule.
	 */
	@SuppressWarnings("unchecked")
	public List<Schedule> findByExample(Schedule instance) {
		log.debug("finding Schedule instance by example");
		try {
			List<Schedule> results = (List<Schedule>) getSession().createCriteria(
					"com.sysavio.tstv.rcs.model.Schedule").add(Example.create(
					instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}
	
	/**
	 * Collects the distinct rights reachable through the schedule's recordable rights map and
	 * returns an empty list for an unknown id. contains relies on Right.equals, so duplicates are
	 * removed at quadratic cost in the number of map entries.
	 */
	public List<Right> getRightList(long scheduleId) {
		List<Right> rightSummaryList = new ArrayList<Right>();
		Schedule schedule = findById(scheduleId);
		if (schedule != null) {
			Iterator<RecordableRightsMap> recordaleRightsMap = schedule.getRecordableRightsMap().iterator();
			while (recordaleRightsMap.hasNext()) {
				RecordableRightsMap recRightsMap = recordaleRightsMap.next();
				Right right = recRightsMap.getRight();
				
				// Rights whose state is 2 are left out here; the pool overload below applies no
				// state test.
				if (right.getState() != 2 &&  !rightSummaryList.contains(right)) {
					rightSummaryList.add(right);
				}
			}
		}
		return rightSummaryList;
	}

	/**
	 * Pool-restricted variant. HQL joins each map row to RtcPool through their shared rm and keeps
	 * only the given pool. It returns an empty list when the schedule does not exist or poolId is
	 * null; the findById call serves only as that existence check.
	 */
	public List<Right> getRightList(long scheduleId, String poolId) {
		List<Right> rightSummaryList = new ArrayList<Right>();

		Schedule schedule = findById(scheduleId);
		if (schedule != null && poolId != null) {
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select rrMap from RecordableRightsMap rrMap, RtcPool pool where ");
			// Both ids are bound as named parameters; rrMap and pool come from a theta join whose
			// only link is equal rm.
			queryBuilder.append("rrMap.schedule.scheduleId = :scheduleId and pool.rm = rrMap.rm and pool.poolId = :poolId");
			
			Query query = getSession().createQuery(queryBuilder.toString());
			query.setLong("scheduleId", scheduleId);
			query.setString("poolId", poolId);
			
			// A map row can be returned more than once if several pool rows share this poolId and
			// rm, and the contains check below removes those repeats.
			List<RecordableRightsMap> recordaleRightsMap = query.list();
			Iterator<RecordableRightsMap> recordaleRightsMapIter = recordaleRightsMap.iterator();
			while (recordaleRightsMapIter.hasNext()) {
				RecordableRightsMap recRightsMap = recordaleRightsMapIter.next();
				Right right = recRightsMap.getRight();
				if (!rightSummaryList.contains(right)) {
					rightSummaryList.add(right);
				}
			}
		}
		return rightSummaryList;
	}
	
	/**
	 * Counts schedule rows whose station is in the lineup of any rm in the approvals set, narrowed
	 * optionally by channel, program and series. It returns 0 without querying when that set is
	 * null or empty, so every executed query has the rm condition.
	 */
	public int getSchedulesCount(SeriesSearchCriteria ssc) {
		String rmIdsCommaSeparated = null;
		if (ssc.getRmsInApprovals() != null && !ssc.getRmsInApprovals().isEmpty()) {
			// The rm ids go into the SQL text as a comma-separated list; only the channel, program
			// and series filters use bind parameters.
			rmIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(ssc.getRmsInApprovals().toArray(new Object[0]));
		}
		else {
			return 0;
		}
		
		String seriesCommaSeparated = null;
		String[] seriesIds = null;
		StringBuilder queryBuilder = new StringBuilder();
		// Each optional filter gets one placeholder per selected value. For example, three
		// selected series give "?, ?, ?", and the array of ids is kept so it can be bound later.
		if (ssc.getSelectedSeries() != null && !ssc.getSelectedSeries().isEmpty()) {
			seriesIds = ssc.getSelectedSeries().toArray(new String[0]);
			seriesCommaSeparated = placeholders(seriesIds.length);
		}
		String channelIdsCommaSeparated = null;
		String[] channelIds = null;
		if (ssc.getSelectedChannels() != null && !ssc.getSelectedChannels().isEmpty()) {
			channelIds = ssc.getSelectedChannels().toArray(new String[0]);
			channelIdsCommaSeparated = placeholders(channelIds.length);
		}
		String selectedProgramIdsCommaSeparated = null;
		String[] selectedProgramIds = null;
		if (ssc.getSelectedPrograms() != null && !ssc.getSelectedPrograms().isEmpty()) {
			selectedProgramIds = ssc.getSelectedPrograms().toArray(new String[0]);
			selectedProgramIdsCommaSeparated = placeholders(selectedProgramIds.length);
		}

		// bound in the order the placeholders appear in the query
		final List<String> params = new ArrayList<String>();

		// The rm condition comes first and carries no placeholders, so the bind positions start
		// with whichever optional filter is appended first.
		queryBuilder.append(" select count(1) as schedule_count from schedule sc where ")
					.append("exists (select 1 from rm_lineup rl where ")
					.append(" rl.station_id = sc.station_id and rl.rm_id in ( ")
					.append(rmIdsCommaSeparated)
					.append(" ) )");

		// The clauses are appended in the order channel, program, series, and each addAll directly
		// follows its clause. Reordering one without the other would bind ids to the wrong
		// columns.
		if (StringUtils.isNotEmpty(channelIdsCommaSeparated)) {
			queryBuilder.append(" and sc.station_id in ( ")
						.append(channelIdsCommaSeparated)
						.append(")");
			Collections.addAll(params, channelIds);
		}
		if (StringUtils.isNotEmpty(selectedProgramIdsCommaSeparated)) {
			queryBuilder.append(" and sc.program_id in ( ")
						.append(selectedProgramIdsCommaSeparated).append(" )");
			Collections.addAll(params, selectedProgramIds);
		}
		if (StringUtils.isNotEmpty(seriesCommaSeparated)) {
			queryBuilder.append(" and exists (select 1 from series_program_map spm where ")
				.append("spm.program_id = sc.program_id and spm.series_id in ( ")
				.append(seriesCommaSeparated).append(" ) )");
			Collections.addAll(params, seriesIds);
		}

		final String strQuery = queryBuilder.toString();
		// The anonymous Work can only capture final locals, so this mutable buffer carries the
		// count text out of execute.
		final StringBuilder resultCount = new StringBuilder("");
		log.debug("Query -->" + strQuery);
		
		// doWork runs the statement on the session's own JDBC connection, inside the current
		// transaction.
		getSession().doWork(new Work() {
			
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {
						pstmt = connection.prepareStatement(strQuery);
						// JDBC indices start at 1, and every id is bound as a string whatever the
						// column type.
						for (int i = 0; i < params.size(); i++) {
							pstmt.setString(i + 1, params.get(i));
						}
						rs = pstmt.executeQuery();
						// A count query returns one row, so this branch normally runs; the value
						// is read as text and parsed after doWork returns.
						if( rs.next() ) {
							resultCount.append(rs.getString("schedule_count"));
						}
					} finally {
						// Closes the result set and statement even when execution throws; the
						// connection belongs to the session and stays open.
						DBUtils.close(rs, pstmt);
					}
				}
				catch(SQLException sqlEx) {
					// The exception is logged and rethrown, so getSchedulesCount fails rather than
					// returning 0.
					log.fatal("Error getSchedulesCount", sqlEx );
					throw sqlEx;	
				}
			}

		});
		
	    // The buffer is empty only when no row came back. parseInt throws if the count is larger
	    // than an int can hold.
	    if(resultCount.length() > 0)
	    	return Integer.parseInt(resultCount.toString());
	    else
	    	return 0;
	}

	/** Builds a comma separated list of JDBC placeholders. */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Schedules are inserted before series. Each step is an independent anti-join insert, so a
	 * rerun skips rows already copied.
	 */
	public void createNewSchedulesFromIncomingEpg() {

		insertIncomingSchedulesIntoSchedulesTable();
		
		insertIncomingSeriesIntoSeriesTable();
	}

	/**
	 * Inserts each staged schedule whose key (start_time, station_id, program_id) has no match in
	 * schedule, found through the left join with a null test. INSERT ... SELECT pairs columns by
	 * position, not by alias, so the two lists must stay in the same order. Staged rows that
	 * repeat a key among themselves are all inserted, and the audit columns get 'SYSTEM' and the
	 * current timestamp.
	 */
	public void insertIncomingSchedulesIntoSchedulesTable() {
		
		long start = logStart("insertIncomingSchedulesIntoSchedulesTable");
		
		QueryBuilder q = new QueryBuilder();
		
		q.sql(""
			+ " insert into " + " " 
			+ " 	schedule( " 
			+ " 		STATION_ID, " 
			+ " 		PROGRAM_ID, " 
			+ " 		START_TIME, " 
			+ " 		SERIES_ID,  " 
			+ " 		SCHEDULE_LANGUAGE,  " 
			+ " 		END_TIME,  " 
			+ " 		DURATION,  " 
			+ " 		TV_RATING,  " 
			+ " 		HD_TV, " 
			+ " 		PART_NUMBER,  " 
			+ "  		NO_OF_PARTS, " 
			+ "  		CC, " 
			+ "  		STEREO, " 
			+ "  		LIVE_TAPE_DELAY, " 
			+ "  		SUBTITLED, " 
			+ "  		PREMIERE_FINALE,  " 
			+ "  		JOINED_IN_PROGRESS,  " 
			+ "  		CABLE_IN_CLASSROOM,  " 
			+ "  		SAP,  " 
			+ "  		SEX_RATING, " 
			+ "  		VIOLENCE_RATING, " 
			+ "  		LANGUAGE_RATING, " 
			+ "  		DIALOG_RATING, " 
			+ "  		FV_RATING, " 
			+ "  		ENHANCED, " 
			+ "  		THREE_D, " 
			+ "  		LETTERBOX, " 
			+ "  		DVS, " 
			+ "  		REPEAT, " 
			+ "  		BLACKOUT, " 
			+ "  		DOLBY, " 
			+ "  		REQUEST_RECORD, " 
			+ "  		DAY_OF_WEEK, " 
			+ "  		USER_DATA1, " 
			+ "  		USER_DATA2, " 
			+ "  		USER_DATA3, " 
			+ "  		USER_DATA4, " 
			+ "  		USER_DATA5, " 
			+ "  		USER_DATA6, " 
			+ "  		USER_DATA7, " 
			+ "  		USER_DATA8, " 
			+ "  		USER_DATA9, " 
			+ "  		USER_DATA10, " 
			+ "  		USER_DATA11, " 
			+ "  		CREATED_BY, " 
			+ "  		UPDATED_BY, " 
			+ "  		CREATE_DATE, " 
			+ "  		UPDATE_DATE " 
			+ "     ) " 
			+ " 	select " 
			+ " 		incoming_schedule.STATION_ID as SERIES_ID,  " 
			+ " 		incoming_schedule.PROGRAM_ID as SERIES_ID,  " 
			+ " 		incoming_schedule.START_TIME as SERIES_ID,  " 
			+ " 		incoming_schedule.SERIES_ID as SERIES_ID,  " 
			+ " 		incoming_schedule.SCHEDULE_LANGUAGE as SCHEDULE_LANGUAGE,  " 
			+ " 		incoming_schedule.END_TIME as END_TIME,  " 
			+ " 		incoming_schedule.DURATION as DURATION,  " 
			+ " 		incoming_schedule.TV_RATING as TV_RATING,  " 
			+ " 		incoming_schedule.HD_TV as HD_TV, " 
			+ " 		incoming_schedule.PART_NUMBER as PART_NUMBER,  " 
			+ "  		incoming_schedule.NO_OF_PARTS as NO_OF_PARTS, " 
			+ "  		incoming_schedule.CC as CC, " 
			+ "  		incoming_schedule.STEREO as STEREO, " 
			+ "  		incoming_schedule.LIVE_TAPE_DELAY as LIVE_TAPE_DELAY, " 
			+ "  		incoming_schedule.SUBTITLED as SUBTITLED, " 
			+ "  		incoming_schedule.PREMIERE_FINALE as PREMIERE_FINALE,  " 
			+ "  		incoming_schedule.JOINED_IN_PROGRESS as JOINED_IN_PROGRESS,  " 
			+ "  		incoming_schedule.CABLE_IN_CLASSROOM as CABLE_IN_CLASSROOM,  " 
			+ "  		incoming_schedule.SAP as SAP,  " 
			+ "  		incoming_schedule.SEX_RATING as SEX_RATING, " 
			+ "  		incoming_schedule.VIOLENCE_RATING as VIOLENCE_RATING, " 
			+ "  		incoming_schedule.LANGUAGE_RATING as LANGUAGE_RATING, " 
			+ "  		incoming_schedule.DIALOG_RATING as DIALOG_RATING, " 
			+ "  		incoming_schedule.FV_RATING as FV_RATING, " 
			+ "  		incoming_schedule.ENHANCED as ENHANCED, " 
			+ "  		incoming_schedule.THREE_D as THREE_D, " 
			+ "  		incoming_schedule.LETTERBOX as LETTERBOX, " 
			+ "  		incoming_schedule.DVS as DVS, " 
			+ "  		incoming_schedule.REPEAT as REPEAT, " 
			+ "  		incoming_schedule.BLACKOUT as BLACKOUT, " 
			+ "  		incoming_schedule.DOLBY as DOLBY, " 
			+ "  		incoming_schedule.REQUEST_RECORD as REQUEST_RECORD, " 
			+ "  		incoming_schedule.DAY_OF_WEEK as DAY_OF_WEEK, " 
			+ "  		incoming_schedule.USER_DATA1 as USER_DATA1, " 
			+ "  		incoming_schedule.USER_DATA2 as USER_DATA2, " 
			+ "  		incoming_schedule.USER_DATA3 as USER_DATA3, " 
			+ "  		incoming_schedule.USER_DATA4 as USER_DATA4, " 
			+ "  		incoming_schedule.USER_DATA5 as USER_DATA5, " 
			+ "  		incoming_schedule.USER_DATA6 as USER_DATA6, " 
			+ "  		incoming_schedule.USER_DATA7 as USER_DATA7, " 
			+ "  		incoming_schedule.USER_DATA8 as USER_DATA8, " 
			+ "  		incoming_schedule.USER_DATA9 as USER_DATA9, " 
			+ "  		incoming_schedule.USER_DATA10 as USER_DATA10, " 
			+ "  		incoming_schedule.USER_DATA11 as USER_DATA11, " 
			+ " 		'SYSTEM', " 
			+ " 		'SYSTEM', " 
			+ " 		current_timestamp, " 
			+ " 		current_timestamp " 
			+ " 	from " 
			+ " 	    incoming_schedule   " 
			+ " 	left join " 
			+ " 	    schedule  " 
			+ " 		on ( " 
			+ " 		    incoming_schedule.start_time = schedule.start_time  " 
			+ " 		    and incoming_schedule.station_id = schedule.station_id  " 
			+ " 		    and incoming_schedule.program_id = schedule.program_id " 
			+ " 		)  " 
			+ " 	where " 
			+ " 	    schedule.start_time is null")
			.getSQLQuery().executeUpdate();

		// Logs the elapsed time measured from the start value returned by logStart.
		logFinish("insertIncomingSchedulesIntoSchedulesTable", start);
	}

	/**
	 * Copies incoming_series rows whose series_id is not yet in series. Because it selects
	 * incoming_series.*, the staging table's column order must match the series table; existing
	 * series are never updated.
	 */
	public void insertIncomingSeriesIntoSeriesTable() {

		long start = logStart("insertIncomingSeriesIntoSeriesTable");
		
		QueryBuilder q = new QueryBuilder();
		
		q.insertInto("series");
		
		q.select("incoming_series.*");
		
		q.from("incoming_series");
		
		q.from("left join series on (series.series_id = incoming_series.series_id)");
		
		q.where("series.series_id is null");
		
		q.getSQLQuery().executeUpdate();
		
		logFinish("insertIncomingSeriesIntoSeriesTable", start);
	}

	/**
	 * After this truncate, the staging-based methods in this class find no incoming rows, so call
	 * it only once every reconciliation step has finished.
	 */
	public void cleanIncomingSchedulesTable() {
		
		long start = logStart("Cleanup of incoming_schedule table");
		
		getSession().createSQLQuery("truncate incoming_schedule").executeUpdate();
		
		logFinish("Cleanup of incoming_schedule table", start);
	}

	/**
	 * The CTE picks recordings of schedules that have no staged row with the same key, are on one
	 * of the given stations, and overlap the interval. A schedule overlaps if it starts in [start,
	 * end), ends in (start, end], or covers the whole interval. With 10:00 to 12:00, a show from
	 * 09:00 to 10:30 or from 08:00 to 13:00 is chosen, and one from 12:00 to 13:00 is not.
	 */
	private void deleteRecordingsOfRemovedSchedules(EPGScheduleInterval interval, Set<String> stationIds) {
		
		String withConflictingRecordings =""
				+ "with conflicting_recordings as ( "
				+ "	select "
				+ " 	recording.recording_id "
				+ "	from "
				+ "		schedule schedule "
				+ " 	left join incoming_schedule incoming_schedule on (incoming_schedule.start_time = schedule.start_time "
				+ " AND incoming_schedule.station_id = schedule.station_id and incoming_schedule.program_id = schedule.program_id)"
				+ "        join rcs.recording recording on (schedule.schedule_id = recording.schedule_id AND recording.recording_id IS NOT NULL) "
				+ "	where "
				+ "		incoming_schedule.start_time is null and"
				+ "		schedule.station_id in (:stationIds) and"
				+ "		((schedule.start_time >= :startTime and"
				+ "		schedule.start_time < :endTime) or "
				+ "		(schedule.end_time > :startTime and "
				+ "		schedule.end_time <= :endTime) or "
				+ "		(schedule.start_time <= :startTime and "
				+ "		schedule.end_time >= :endTime)) "
				+ ") ";
		
		QueryBuilder q = new QueryBuilder();
		q.setParameter("startTime", interval.getStartTime());
		q.setParameter("endTime", interval.getEndTime());
		// The three parameters are set once on q, which is then reused for every statement below
		// with new SQL text.
		q.setParameter("stationIds", stationIds);
		
		
		// rec_trial_use_fields
		q.sql(withConflictingRecordings
				+ "delete from rec_trial_use_fields using conflicting_recordings where rec_trial_use_fields.recording_id = conflicting_recordings.recording_id")
				.getSQLQuery().executeUpdate();


		// RECORDING_REC_RULES_MAP
		q.sql(withConflictingRecordings
				+ "delete from RECORDING_REC_RULES_MAP using conflicting_recordings where RECORDING_REC_RULES_MAP.recording_id = conflicting_recordings.recording_id")
				.getSQLQuery().executeUpdate();


		// PLAYBACK_WINDOW_RESTRICTIONS
		q.sql(withConflictingRecordings
				+ "delete from PLAYBACK_WINDOW_RESTRICTIONS using conflicting_recordings where PLAYBACK_WINDOW_RESTRICTIONS.recording_id = conflicting_recordings.recording_id")
				.getSQLQuery().executeUpdate();


		// RECORDING_LOG
		q.sql(withConflictingRecordings
				+ "delete from RECORDING_LOG using conflicting_recordings where RECORDING_LOG.recording_id = conflicting_recordings.recording_id")
				.getSQLQuery().executeUpdate();


		// RECORDING
		q.sql(withConflictingRecordings
				+ "delete from recording using conflicting_recordings where recording.recording_id = conflicting_recordings.recording_id")
				.getSQLQuery().executeUpdate();
		
	}

	/**
	 * Uses the same key match, station list and overlap test as the recording cleanup. The CTE
	 * reads schedule, so the rights map and rights match rows are deleted first and schedule last,
	 * while the schedule rows still identify what to remove.
	 */
	private void deleteRemovedSchedules(EPGScheduleInterval interval, Set<String> stationIds) {

		QueryBuilder q = new QueryBuilder();
		q.setParameter("startTime", interval.getStartTime());
		q.setParameter("endTime", interval.getEndTime());
		q.setParameter("stationIds", stationIds);
		
		String withConflictingSchedules = ""
				+ "with conflicting_schedules as ( "
				+ "select "
				+ " 	schedule.schedule_id "
				+ "	from "
				+ "		schedule "
				+ " 	left join incoming_schedule on (incoming_schedule.start_time = schedule.start_time AND incoming_schedule.station_id = schedule.station_id and incoming_schedule.program_id = schedule.program_id) "
				+ "	where "
				+ "		incoming_schedule.start_time is null and"
				+ "		schedule.station_id in (:stationIds) and"
				+ "		((schedule.start_time >= :startTime and"
				+ "		schedule.start_time < :endTime) or "
				+ "		(schedule.end_time > :startTime and "
				+ "		schedule.end_time <= :endTime) or "
				+ "		(schedule.start_time <= :startTime and "
				+ "		schedule.end_time >= :endTime)) "
				+ ") ";

		// recordable_rights_map
		q.sql(withConflictingSchedules + 
				"delete from recordable_rights_map using conflicting_schedules where recordable_rights_map.schedule_id = conflicting_schedules.schedule_id")
				.getSQLQuery().executeUpdate();


		// recordable_rights_match
		q.sql(withConflictingSchedules + 
				"delete from recordable_rights_match using conflicting_schedules where recordable_rights_match.schedule_id = conflicting_schedules.schedule_id")
				.getSQLQuery().executeUpdate();


		// schedule
		q.sql(withConflictingSchedules + 
				"delete from schedule using conflicting_schedules where schedule.schedule_id = conflicting_schedules.schedule_id")
				.getSQLQuery().executeUpdate();
	}

	/**
	 * The recording step finds its rows through the schedules about to be removed; running
	 * deleteRemovedSchedules first would leave it no schedule rows to join, and those recordings
	 * would stay.
	 */
	public void deleteRemovedSchedulesFromIncomingEpg(EPGScheduleInterval interval, Set<String> stationIds) {
		
		long start = logStart("deleteRemovedSchedulesFromIncomingEpg");

		// recordings of the removed schedules are deleted before the schedules themselves
		deleteRecordingsOfRemovedSchedules(interval, stationIds);
		
		deleteRemovedSchedules(interval, stationIds);
		
		logFinish("deleteRemovedSchedulesFromIncomingEpg", start);
	}

	/**
	 * An aggregate without GROUP BY returns one row even on an empty table, giving null start and
	 * end times and a zero count. The casts expect the driver to return timestamps and a
	 * BigInteger count.
	 */
	public EPGScheduleInterval getIncomingEpgInterval() {
		
		long start = logStart("getIncomingEpgInterval");
		
		EPGScheduleInterval result = new EPGScheduleInterval();
		
		String sql = " select "
			+ " 	min(incoming_schedule.start_time) as startTime, "
			+ " 	max(incoming_schedule.end_time) as endTime,"
			+ "		count(*) as scheduleCount "
			+ " from "
			+ " 	incoming_schedule ";
		
		List<Object[]> queryResult = getSession().createSQLQuery(sql).list();
		
		if(queryResult.size() > 0) {
			result.setStartTime((Timestamp) queryResult.get(0)[0]);
			result.setEndTime((Timestamp) queryResult.get(0)[1]);
			result.setScheduleCount((BigInteger) queryResult.get(0)[2]);
		}

		logFinish("getIncomingEpgInterval", start);
		
		return result;
	}

	/**
	 * Overwrites the descriptive columns of every schedule that has a staged row with the same
	 * program, station and start time, and sets UPDATE_DATE. The key columns and the creation
	 * audit columns are not touched, and unmatched schedules are left as they are.
	 */
	public void updateSchedulesFromIncomingEpg() {
		
		long start = logStart("updateSchedulesFromIncomingEpg");
		
		String  sql =" update " 
			+ " 	schedule "
			+ "  set  "
			+ " 	schedule.UPDATE_DATE = current_timestamp, "
			+ " 	schedule.SERIES_ID = incoming_schedule.SERIES_ID, "
			+ " 	schedule.SCHEDULE_LANGUAGE = incoming_schedule.SCHEDULE_LANGUAGE,  "
			+ " 	schedule.END_TIME = incoming_schedule.END_TIME,  "
			+ " 	schedule.DURATION = incoming_schedule.DURATION,  "
			+ " 	schedule.TV_RATING = incoming_schedule.TV_RATING,  "
			+ " 	schedule.HD_TV = incoming_schedule.HD_TV, "
			+ " 	schedule.PART_NUMBER = incoming_schedule.PART_NUMBER,"
			+ " 	schedule.NO_OF_PARTS = incoming_schedule.NO_OF_PARTS, "
			+ " 	schedule.CC = incoming_schedule.CC, "
			+ " 	schedule.STEREO = incoming_schedule.STEREO,"
			+ " 	schedule.LIVE_TAPE_DELAY = incoming_schedule.LIVE_TAPE_DELAY,"
			+ " 	schedule.SUBTITLED = incoming_schedule.SUBTITLED, "
			+ " 	schedule.PREMIERE_FINALE = incoming_schedule.PREMIERE_FINALE, "
			+ " 	schedule.JOINED_IN_PROGRESS = incoming_schedule.JOINED_IN_PROGRESS,  "
			+ " 	schedule.CABLE_IN_CLASSROOM = incoming_schedule.CABLE_IN_CLASSROOM,  "
			+ " 	schedule.SAP = incoming_schedule.SAP,  "
			+ " 	schedule.SEX_RATING = incoming_schedule.SEX_RATING, "
			+ " 	schedule.VIOLENCE_RATING = incoming_schedule.VIOLENCE_RATING, "
			+ " 	schedule.LANGUAGE_RATING = incoming_schedule.LANGUAGE_RATING, "
			+ " 	schedule.DIALOG_RATING = incoming_schedule.DIALOG_RATING, "
			+ " 	schedule.FV_RATING = incoming_schedule.FV_RATING, "
			+ " 	schedule.ENHANCED = incoming_schedule.ENHANCED, "
			+ " 	schedule.THREE_D = incoming_schedule.THREE_D, "
			+ " 	schedule.LETTERBOX = incoming_schedule.LETTERBOX, "
			+ " 	schedule.DVS = incoming_schedule.DVS, "
			+ " 	schedule.REPEAT = incoming_schedule.REPEAT, "
			+ " 	schedule.BLACKOUT = incoming_schedule.BLACKOUT, "
			+ " 	schedule.DOLBY = incoming_schedule.DOLBY, "
			+ " 	schedule.REQUEST_RECORD = incoming_schedule.REQUEST_RECORD, "
			+ " 	schedule.DAY_OF_WEEK = incoming_schedule.DAY_OF_WEEK, "
			+ " 	schedule.USER_DATA1 = incoming_schedule.USER_DATA1, "
			+ " 	schedule.USER_DATA2 = incoming_schedule.USER_DATA2, "
			+ " 	schedule.USER_DATA3 = incoming_schedule.USER_DATA3, "
			+ " 	schedule.USER_DATA4 = incoming_schedule.USER_DATA4, "
			+ " 	schedule.USER_DATA5 = incoming_schedule.USER_DATA5, "
			+ " 	schedule.USER_DATA6 = incoming_schedule.USER_DATA6, "
			+ " 	schedule.USER_DATA7 = incoming_schedule.USER_DATA7, "
			+ " 	schedule.USER_DATA8 = incoming_schedule.USER_DATA8, "
			+ " 	schedule.USER_DATA9 = incoming_schedule.USER_DATA9, "
			+ " 	schedule.USER_DATA10 = incoming_schedule.USER_DATA10, "
			+ " 	schedule.USER_DATA11 = incoming_schedule.USER_DATA11 "
			+ " from " 
			+ " 	incoming_schedule "
			+ " where "
			+ " 	schedule.program_id = incoming_schedule.program_id and " 
			+ " 	schedule.station_id = incoming_schedule.station_id and " 
			+ " 	schedule.start_time = incoming_schedule.start_time ";
		
		logFinish("updateSchedulesFromIncomingEpg", start);
		
		getSession().createSQLQuery(sql).executeUpdate();
		
	}

	/**
	 * Empties the generic staging table; run it only after both generic reconciliation steps have
	 * read it.
	 */
	public void cleanIncomingSchedulesGenericsTable() {

		long start = logStart("Cleanup of cleanIncomingSchedulesGenericsTable table");
		
		getSession().createSQLQuery("truncate incoming_schedule_generic").executeUpdate();
		
		logFinish("cleanIncomingSchedulesGenericsTable", start);
	}

	/**
	 * Links each staged generic to its final schedule in two hops: through
	 * incoming_schedule.schedule_id, which is the staging table's own id, and then through the
	 * natural key. It inserts only generics the schedule does not already have with equal name,
	 * value and asset type, so it must run after new schedules are inserted or their generics find
	 * no schedule to join.
	 */
	public void createNewScheduleGenericsFromIncomingEpg() {
		
		long start = logStart("createNewScheduleGenericsFromIncomingEpg");
		
		String sql ="insert into "  
			+ " 	schedule_generic(schedule_generic_id, schedule_id, asset_type, name, value) " 
			+ "  select  "
			+ " 	incoming_schedule_generic.schedule_generic_id,  "
			+ " 	schedule.schedule_id,  "
			+ " 	incoming_schedule_generic.asset_type,  "
			+ " 	incoming_schedule_generic.name,  "
			+ " 	incoming_schedule_generic.value  "
			+ "  from  "
			+ " 	incoming_schedule_generic  "
			+ " 	join incoming_schedule on (incoming_schedule_generic.schedule_id = incoming_schedule.schedule_id)  "
			+ " 	join schedule on ( "
			+ " 		schedule.program_id = incoming_schedule.program_id AND  "
			+ " 		schedule.station_id = incoming_schedule.station_id AND  "
			+ " 		schedule.start_time = incoming_schedule.start_time "
			+ " 	)  "
			+ " 	left join schedule_generic on ( "
			+ " 		schedule_generic.schedule_id = schedule.schedule_id AND "
			+ " 		schedule_generic.name = incoming_schedule_generic.name AND  "
			+ " 		schedule_generic.value = incoming_schedule_generic.value AND  "
			+ " 		schedule_generic.asset_type = incoming_schedule_generic.asset_type  "
			+ " 	)  "
			+ " where  "
			+ " 	schedule_generic.schedule_generic_id is null and  "
			+ " 	schedule.schedule_id is not null  "
			+ "";
		
		getSession().createSQLQuery(sql).executeUpdate();
		
		logFinish("createNewScheduleGenericsFromIncomingEpg", start);
		
	}

	/**
	 * Schedules missing from incoming_schedule fail the not-null test, so their generics are kept.
	 * The generic match uses the staged schedule's own id, not schedule.schedule_id.
	 */
	public void deleteRemovedScheduleGenericsFromIncomingEpg() {
		
		long start = logStart("deleteRemovedScheduleGenericsFromIncomingEpg");

		// Only generics of schedules in the incoming set are deleted. Such a generic survives only
		// if its schedule's incoming row carries one with equal name, value and asset type.
		String sql = ""
			+ " delete from "
			+ "	 schedule_generic "
			+ " where "
			+ " schedule_generic_id in ( "
			+ "		select " 
			+ "			schedule_generic.schedule_generic_id "
			+ "		from "
			+ "			schedule_generic "
			+ "			join schedule on (schedule_generic.schedule_id = schedule.schedule_id) "
			+ "			left join incoming_schedule on ( "
			+ "				schedule.program_id = incoming_schedule.program_id AND "
			+ "				schedule.station_id = incoming_schedule.station_id AND "
			+ "				schedule.start_time = incoming_schedule.start_time "
			+ "			) "
			+ "			left join incoming_schedule_generic on ( "	
			+ "				incoming_schedule_generic.schedule_id = incoming_schedule.schedule_id AND "
			+ "				schedule_generic.name = incoming_schedule_generic.name AND "	
			+ "				schedule_generic.value = incoming_schedule_generic.value AND "	
			+ "				schedule_generic.asset_type = incoming_schedule_generic.asset_type " 
			+ "			) "
			+ "		where "
			+ "			incoming_schedule_generic.schedule_generic_id is null and "
			+ "			incoming_schedule.schedule_id is not null "
			+ "	); "
			+ "";

		getSession().createSQLQuery(sql).executeUpdate();
		
		logFinish("deleteRemovedScheduleGenericsFromIncomingEpg", start);
	}
	
	/**
	 * Changes only flags that are 0, setting them to 1 when at least one recordable_rights_map row
	 * points at the schedule; other flag values are left alone.
	 */
	public void updateSchedulesToBeRecordable() {
		StringBuilder query = new StringBuilder();
		query.append("update schedule s set s.recordable = 1 where s.recordable = 0 ");
		query.append("and exists (select 1 from rcs.recordable_rights_map rrm where rrm.schedule_id = s.schedule_id)");

		getSession().createSQLQuery(query.toString()).executeUpdate();
	}

	/**
	 * The reverse of updateSchedulesToBeRecordable: a 1 becomes 0 when no map row is left. After
	 * both run, a schedule flagged 0 or 1 is 1 exactly when it has a map row.
	 */
	public void makeSchedulesOfInvalidRecordablesNonRecordables() {
		long start = logStart("makeSchedulesOfInvalidRecordablesNonRecordables");
		
		getSession().createSQLQuery(""
				+ "update   										   \n"
				+ "	schedule   										   \n"
				+ "set 												   \n"
				+ "	schedule.recordable = 0 						   \n"
				+ "where 											   \n"
				+ "	schedule.recordable = 1 and 					   \n"
				+ "	not exists (								   \n"
				+ "		select 1 from recordable_rights_map rrm        \n"
				+ "			where 								   \n" 
				+ "				rrm.schedule_id = schedule.schedule_id \n" 
				+ "	)												   \n")
				.executeUpdate();

		logFinish("makeSchedulesOfInvalidRecordablesNonRecordables", start);
	}

	/**
	 * Clears the flag on schedules mapped to rightId, even if other rights still map to them, and
	 * on schedules with no map rows at all. For example, a schedule mapped to rights 5 and 7
	 * becomes non-recordable when rightId is 5. The embedded tabs and newlines are only whitespace
	 * in the SQL.
	 */
	public void makeSchedulesNonRecordablesForDeleteRight(long rightId) {
		long start = logStart("makeSchedulesNonRecordablesForDeleteRight");
		
		getSession().createSQLQuery(""
				+ "update   						\t\t\t\t\n"
				+ "	schedule   						\t\t\t\t\n"
				+ "set 								\t\t\t\t\n"
				+ "	schedule.recordable = 0 		\t\t\t\t\n"
				+ "where 							\t\t\t\t\n"
				+ "	schedule.recordable = 1 and ( 	\t\t\t\t\n"
						+ "	exists ( select 1 from recordable_rights_map rrm \t\t\t\t\t\n"
						+ "		where 								   \t\t\t\t\n"
						+ "			rrm.schedule_id = schedule.schedule_id and\t\t \t\t\n "
						+ "			rrm.right_id = :rightId )\t\t\t\t\t\t\t\n"
						+ "	OR not exists (								   \t\t\t\t\n"
						+ "		select 1 from recordable_rights_map rrm        \t\t\t\t\n"
						+ "			where 								   \t\t\t\t\n" 
						+ "				rrm.schedule_id = schedule.schedule_id \t\t  \t\t\t\t\n" 
						+ "	) \t\t\t\t\t\n"
						+ "	) \t\t\t\t\t\n"
				)
				.setParameter("rightId", rightId).executeUpdate();

		logFinish("makeSchedulesNonRecordablesForDeleteRight", start);		
	}
}
