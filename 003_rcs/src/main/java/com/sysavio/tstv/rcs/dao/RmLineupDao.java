/*
 * Reads and writes RmLineup rows through the Hibernate session supplied by BaseDao, and answers
 * lookup questions for the lineup screens. Plain CRUD methods log, delegate to the session and
 * rethrow any RuntimeException. Query methods build HQL, mostly keyed by the owning rm id. Several
 * methods take input from the UI: a quoted, comma-separated station id string, a sort property or
 * channel-number text. That input is turned into bound parameters, or checked against
 * PROPERTY_PATH, before it reaches the query text.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dto.RMLineupSummary;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.RmLineup;
import com.sysavio.tstv.rcs.model.RmLineupId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;

public class RmLineupDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RmLineupDao.class);

	/**
	 * Allows only dotted identifier paths. For example "lineup.station.stationName" matches, while
	 * "name desc" or "a..b" fail, and then the paginated query falls back to its default ordering.
	 */
	private static final Pattern PROPERTY_PATH = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");

	/**
	 * Turns a string such as "'S1', 'S2'" into [S1, S2]. Each token is trimmed and then has its
	 * surrounding single quotes stripped. Adjacent commas give no empty tokens, and null input
	 * gives an empty list, never null.
	 */
	private static List<String> splitStationIds(String stationIdComaSeparated) {
		List<String> stationIds = new ArrayList<String>();
		if (stationIdComaSeparated != null) {
			for (String token : StringUtils.split(stationIdComaSeparated, ',')) {
				stationIds.add(StringUtils.strip(token.trim(), "'"));
			}
		}
		return stationIds;
	}

	/**
	 * Each of the session wrappers below logs any RuntimeException and then rethrows it unchanged,
	 * so the caller's transaction handling still sees the failure.
	 */
	public void persist(RmLineup transientInstance) {
		log.debug("persisting RmLineup instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void attachDirty(RmLineup instance) {
		log.debug("attaching dirty RmLineup instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Reattaches a detached instance with LockMode.NONE, so no version check or database lock is
	 * taken.
	 */
	public void attachClean(RmLineup instance) {
		log.debug("attaching clean RmLineup instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(RmLineup persistentInstance) {
		log.debug("deleting RmLineup instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public RmLineup merge(RmLineup detachedInstance) {
		log.debug("merging RmLineup instance");
		try {
			RmLineup result = (RmLineup) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Returns null, not an exception, when no row has this composite id.
	 */
	public RmLineup findById(RmLineupId id) {
		log.debug("getting RmLineup instance with id: " + id);
		try {
			RmLineup instance = (RmLineup) getSession().get(
					RmLineup.class.getName(), id);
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
	public List<RmLineup> findByExample(RmLineup instance) {
		log.debug("finding RmLineup instance by example");
		try {
			List<RmLineup> results = getSession()
					.createCriteria(RmLineup.class.getName()).add(
							Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}
	
	/**
	 * Delegates to the save method inherited from BaseDao.
	 */
	public void saveRmLineup(RmLineup rmlineup) {
		save(rmlineup);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<RmLineup> findByRmId(Long rmId)
	{
		log.debug("getting RmLineup instance by RmId: "+rmId);
		try
		{
			// rmId is a Long, so appending it gives a numeric literal. A null rmId produces
			// "rm.rmId=null", which the query parser handles, not this method.
			StringBuilder queryString = new StringBuilder("from RmLineup where rm.rmId=").append(rmId);
			Query query = getSession().createQuery(queryString.toString());
			List<RmLineup> rmLineup = query.list();
			return rmLineup;
		}
		catch (RuntimeException re) 
		{
			log.error("findByRmId failed", re);
			throw re;
		}	
	}
	
	/**
	 * Returns true when another lineup row of the same rm already uses the multicast port. Rows
	 * whose station id appears in stationIdComaSeparated are ignored, so the stations being edited
	 * don't count against themselves.
	 */
	@SuppressWarnings("unchecked")
	public boolean isRMLineupExistsForPort(Long multicastPort, Long rmId, String stationIdComaSeparated)
	{
		log.debug("getting RmLineup instance by MulticastPort: "+multicastPort);
		try
		{
			List<String> stationIds = splitStationIds(stationIdComaSeparated);
			StringBuilder queryString = new StringBuilder("from RmLineup where multicastPort=").append(multicastPort).
					append(" and rm.rmId=").append(rmId);
			// The "not in" clause and its parameter binding share the same condition. With no
			// station ids, both are skipped, and every row on the port counts.
			if (!stationIds.isEmpty()) {
				queryString.append(" and lineup.station.stationId not in (:stationIds)");
			}
			Query query = getSession().createQuery(queryString.toString());
			if (!stationIds.isEmpty()) {
				query.setParameterList("stationIds", stationIds);
			}
			List<RmLineup> tempList = query.list();
			return !(tempList.size() == 0);
		}
		catch (RuntimeException re) 
		{
			log.error("isRMLineupExistsForPort failed", re);
			throw re;
		}	
	}

	
	/**
	 * paginationInfo must be non-null. It supplies the sort, the start index and the page size.
	 * Only the sort criterion is checked against PROPERTY_PATH before it is spliced into the HQL
	 * text.
	 */
	@SuppressWarnings("unchecked")
	public List<RmLineup> findByRmId(Long rmId, PaginationInfo paginationInfo)
	{

		StringBuilder queryBuilder = new StringBuilder("from RmLineup where rm.rmId=").append(rmId);
		if(paginationInfo.getSortCriterion() != null &&
				!paginationInfo.getSortCriterion().isEmpty() &&
				PROPERTY_PATH.matcher(paginationInfo.getSortCriterion()).matches())
		{
			queryBuilder.append(" order by ").append(paginationInfo.getSortCriterion())
			.append(" ").append(getSortDirectionString(paginationInfo.getSortDirection()));
		}
		else
		{
			// The default ordering is by call sign, made case-insensitive with upper().
			queryBuilder.append(" order by upper(lineup.station.stationName.callSign) ");
		}

		Query query = getSession().createQuery(queryBuilder.toString());
		query.setFirstResult(paginationInfo.getResultStartingIndex());
		query.setMaxResults(paginationInfo.getResultsPerPage());

		List<RmLineup> rmLineupList = query.list();
		
		return rmLineupList;


	}
	
	public int getRmLineupCountByRmId(Long rmId)
	{
		StringBuilder queryBuilder = new StringBuilder("select count(*) from RmLineup where rm.rmId=").append(rmId);
		Query query = getSession().createQuery(queryBuilder.toString());
		// A count(*) query always returns exactly one row, so next() is always valid. The Long
		// result is narrowed to int.
		int count = ((Long)query.iterate().next()).intValue();

		return count;
	}
	
	
	public int getRmLineupCount()
	{
		// Counts lineup rows across all rms, but only those whose rm has isDeleted set to false.
		Query query = getSession().createQuery("select count(*) from RmLineup rml , Rm rm where rml.rm = rm and rm.isDeleted = false ");
		int count = ((Long)query.iterate().next()).intValue();
		return count;
	}
	
	/**
	 * Only selects rows; nothing is deleted here. It returns the RecordableRightsMap rows of one
	 * rm whose schedule belongs to the given station, found by joining on the schedule id.
	 */
	@SuppressWarnings("unchecked")
	public List<RecordableRightsMap> findRecordablesForDeletedChannel(long rmId,String stationId)
	{
		log.debug("Delete recordables of deleted station from rmlineup");
		Query tobeDeletedRecordablesQuery;
		StringBuilder getRecordablesQueryString = new StringBuilder();
		List<RecordableRightsMap> tobeDeletedRecordablesList = new ArrayList<RecordableRightsMap>();
		try
		{
			getRecordablesQueryString.append("select recordableRightsMap from RecordableRightsMap recordableRightsMap, Schedule schedule ");
			getRecordablesQueryString.append("where recordableRightsMap.schedule.scheduleId = schedule.scheduleId ");
			getRecordablesQueryString.append("and recordableRightsMap.rm.rmId = :rmId ");
			getRecordablesQueryString.append("and schedule.station.stationId = :stationId ");
			tobeDeletedRecordablesQuery = getSession().createQuery(getRecordablesQueryString.toString());
			tobeDeletedRecordablesQuery.setParameter("stationId",stationId);
			tobeDeletedRecordablesQuery.setParameter("rmId",rmId);
			tobeDeletedRecordablesList = tobeDeletedRecordablesQuery.list();
		}
		catch (RuntimeException re) 
		{
			log.error("findRecordablesForDeletedChannel failed", re);
			throw re;
		}
		return tobeDeletedRecordablesList;
		
	}
	
	@SuppressWarnings("unchecked")
	public RmLineup getRmLineup(Long rmId,String stationId,String headendId)
	{
		log.debug("checking if Channel exists in RM: "+rmId);
		Query query = null;
		StringBuilder queryBuilder = null;
		try
		{
			// Positional parameters 0, 1 and 2 are bound to the three parts of the composite id,
			// in this order. The method returns the first match, or null when there is none.
			queryBuilder = new StringBuilder("from RmLineup where id.rmId=? and id.stationId=? and id.headendId=?");

			query = getSession().createQuery(queryBuilder.toString());
			
			query.setLong(0, rmId);
			query.setString(1, stationId);
			query.setString(2, headendId);
			
			List<RmLineup> rmLineupList = query.list();
			
			if (rmLineupList == null || rmLineupList.size() == 0) {
				return null;
			}
			else {
				return rmLineupList.get(0);
			}
		}
		catch (RuntimeException re) 
		{
			log.error("findByRmId failed", re);
			throw re;
		}
	}
	
	/**
	 * Returns the channel numbers already used in this rm and headend that clash with the
	 * submitted summaries. It returns null rather than an empty list when there is no clash. A
	 * channel number that is not numeric throws NumberFormatException from Long.valueOf, which is
	 * logged and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public List<Long> validateForChannelNumberDuplicate(Long rmId, String headendId, List<RMLineupSummary> rmlineupSummary, boolean saveChannels) {
		log.debug("Validating for channel number duplicates");
		Query query = null;
		StringBuilder queryBuilder = null;
		
		try
		{
			
			List<Object> stationIds = new ArrayList<Object>();
			List<Long> channelNumbers = new ArrayList<Long>();
			boolean channelNumberExists = false;
			
			// Every summary adds its station id. Only summaries with a non-blank channel number
			// add a number. For example, S1 with "5" and S2 with " " give stationIds [S1, S2] and
			// channelNumbers [5].
			for(Iterator<RMLineupSummary> iter  =rmlineupSummary.iterator();iter.hasNext();)
			{
				RMLineupSummary summary = iter.next();
				stationIds.add(summary.getStationId());
				
				if(StringUtils.isNotBlank(summary.getChannelNumber())) {
					channelNumberExists = true;
					String tempChNumber = summary.getChannelNumber().trim();
					channelNumbers.add(Long.valueOf(tempChNumber));
				}
			}
			
			// If saveChannels is false and no channel number was given, no query runs and the
			// method returns null.
			if (saveChannels || channelNumberExists) {
				queryBuilder = new StringBuilder("select distinct channelNumber from RmLineup where id.rmId=:rmId and id.headendId=:headendId ");
				
				// When saving, the submitted stations are excluded, so only numbers held by other
				// stations count. Continuing the example, channel 5 on a third station S3 would be
				// returned as [5].
				if (saveChannels) {
					queryBuilder.append(" and id.stationId not in (:stationIds) ");
				}
				
				// Without this filter, a save with no channel numbers returns every distinct
				// channel number of the other stations.
				if (channelNumberExists) {
					queryBuilder.append(" and channelNumber in (:channelNumbers) ");
				}
				
				query = getSession().createQuery(queryBuilder.toString());
				
				query.setLong("rmId", rmId);
				query.setString("headendId", headendId);
				
				if (saveChannels) {
					query.setParameterList("stationIds", stationIds);
				}
				
				if (channelNumberExists) {
					query.setParameterList("channelNumbers", channelNumbers);
				}
				
				List<Long> duplicateChannelNumberList = query.list();
				
				if (duplicateChannelNumberList == null || duplicateChannelNumberList.size() == 0) {
					return null;
				}
				else {
					return duplicateChannelNumberList;
				}
			}
			return null;
		}
		catch (RuntimeException re) 
		{
			log.error("Validating for channel number duplicates failed", re);
			throw re;
		}
	}	
}
