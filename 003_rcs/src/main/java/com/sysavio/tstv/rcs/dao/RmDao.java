/*
 * RmDao reads and writes Rm entities through the Hibernate session that BaseDao's getSession()
 * supplies. The lifecycle methods wrap single session calls with debug logging, and they log a
 * failure before rethrowing it. Most queries are HQL strings that drop rows flagged isDeleted, and
 * the "primary" queries also drop rows that have a parentRm (the mirrors). Summary queries build
 * RmSummary or RmOptionItemVO objects directly from each row. Two methods switch to plain JDBC
 * through Session.doWork so they can run MINUS set-difference SQL, with station ids bound to
 * placeholders made by getPlaceholders.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.dto.RmSummary;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.form.RmOptionItemVO;
import com.sysavio.tstv.rcs.model.Headend;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;
import org.hibernate.jdbc.Work;

/**
 * Data access object (DAO) for domain model class Rm.
 */
public class RmDao extends BaseDao {

	/**
	 * A single static logger is shared by every method; failures are logged here before the
	 * exception goes back to the caller unchanged.
	 */
	private static final Log log = LogFactory.getLog(RmDao.class);

	/**
	 * Makes a transient instance persistent in the current session; the INSERT itself may not run
	 * until the session flushes or commits.
	 */
	public void persist(Rm transientInstance) {
		log.debug("persisting Rm instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts the instance if Hibernate considers it unsaved, and otherwise schedules
	 * an update of its state.
	 */
	public void attachDirty(Rm instance) {
		log.debug("attaching dirty Rm instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Locking with LockMode.NONE reattaches a detached instance without a version check or any
	 * write, so changes made to it while detached are not written by this call.
	 */
	public void attachClean(Rm instance) {
		log.debug("attaching clean Rm instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(Rm rm) {
		log.debug("deleting Rm instance");
		try {
			Session session =getSession();
			session.delete(rm);
			// The flush makes the DELETE run now, so a constraint violation surfaces inside this
			// try block rather than at commit.
			session.flush();
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public Rm merge(Rm detachedInstance) {
		log.debug("merging Rm instance");
		try {
			// merge copies the detached state onto a persistent instance and returns that
			// instance; the argument stays detached, so callers should keep working with the
			// return value.
			Rm result = (Rm) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public Rm findById(Long id) {
		log.debug("getting Rm instance with id: " + id);
		try {
			// get returns null instead of throwing when no row matches; there is no isDeleted
			// filter, so soft-deleted Rms are returned too.
			Rm instance = (Rm) getSession().get(Rm.class.getName(), id);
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

	public List<Rm> findByExample(Rm instance) {
		log.debug("finding Rm instance by example");
		try {
			// Example.create matches on the non-null simple properties of the given instance and
			// ignores its identifier, so a blank Rm matches every row.
			List<Rm> results = getSession()
					.createCriteria(Rm.class.getName())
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
	 * Gets the Rm(s) of the headend with the given id.
	 * @param guideRegionId
	 */
	@SuppressWarnings("unchecked")
	public List<Rm> getRmByGuideRegion(String guideRegionId) {
		log.debug("finding Rm instance by guide region");
		try {
			// The parameter is compared against the headend association itself, so it must be
			// bound to a Headend entity and not to an id.
			final String rmByHeadendQueryString = "from Rm where headend = :headend";
			// The guide region id is used as a headend id and looked up through the HeadendDao
			// from the factory; the Rm query below has no isDeleted filter.
			Headend headend = RCSDaoFactory.getDaoFactory().getHeadendDao().findById(guideRegionId);
			Query rmByHeadendQuery = getSession().createQuery(rmByHeadendQueryString);
			rmByHeadendQuery.setParameter("headend", headend);
			return (List<Rm>)rmByHeadendQuery.list();
		} catch (RuntimeException re) {
			log.error("find by guide region failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	public List<RmSummary> getRmSummaryList() {
		try {
			StringBuilder queryBuilder =    new StringBuilder();
	    	// The constructor expression builds one RmSummary per row from id and name; distinct
	    	// removes repeated pairs.
	    	queryBuilder.append("select distinct new com.sysavio.tstv.rcs.dto.RmSummary( rm.rmId, rm.name) ");
	    	queryBuilder.append("from Rm rm  ");
	    	queryBuilder.append(
	    							"where  " );
	    	// Keeps only non-deleted primary Rms, and the exists subquery further limits them to
	    	// Rms that have at least one RmLineup row.
	    	queryBuilder.append(
	    				"(rm.isDeleted=false and rm.parentRm is null) " +
	    				"and  " +
	    				"exists (select 1 from RmLineup rmlineup where rmlineup.rm = rm) " +
	    				" order by rm.name");
	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	return query.list();
	    }
	    catch (RuntimeException rex) {
	    	log.error("getRmSummaryList failed", rex);
	    	throw rex;
	    }
	}

	@SuppressWarnings("unchecked")
	public List<RmSummary> getRmSummaryList(List<Long> rmIds) {
		// A null or empty list returns without querying, which also guarantees the loop below
		// appends at least one comma for lastIndexOf to find.
		if ((rmIds == null) || (rmIds.isEmpty())) {
			return new ArrayList<RmSummary>(0);
		}
		try {
			StringBuilder queryBuilder =    new StringBuilder();
	    	queryBuilder.append("select distinct new com.sysavio.tstv.rcs.dto.RmSummary( rm.rmId, rm.name) ");
	    	queryBuilder.append("from Rm rm  ");
	    	queryBuilder.append(
			"where  " );
	    	queryBuilder.append(
	    				"(rm.isDeleted=false and rm.parentRm is null) " +
	    				"and  " +
	    				"exists (select 1 from RmLineup rmlineup where rmlineup.rm = rm) " );
	    	queryBuilder.append(" and ");
	    	queryBuilder.append(" rm.rmId in ( ");
	    	StringBuilder rmIdsList = new StringBuilder();
	    	// Each id is wrapped in quotes and followed by a comma; for ids 3 and 7 the builder
	    	// holds "'3','7',".
	    	for (Long rmId : rmIds) {
	    		rmIdsList.append("'").append(rmId).append("',");
			}
	    	// Cutting at the last comma drops the trailing one, so the example becomes "'3','7'"
	    	// inside the in clause.
	    	queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(",")))
	    		.append(" ) ");
	    	queryBuilder.append(" order by rm.name ");
	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	return query.list();
	    }
	    catch (RuntimeException rex) {
	    	log.error("getRmSummaryList failed", rex);
	    	throw rex;
	    }
	}

	@SuppressWarnings("unchecked")
	public List<RmSummary> getRmSummaryList(String[] stationIds, List<Long> rmIds) {
		// Either list being null or empty gives an empty result without a query.
		if ((stationIds == null) || (stationIds.length == 0)) {
			return new ArrayList<RmSummary>(0);
		}
		if ((rmIds == null) || (rmIds.isEmpty())) {
			return new ArrayList<RmSummary>(0);
		}

		try {
			StringBuilder queryBuilder =    new StringBuilder();
	    	queryBuilder.append("select distinct new com.sysavio.tstv.rcs.dto.RmSummary( rm.rmId, rm.name) ");
	    	// This variant joins Rm to RmLineup directly instead of using exists, so an Rm with
	    	// several matching lineup rows appears several times until distinct collapses them.
	    	queryBuilder.append("from Rm rm, RmLineup rmlineup   ");
	    	queryBuilder.append(" where rm.rmId = rmlineup.rm.rmId " +
			" and (rm.isDeleted=false and rm.parentRm is null) ");
	    	if ((stationIds != null) && (stationIds.length > 0)) {
	    		queryBuilder.append(" and   rmlineup.lineup.station.stationId  in ( ");

		    	StringBuilder stationIdsBuilder = new StringBuilder();
		    	for (String stationId : stationIds) {
		    		// escapeSql doubles any single quote before the id is quoted, so a station id
		    		// A'B becomes 'A''B' in the text.
		    		stationIdsBuilder.append("'").append(StringEscapeUtils.escapeSql(stationId)).append("',");
				}
		    	queryBuilder.append(stationIdsBuilder.substring(0, stationIdsBuilder.lastIndexOf(",")))
		    		.append(" ) ");

	    	}

	    	queryBuilder.append(" and ");
	    	queryBuilder.append(" rm.rmId in ( ");
	    	StringBuilder rmIdsList = new StringBuilder();
	    	for (Long rmId : rmIds) {
	    		rmIdsList.append("'").append(rmId).append("',");
			}
	    	queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(",")))
	    		.append(" ) ");
	    	queryBuilder.append(" order by rm.name ");

	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	return query.list();
	    }
	    catch (RuntimeException rex) {
	    	log.error("getRmSummaryList failed", rex);
	    	throw rex;
	    }
	}

	/**
	 * Gets the all rms.
	 */
	@SuppressWarnings("unchecked")
	public List<Rm> getAllRm() {
    	log.debug("getting all Rm's");
        try {

	    	StringBuilder queryBuilder =	new StringBuilder();
	    	// Returns every non-deleted Rm, mirrors included, ordered by name.
	    	queryBuilder.append("from Rm rm where rm.isDeleted=false   ORDER BY rm.name");
	    	Query queryObject = getSession().createQuery(queryBuilder.toString());
	    	List<Rm> results = queryObject.list();
            log.debug("getAllRm successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            log.error("getAllRm failed", re);
            throw re;
        }

    }

    /**
	 * Gets all parent Rm's
	 */
	@SuppressWarnings("unchecked")
	public List<Rm> getAllParentRm() {
    	log.debug("getting all Parent Rm's");
        try {

	    	StringBuilder queryBuilder =	new StringBuilder();
	    	// Same as getAllRm but limited to primaries, meaning rows with no parentRm.
	    	queryBuilder.append("from Rm rm where rm.isDeleted=false and rm.parentRm is null  ORDER BY rm.name");
	    	Query queryObject = getSession().createQuery(queryBuilder.toString());

	    	List<Rm> results = queryObject.list();

            log.debug("getAllParentRm successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            log.error("getAllParentRm failed", re);
            throw re;
        }

    }

    /**
	 * Gets the stations that are not in rm lineup.
	 * @param stationIdsList
	 * @param RmIdsList RmIdsList
	 */
	@SuppressWarnings("unchecked")
	public List<StationSummary> getStationsNotInRmLineup(List<String> stationIdsList, List<Long> RmIdsList) {
		// Rm ids are required here, while the station list may be null or empty.
		if ((RmIdsList == null) || (RmIdsList.isEmpty())) {
			return new ArrayList<StationSummary>(0);
		}

		String rmIdsCommaSeparated = null;
		// Rm ids are written into the SQL text as a comma-separated string, but station ids are
		// bound as parameters.
		rmIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(RmIdsList.toArray(new Object[0]));

		String channelIdsCommaSeparated = null;
		if ((stationIdsList != null) && (!stationIdsList.isEmpty())) {
			// One placeholder per station id, for example three ids give "?,?,?".
			channelIdsCommaSeparated = getPlaceholders(stationIdsList.size());
		}
		// The bound values must match the placeholders one for one, so the station list is used
		// only when placeholders were built.
		final List<String> stationIdParams = (channelIdsCommaSeparated != null) ? stationIdsList : new ArrayList<String>(0);

		StringBuilder queryBuilder = new StringBuilder();
		// The first select lists the requested stations; MINUS removes those found in the lineup
		// of any given Rm, leaving requested stations that none of those Rms carries.
		queryBuilder.append(" select station_id, call_sign from station where station_id in ( ");
		queryBuilder.append(channelIdsCommaSeparated)
			.append(" ) ");
		queryBuilder.append(" minus ");
		queryBuilder.append(" select st.station_id, st.call_sign from station st join ")
			.append(" (select station_id from rm_lineup rl where rl.rm_id in ( ")
			.append(rmIdsCommaSeparated)
			.append(" ) ) rm_lineup_st on (st.station_id = rm_lineup_st.station_id) ");

		// Filled inside the callback below; it is final so the anonymous Work class can capture
		// it.
		final List<StationSummary> results = new ArrayList<StationSummary>(5);

		final String strQuery = queryBuilder.toString();
		log.debug("Query -->" + strQuery);
		// doWork runs the callback on the session's own JDBC connection, so the query shares the
		// session's transaction; only the statement and result set are closed here.
		getSession().doWork( new Work() {
			public void execute(Connection connection) throws SQLException {
				 try {
				PreparedStatement pstmt = null;
		        ResultSet rs = null;
		        try {
		            pstmt = connection.prepareStatement(strQuery);
		            for (int i = 0; i < stationIdParams.size(); i++) {
		            	// JDBC parameter indexes start at 1, hence i + 1, and the list order
		            	// matches the placeholder order.
		            	pstmt.setString(i + 1, stationIdParams.get(i));
		            }
		            rs = pstmt.executeQuery();
		            while (rs.next()) {
		            	StationSummary ss = new StationSummary(rs.getString("station_id"), rs.getString("call_sign"));
		            	results.add(ss);
		            }
		        }
		        finally {
		        	// Closing in finally releases the statement and result set even when execution
		        	// or row reading throws.
		        	DBUtils.close(rs, pstmt);
		        }
			}
			catch(SQLException sqlEx) {
				 // The SQLException is logged and rethrown to doWork rather than swallowed.
				 log.fatal("Error in getStationsNotInRmLineup ", sqlEx);
				 throw sqlEx;
			}
	         }
	    });

		return results;
	}


	/**
	 * Gets the rms that have none of the given stations in their lineup.
	 * @param stationIdsList
	 * @param RmIdsList RmIdsList
	 */
	@SuppressWarnings("unchecked")
	public List<RmSummary> getRmsNotCoveredByStations(List<Long> RmIdsList, List<String> stationIdsList) {
		// Both lists are required; if either is null or empty the result is empty and no SQL runs.
		if ((RmIdsList == null) || (RmIdsList.isEmpty())) {
			return new ArrayList<RmSummary>(0);
		}

		String rmIdsCommaSeparated = null;
		rmIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(RmIdsList.toArray(new Object[0]));

		String channelIdsCommaSeparated = null;
		if ((stationIdsList == null) || (stationIdsList.isEmpty())) {
			return new ArrayList<RmSummary>(0);
		}

		// One placeholder per station id, bound in order inside the callback.
		channelIdsCommaSeparated = getPlaceholders(stationIdsList.size());
		final List<String> stationIdParams = stationIdsList;

		StringBuilder queryBuilder = new StringBuilder();
		// The inner query takes the given Rm ids that exist in rm, MINUS the ids whose lineup
		// holds any given station. For Rms 1, 2 and 3 where only Rm 2 carries station S, the
		// result is Rms 1 and 3. The outer select then adds the names, with no isDeleted filter.
		queryBuilder.append(" select rm_id, name from rm where rm_id in ( select rm_id from rm where rm_id in ( ");
		queryBuilder.append(rmIdsCommaSeparated)
			.append(" ) ");
		queryBuilder.append(" minus ");
		queryBuilder.append(" select  rm_id from rm_lineup rl where rl.station_id in ( ")
			.append(channelIdsCommaSeparated)
			.append(" ) ) ");

		final List<RmSummary> results = new ArrayList<RmSummary>(2);

		final String strQuery = queryBuilder.toString();
		log.debug("Query -->" + strQuery);
		getSession().doWork( new Work() {
			public void execute(Connection connection) throws SQLException {
				 try {
				PreparedStatement pstmt = null;
		        ResultSet rs = null;
		        try {
		            pstmt = connection.prepareStatement(strQuery);
		            for (int i = 0; i < stationIdParams.size(); i++) {
		            	pstmt.setString(i + 1, stationIdParams.get(i));
		            }
		            rs = pstmt.executeQuery();
		            while (rs.next()) {
		            	// rm_id is read with getLong to build the Long id that RmSummary takes
		            	// here.
		            	RmSummary ss = new RmSummary(rs.getLong("rm_id"), rs.getString("name"));
		            	results.add(ss);
		            }
		        }
		        finally {
		        	DBUtils.close(rs, pstmt);
		        }
			}
			catch(SQLException sqlEx) {
				 log.fatal("Error in getRmsNotCoveredByStations ", sqlEx);
				 throw sqlEx;
			}
	         }
	    });

		return results;
	}

	/**
	 * Gets the list of Rm(s) mapped to the given user as Option Tag items.
	 */
	@SuppressWarnings("unchecked")
	public List<RmOptionItemVO> getRmOptionItemsList(Long userId) {
	    try {
	    	StringBuilder queryBuilder =	new StringBuilder();
	    	// Joins Rm to UserRmMap through the map's composite id and keeps non-deleted Rms
	    	// mapped to the user, ordered by name.
	    	queryBuilder.append("select new com.sysavio.tstv.rcs.form.RmOptionItemVO(rm.rmId, rm.name) from Rm rm, UserRmMap urm " +
	    			"where urm.id.rmId = rm.rmId and rm.isDeleted=false and urm.id.userId = :userId order by rm.name");
	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	// setLong takes a primitive, so a null userId throws a NullPointerException while
	    	// unboxing, before any query runs.
	    	query.setLong("userId", userId);
	    	return query.list();
	    }
	    catch (RuntimeException re) {
	    	log.error("getRmOptionItemsList failed", re);
	    	throw re;
	    }
	}

	/**
	 * Gets the list of mirror Rm(s) of the given primary Rm as Option Tag items.
	 */
	@SuppressWarnings("unchecked")
	public List<RmOptionItemVO> getMirrorRmOptionItemVOsList(Long primaryRmId) {
	    try {
	    	StringBuilder queryBuilder =	new StringBuilder();
	    	// Lists the mirrors whose parentRm is the given primary; unlike getAllMirrorRms it has
	    	// no isDeleted filter.
	    	queryBuilder.append("select new com.sysavio.tstv.rcs.form.RmOptionItemVO(rm.rmId, rm.name) " +
	    			"from Rm rm where (rm.parentRm is not null and rm.parentRm.rmId = :primaryRmId) order by rm.name");
	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	query.setLong("primaryRmId", primaryRmId);
	    	return query.list();
	    }
	    catch (RuntimeException re) {
	    	log.error("getMirrorRmOptionItemVOsList failed", re);
	    	throw re;
	    }
	}

	/**
	 * Gets the non-deleted mirror Rm(s) of the given primary Rm.
	 */
	@SuppressWarnings("unchecked")
	public List<Rm> getAllMirrorRms(Long primaryRmId) {
	    try {
	    	StringBuilder queryBuilder =	new StringBuilder();
	    	// Returns whole Rm entities for the non-deleted mirrors of the primary, ordered by
	    	// name.
	    	queryBuilder.append("from Rm rm where (rm.parentRm is not null and rm.isDeleted=false and rm.parentRm.rmId = :primaryRmId) order by rm.name");
	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	query.setLong("primaryRmId", primaryRmId);
	    	return query.list();
	    }
	    catch (RuntimeException re) {
	    	log.error("getMirrorRmOptionItemVOsList failed", re);
	    	throw re;
	    }
	}

	/**
	 * Gets the list of Active Primary Rm(s) as Summary..
	 */
	@SuppressWarnings("unchecked")
	public List<RmSummary> getActiveRmSummaryList() {
		try {
			StringBuilder queryBuilder =    new StringBuilder();
	    	// Unlike getRmSummaryList() this does not require a lineup row and has no distinct, so
	    	// primaries without lineups are included.
	    	queryBuilder.append("select new com.sysavio.tstv.rcs.dto.RmSummary(rm.rmId, rm.name) ");
	    	queryBuilder.append("from Rm rm  where (rm.isDeleted=false and rm.parentRm is null) order by rm.name");
	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	return query.list();
	    }
	    catch (RuntimeException re) {
	    	log.error("getActiveRmSummaryList failed", re);
	    	throw re;
	    }
	}

	/**
     * Gets the RM(s) with the given ids.
     * @param rmIds
     */
    @SuppressWarnings("unchecked")
	public List<Rm> getRmsListByIds(Long[] rmIds) {
    	try {
    		// Null or empty input returns null rather than an empty list, so callers must check
    		// for null.
    		if (rmIds == null || rmIds.length == 0) {
    			return null;
    		}
    		log.debug("getRmsList started");
    		// Matches by rmId with no isDeleted filter and no ordering.
    		return getSession().createCriteria(Rm.class).add(Restrictions.in("rmId", rmIds)).list();
    	}
    	catch (RuntimeException rex) {
    		log.error("getRmsList failed", rex);
    		throw rex;
    	}
    }

    @SuppressWarnings("unchecked")
	public List<Rm> getRmListForStatusRequest() {
	    try {
	    	StringBuilder queryBuilder =	new StringBuilder();
	    	// Selects non-deleted Rms whose operational or requested state is anything other than
	    	// 0.
	    	queryBuilder.append("from Rm where isDeleted=false and (operationalState <> 0 or requestedState <> 0)");
	    	Query query = getSession().createQuery(queryBuilder.toString());
	    	return query.list();
	    }
	    catch (RuntimeException re) {
	    	log.error("getRmOptionItemsList failed", re);
	    	throw re;
	    }
	}

    /**
     * Saves the RM object.
     * @param rm
     */
    public void saveRm(Rm rm){
    	try {
    		log.debug("Saving RM");
    		// The headend is looked up again by the id the Rm carries, so the saved Rm refers to
    		// the session-loaded Headend; a missing headend on the Rm, or no match for its id,
    		// ends in a NullPointerException.
    		Headend headend= getDaoFactory().getHeadendDao().findById(rm.getHeadend().getHeadendId());
    		log.debug("HeadendID: "+headend.getHeadendId());
    		rm.setHeadend(headend);
    		save(rm);
    		flush();
    	}
    	catch (Exception e){
    		log.error("saveRm failed", e);
    		throw e;
    	}
    }

    public void saveMirrorRm(Rm rm){
        try {
            log.debug("Saving Mirror RM");
            // A mirror takes its parent's headend, not one of its own, so the Rm must have a
            // parentRm that has a headend.
            Headend headend= getDaoFactory().getHeadendDao().findById(rm.getParentRm().getHeadend().getHeadendId());
            log.debug("HeadendID: "+headend.getHeadendId());
            rm.setHeadend(headend);
            save(rm);
            flush();
        }  catch (RuntimeException e) {
            log.error("saveMirrorRm failed", e);
            throw e;
        }
}


    /**
     * Gets the RM count.
     * @return the RM count
     */
    @SuppressWarnings("unchecked")
	public int getRmCount() {
        // The count query yields one Long row, read with iterate().next() and narrowed to int.
        int count = ((Long)getSession().createQuery("select count(*) from Rm rm where rm.isDeleted = false ").iterate().next()).intValue();
        return count;

    }

    /**
     * Gets the primary RM count.
     * @return the primary RM count
     */
    @SuppressWarnings("unchecked")
	public int getPrimaryRmCount() {
        // Counts only non-deleted primaries, those with no parentRm.
        int count = ((Long)getSession().createQuery("select count(*) from Rm rm where rm.isDeleted = false and rm.parentRm is null").iterate().next()).intValue();
        return count;

    }

    /**
     * This function get the instance of rm by given rm name
     * @param name
     */
    public Rm findByName(String name) {
        log.debug("getting Rm instance with name: " + name);
        try {
        	Criteria criteria = getSession().createCriteria(Rm.class);
        	criteria.add(Restrictions.eq("name", name));
    		criteria.add(Restrictions.eq("isDeleted", false));
            // uniqueResult returns null when nothing matches and throws if more than one
            // non-deleted Rm has this exact name.
            Rm instance = (Rm) criteria.uniqueResult();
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
     * Checks whether another non-deleted rm with the given name already exists.
     * @param rmId, name
     */
    public boolean isRmExists(long rmId, String name) {
		try {
			String queryString="";
			// With a positive rmId the Rm's own row is left out, so an update that keeps its name
			// is not a clash; upper on both sides makes the match ignore case.
			if(rmId>0)
			queryString = new StringBuilder("select count(rmId) from Rm where upper(name)='").append(StringEscapeUtils.escapeSql(name.toUpperCase().trim())).append("'").append(" and rmId !=").append(rmId).append(" and isDeleted=false ").toString();
			else
			queryString = new StringBuilder("select count(rmId) from Rm where upper(name)='").append(StringEscapeUtils.escapeSql(name.toUpperCase())).append("'").append(" and isDeleted=false ").toString();
			// The single count row decides the answer: any count above zero means a clash exists.
			long count= (Long)this.getSession().createQuery(queryString).iterate().next();
			if (count <= 0)
				return false;
			else
				return true;
		} catch (RuntimeException re) {
			log.error("failed to get isRmExists--", re);
			throw re;
		}
	}

    /**
     * Checks whether another non-deleted rm with the given IP address and port number already exists.
     * @param rmId, rmIP, rmPort
     */
    public boolean isIPPortExists(Long rmId, String rmIP, Long rmPort) {
        try {
            String queryString="";
            // rmId is a Long and is unboxed for the comparison, so null throws; a positive id
            // leaves that Rm's own row out of the count.
            if(rmId>0)
            queryString = new StringBuilder("select count(rmId) from Rm where ipAddress='").append(StringEscapeUtils.escapeSql(rmIP)).append("'").append(" and port=").append(rmPort).append(" and rmId !=").append(rmId).append(" and isDeleted=false ").toString();
            else
            queryString = new StringBuilder("select count(rmId) from Rm where ipAddress='").append(StringEscapeUtils.escapeSql(rmIP)).append("'").append(" and port=").append(rmPort).append(" and isDeleted=false ").toString();
            log.debug("queryString: " + queryString.toString());
            long count= (Long)this.getSession().createQuery(queryString).iterate().next();
            log.debug("count: " + count);
            if (count <= 0)
                return false;
            else
                return true;
        } catch (RuntimeException re) {
            log.error("failed to get isIPPortExists--", re);
            throw re;
        }
    }

    /**
	 * Gets the RM instance by pool id.
	 * @param poolId
	 */
	public Rm getRmByPoolId(Long poolId) {
		try {
			StringBuilder queryBuilder = new StringBuilder();
			// The pool id is appended to the HQL as text, so a null poolId throws a
			// NullPointerException at toString.
			queryBuilder.append("select rm from Rm rm, RtcPool pool where rm.isDeleted=false and pool.rm = rm and pool.poolId = ");
			queryBuilder.append(poolId.toString());
			Query query = this.getSession().createQuery(queryBuilder.toString());
			List<Rm> rmList = query.list();
			// Returns the first matching Rm; a deleted Rm or an unknown pool gives null.
			if(rmList!=null && rmList.size()>0)
				return rmList.get(0);
			else
				return null;
		}
		catch (RuntimeException re) {
			log.error("getRmOptionItemsList failed", re);
			throw re;
		}
	}

	/**
	 * Builds count question marks separated by commas, for example 2 gives "?,?"; a count of zero
	 * gives an empty string.
	 */
	private static String getPlaceholders(int count) {
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
		}
		return placeholders.toString();
	}
}
