/*
 * Keeps the recordable_rights_map table in step with the recordable_rights_match work table, one
 * right at a time. Plain Hibernate wrappers load and save single rows; each logs any runtime
 * failure and rethrows it unchanged. Set-based native SQL adds match rows that have no map row
 * yet. It also finds future map rows that no longer have a match, either returning them or copying
 * them into invalid_recordable_rights_map, whose rows deleteInvalidRecordables then removes from
 * the map. The match table must be filled before the reconciling methods run, and the invalid
 * table holds whatever earlier inserts left until it is truncated. Two further queries pick
 * recordables whose oldest active right is the given one, for automatic recording approval.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.RecordableRightsMapId;
import com.sysavio.tstv.rcs.model.RecordableRightsMatch;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.query.QueryBuilder;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;

/**
 * Data access object for RecordableRightsMap table.
 */
public class RecordableRightsMapDao extends BaseDao  {

	private static final Log log = LogFactory.getLog(RecordableRightsMapDao.class);

	/**
	 * The session only schedules the insert; the SQL may run at the next flush, so constraint
	 * errors can surface later than this call.
	 */
	public void persist(RecordableRightsMap transientInstance) {
		log.debug("persisting RecordableRightsMap instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts an unsaved instance or schedules an update for a detached one, so
	 * callers need not know which case they hold.
	 */
	public void attachDirty(RecordableRightsMap instance) {
		log.debug("attaching dirty RecordableRightsMap instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Locking with LockMode.NONE reattaches a detached instance without issuing SQL or a version
	 * check, so its state is taken to match the database; later changes are then tracked by the
	 * session.
	 */
	public void attachClean(RecordableRightsMap instance) {
		log.debug("attaching clean RecordableRightsMap instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(RecordableRightsMap persistentInstance) {
		log.debug("deleting RecordableRightsMap instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * The returned object is the session's managed copy; the argument stays detached, so later
	 * edits must go to the result to be saved.
	 */
	public RecordableRightsMap merge(RecordableRightsMap detachedInstance) {
		log.debug("merging RecordableRightsMap instance");
		try {
			RecordableRightsMap result = (RecordableRightsMap) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * The id is the composite key type; get returns null rather than throwing when no row has that
	 * key.
	 */
	public RecordableRightsMap findById(RecordableRightsMapId id) {
		log.debug("getting RecordableRightsMap instance with id: " + id);
		try {
			RecordableRightsMap instance = (RecordableRightsMap) getSession()
					.get(RecordableRightsMap.class.getName(), id);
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
	 * Example.create matches on the instance's non-null properties and ignores its identifier, so
	 * an instance with every property null returns every row.
	 */
	public List<RecordableRightsMap> findByExample(RecordableRightsMap instance) {
		log.debug("finding RightSeriesMapping instance by example");
		try {
			List<RecordableRightsMap> results = (List<RecordableRightsMap>) 
			getSession()
					.createCriteria(RecordableRightsMap.class.getName())
					.add(Example.create(instance))
					.list();
			log.debug("find by example successful, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	/**
	 * Creates records in RECORDABLE_RIGHTS_MAP based on data in RECORDABLE_RIGHTS_MATCH. Only new records are created.
	 * If already have the record in RECORDABLE_RIGHTS_MAP, it will not be created again. 
	 * @param right the Right whose matches are inserted.
	 */
	public void createNewRecordables(Right right) {
		log.debug("getting all new Recordables");
		try {
			// Builds one INSERT ... SELECT so the copy runs inside the database without loading
			// rows into memory.
			QueryBuilder q = new QueryBuilder();
			q.insertInto("recordable_rights_map");
			q.select("match.schedule_id");
			q.select("match.right_id");
			q.select("match.rm_id"); 
			// The constant is passed with the fragment so both audit columns take the value bound
			// to :systemUser.
			q.select(":systemUser as created_by", RCSConstants.SYSTEM_USER);
			q.select(":systemUser as updated_by", RCSConstants.SYSTEM_USER);
			// Both timestamps come from the database clock, not the application server.
			q.select("current_timestamp as create_date");
			q.select("current_timestamp as update_date");
			q.from("recordable_rights_match match");
			// The left join on all three key columns, together with the null test below, keeps
			// only match rows that have no map row; for example, with match rows (S1,R,M1) and
			// (S2,R,M1) and a map row (S1,R,M1), only (S2,R,M1) is inserted, so running this twice
			// adds nothing the second time.
			q.from("left join recordable_rights_map map on(match.schedule_id = map.schedule_id AND match.right_id = map.right_id AND match.rm_id = map.rm_id)");
			q.where("map.schedule_id is null");
			// Only this right's matches are copied; matches of other rights stay in the work
			// table.
			q.where("match.right_id = "+":rightId",right.getRightId());
			q.addEntity(RecordableRightsMatch.class);
			q.getSQLQuery().executeUpdate();
		} 
		catch (RuntimeException re) {
			log.error("getNewRecordables failed", re);
			throw re;
		}
	}

	/**
	 * Returns invalid recordables that need to be removed from RECORDABLE_RIGHTS_MAP.
	 * @param right the Right to check.
	 * @return list of invalid recordables to be removed.
	 */
	public List<RecordableRightsMap> getInvalidRecordables(Right right) {
		log.debug("getting all invalid Recordables");
		try {
			List<RecordableRightsMap> map;
			QueryBuilder q = new QueryBuilder();
			// The join runs the other way from createNewRecordables: it selects map rows of the
			// right that have no match row any more.
			q.select("map.*");
			q.from("recordable_rights_map map");
			q.from("join schedule on (map.schedule_id = schedule.schedule_id)");
			q.from("left join recordable_rights_match match on(match.schedule_id = map.schedule_id AND match.right_id = map.right_id AND match.rm_id = map.rm_id)");
			// A null match column marks a map row whose three-column key has no match row.
			q.where("match.schedule_id is null");
			q.where("map.right_id = "+":rightId",right.getRightId());
			// Schedules that started before the current time are left out, so past recordables are
			// never reported as invalid.
			q.where("schedule.start_time >= "+":now",RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
			// Each row is mapped onto the RecordableRightsMap entity, so map.* must supply every
			// column that entity maps.
			q.addEntity(RecordableRightsMap.class);
			map = (List<RecordableRightsMap>)q.getSQLQuery().list();
			return map;
		} 
		catch (RuntimeException re) {
			log.error("getInvalidRecordables failed", re);
			throw re;
		}
	}

	/**
	 * Deletes all temporary recordable records from RECORDABLE_RIGHTS_MATCH.
	 */
	public void deleteTemporaryRecordableMatches() {
		log.debug("deleting temporary recordable matches");
		try {
			// The HQL bulk delete empties the whole work table for all rights at once and does not
			// touch objects already loaded in the session.
			getSession().createQuery("delete from RecordableRightsMatch").executeUpdate();
		}
		catch (RuntimeException re) {
			log.error("deleting temporary recordable matches failed", re);
			throw re;
		}
	}

	/**
	 * Finds a Recordable in RECORDABLE_RIGHTS_MATCH by its Id.
	 * @param id to search by.
	 * @return the Recordable if found, otherwise null.
	 */
	public RecordableRightsMatch findRecordableMatchById(RecordableRightsMapId id) {
		log.debug("getting RecordableRightsMatch instance with id: " + id);
		try {
			// The match entity reuses the map's composite id type, so one key value can be looked
			// up in both tables.
			RecordableRightsMatch instance = (RecordableRightsMatch) getSession().get(RecordableRightsMatch.class.getName(), id);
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
	 * Creates list of All Recordables for given Right from RECORDABLE_RIGHTS_MAP
	 * @param right the right for which recordables need to be fetched.
	 * @return List of recordables for the right passed in.
	 */
	public List<RecordableRightsMap> findRecordablesForRight(Right right){

		List<RecordableRightsMap> recordableRightsMapList = new ArrayList<RecordableRightsMap>();
		StringBuilder queryString = new StringBuilder();
		// The path map.right.rightId compares the foreign key column, so no Right has to be loaded
		// to filter.
		queryString.append("select map from RecordableRightsMap map ");
		queryString.append("where map.right.rightId = :rightId");

		Query query = getSession().createQuery(queryString.toString());
		query.setParameter("rightId",right.getRightId());
		recordableRightsMapList = query.list();
		return recordableRightsMapList;
	}


	/**
	 * Get Recordables that do not have any Recordings AND given right is the oldest for these Recordables.
	 * @param right
	 * @return List of Recordables
	 */
	public List<RecordableRightsMap> getRecordablesWithoutRecordingsAndGivenRightBeingOldest(final Right right){

		try{
			List<RecordableRightsMap> recordables = new ArrayList<RecordableRightsMap>();
			
			// The shared builder already limits rows to this right as oldest active right and to
			// the auto-approve window; the null test keeps only recordables for which the left
			// join to recording found nothing.
			QueryBuilder query = getRecordablesToCreateAutoApproveRecordings(right);
			query.where("recording.recording_id is null");
			query.addEntity(RecordableRightsMap.class);
			
			recordables = query.getSQLQuery().list();
			return recordables;	
		}
		catch(RuntimeException re){
			throw re;
		}
	}

	/**
	 * Get Recordables that do have Recordings in Deleted state AND given right is the oldest for these Recordables.
	 * @param right
	 * @return List of Recordables
	 */
	public List<RecordableRightsMap> getRecordablesWithDeletedRecordingsAndGivenRightBeingOldest(final Right right){

		try{
			List<RecordableRightsMap> recordables = new ArrayList<RecordableRightsMap>();

			QueryBuilder query = getRecordablesToCreateAutoApproveRecordings(right);
			// A recordable qualifies if any joined recording is in the Deleted state, even when
			// other recordings for it are in other states.
			query.where("recording.status = :recordingStatus", RCSConstants.RecordingStatus.Deleted.getIntValue());
			query.addEntity(RecordableRightsMap.class);

			recordables = query.getSQLQuery().list();
			return recordables;	
		}
		catch(RuntimeException re){
			throw re;
		}
	}

	/**
	 * provide a builder with the same joins and the filter for rights and the auto approve window
	 * @param right
	 */
	private QueryBuilder getRecordablesToCreateAutoApproveRecordings(Right right){

		QueryBuilder queryBuilder = new QueryBuilder();
		// Distinct collapses the duplicates made when a recordable joins several pools or
		// recordings.
		queryBuilder.select("distinct recordable.*");
		queryBuilder.from(getRecordablesByOldestRights());
		queryBuilder.from("left join schedule on (recordable.schedule_id = schedule.schedule_id)");
		
		// Left joins keep recordables whose rm has no pool or whose schedule has no recording,
		// which the recording-is-null filter relies on.
		queryBuilder.from("left join rtc_pool on (recordable.rm_id = rtc_pool.rm_id)");
		// A recording belongs to a recordable when it has the same schedule and sits in a pool of
		// the recordable's rm.
		queryBuilder.from("left join recording on (recordable.schedule_id = recording.schedule_id " +
				"AND rtc_pool.pool_id = recording.pool_id)");
		
		queryBuilder.where("recordable.right_id = :rightId", right.getRightId());
		// The window runs from now to the configured end; a schedule that starts before now or
		// ends after the window end is excluded, even if it overlaps the window.
		queryBuilder.where("schedule.start_time >= :autoApproveWindowStart",
				RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
		queryBuilder.where("schedule.end_time <= :autoApproveWindowEnd",
					RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getAutoApproveWindowEnd());
		return queryBuilder;

	}

	/**
	 * returns subquery for active rights that are oldest for given recordables.
	 * @return sql query for the subquery
	 */
	private String getRecordablesByOldestRights(){
		StringBuilder query = new StringBuilder();
		query.append("(select rrmouter.* from  " );
		// Rows are numbered within each schedule and rm pair by their right's create_date
		// ascending, so rownumber 1 is the earliest-created right; if right A was created before
		// right B and both map (S1,M1), only A's row survives. Rights with equal create_date are
		// ranked in no fixed order.
		query.append("(select row_number() over (partition by rrm.schedule_id, rrm.rm_id order by r.create_date ) as rownumber, rrm.*"); 
		query.append("from recordable_rights_map rrm , right_ r where ");
		// Only rights with state 1 take part in the ranking, so a right with any other state
		// cannot be the oldest.
		query.append("r.right_id = rrm.right_id and r.state=1) rrmouter where rrmouter.rownumber = 1) recordable ");
		
		return query.toString();
	}

	//auto approved recordables

	public void cleanTempAutoApprovedRecordables(){
		// Truncate removes every row of the auto-approved work table in one statement, for all
		// rights.
		getSession().createSQLQuery("truncate table auto_approved_recordable_rights_map").executeUpdate();
	}

	public List<Right> getRightsOfAutoApprovedRecordables(){
		// The IN subquery returns each right once, however many auto-approved rows refer to it.
		return getSession().createSQLQuery("select * from right_ where right_id in (select distinct right_id from auto_approved_recordable_rights_map)").addEntity(Right.class).list();
	}

	//invalid recordables

	/**
	 * Stores recordables of the right that no longer match and start from now on in INVALID_RECORDABLE_RIGHTS_MAP.
	 * @param right
	 */
	public void findInvalidRecordables(Right right){
		// Same selection as getInvalidRecordables, but the rows go into
		// invalid_recordable_rights_map instead of back to the caller. Nothing checks for rows
		// already there, so running it twice for one right without
		// cleanInvalidRecordablesTempTable in between stores each row twice.
		long start = logStart("findInvalidRecordables");
		QueryBuilder q = new QueryBuilder().
				sql(" insert into 																																		  \n " + 
						"	invalid_recordable_rights_map(right_id, schedule_id, rm_id) 																					  \n " +
						"select 																																		  \n " +
						"	map.right_id, map.schedule_id, map.rm_id 																									  \n " +
						"from 																																			  \n " +
						"	recordable_rights_map map 																													  \n " +
						"	join schedule on (map.schedule_id = schedule.schedule_id) 																					  \n " +
						"	left join recordable_rights_match match on (																								  \n " +
						"		match.schedule_id = map.schedule_id AND match.right_id = map.right_id AND match.rm_id = map.rm_id 									  \n " +
						"	) 																																			  \n " +
						"where 																																			  \n " +
						"	match.schedule_id is null AND 																												  \n " +
						"	map.right_id = :rightId AND 																												  \n " +
						"	schedule.start_time >= :now 																												  \n " );
		q.setParameter("rightId",right.getRightId());
		q.setParameter("now",RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());

		q.getSQLQuery().executeUpdate();
		
		logFinish("findInvalidRecordables", start);
	}
	
	/**
	 * Find invalid recordables for a deleted right. Only recordables with end time greater than now are included.
	 * @param right
	 */
	public void findInvalidRecordablesForRightDeletion(Right right){
		// Uses end_time > now rather than start_time >= now, so a schedule already running still
		// counts; a schedule from 10:00 to 11:00 checked at 10:30 is included here but not by
		// findInvalidRecordables.
		long start = logStart("findInvalidRecordablesForRightDeletion");
		QueryBuilder q = new QueryBuilder().
				sql(" insert into 																																		  \n " + 
					"	invalid_recordable_rights_map(right_id, schedule_id, rm_id) 																					  \n " +
					"select 																																		  \n " +
					"	map.right_id, map.schedule_id, map.rm_id 																									  \n " +
					"from 																																			  \n " +
					"	recordable_rights_map map 																													  \n " +
					"	join schedule on (map.schedule_id = schedule.schedule_id) 																					  \n " +
					"	left join recordable_rights_match match on (																								  \n " +
					"		match.schedule_id = map.schedule_id AND match.right_id = map.right_id AND match.rm_id = map.rm_id 									  \n " +
					"	) 																																			  \n " +
					"where 																																			  \n " +
					"	match.schedule_id is null AND 																												  \n " +
					"	map.right_id = :rightId	AND	 																											  \n " +
					"	schedule.end_time > :now 																											 		  \n ");
		q.setParameter("rightId", right.getRightId());
		q.setParameter("now", RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());

		q.getSQLQuery().executeUpdate();
		
		logFinish("findInvalidRecordablesForRightDeletion", start);
	}
	

	public void cleanInvalidRecordablesTempTable(){
		long start = logStart("cleanInvalidRecordablesTempTable");	
		// Empties the invalid work table for every right, so it must run only after any reader of
		// that table, such as recording log creation, has finished.
		getSession().createSQLQuery("truncate table invalid_recordable_rights_map").executeUpdate();
		logFinish("cleanInvalidRecordablesTempTable", start);	
	}

	public void deleteInvalidRecordables(){
		long start = logStart("deleteInvalidRecordables");
		// DELETE ... USING removes each map row whose three key columns equal those of any invalid
		// row; duplicate invalid rows delete nothing extra, and the invalid table itself is left
		// unchanged.
		getSession().createSQLQuery(" with invalid_recordable as (                             \n " +
				                    " 	select * from invalid_recordable_rights_map             \n "  +
				                    ")                                                        \n " +
				                    "delete from                                              \n "  +
					                " 	recordable_rights_map recordable                    \n " +
					                "using                                                    \n " +
					                "	invalid_recordable                                    \n " +
					                "where                                                    \n " +
					                "	recordable.rm_id = invalid_recordable.rm_id AND       \n " +
					                "	recordable.right_id = invalid_recordable.right_id AND \n " +
					                "	recordable.schedule_id = invalid_recordable.schedule_id	\n " ).executeUpdate();
		
		logFinish("deleteInvalidRecordables", start);
	}
}
