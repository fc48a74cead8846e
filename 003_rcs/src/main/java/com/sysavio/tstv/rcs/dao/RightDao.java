/*
 * Data access for Right records and the tables linked to them, mixing Hibernate HQL through the
 * inherited getSession() with raw JDBC run inside Session.doWork callbacks. Rights are soft
 * deleted: delete() writes state 2, and most lookups and counts then skip state 2 or keep only
 * state 1. Paged list methods take the offset and page size from PaginationInfo, and their
 * matching count methods rebuild the same filters without paging. A sort property is used only
 * when isPropertyPath accepts it. Several methods tie rights to schedules through
 * recordable_rights_map, where row_number ordered by create date picks the oldest active right for
 * each schedule and rm.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dto.ContractSummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.query.QueryBuilder;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.StatelessSession;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

/**
 * Each query runs in whatever session getSession() supplies; no method here begins, commits or
 * rolls back a transaction.
 */
public class RightDao extends BaseDao {
	private static final Log log = LogFactory.getLog(RightDao.class);
	
	/**
	 * Collects each stateless session opened through newSession(), so the dao keeps a reference to
	 * every one it hands out.
	 */
	private List<StatelessSession> sessions = new ArrayList<StatelessSession>();
	
	/**
	 * Accepts only dot-separated Java-style identifiers, so a sort criterion can be spliced into
	 * an order by clause as a property path. For example "name" and "contract.title" match, while
	 * "name desc", "1st" or null are rejected, and the query then stays unsorted.
	 */
	private static boolean isPropertyPath(String criterion) {
		return criterion != null
				&& criterion.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
	}
	
	/**
	 * Opens a StatelessSession separate from getSession(), records it in sessions and returns it
	 * to the caller.
	 */
	public StatelessSession newSession() {
		StatelessSession result = HibernateSessionFactory.openStatelessSession();
		sessions.add(result);
		return result;
	}
	

	/**
	 * Makes the transient Right persistent in the current session; Hibernate may defer the insert
	 * until flush. Failures are logged and rethrown unchanged.
	 */
	public void persist(Right transientInstance) {
		log.debug("persisting Right instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts the instance when Hibernate considers it unsaved and otherwise
	 * schedules an update, so a detached, modified Right can be passed here.
	 */
	public void attachDirty(Right instance) {
		log.debug("attaching dirty Right instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Reassociates an unmodified detached Right with the session using LockMode.NONE, which takes
	 * no database lock and does no version check.
	 */
	public void attachClean(Right instance) {
		log.debug("attaching clean Right instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Soft delete: only the rightId of the argument is read, and the row is kept with state set to
	 * 2, the value most other queries here exclude. The HQL bulk update bypasses the session
	 * cache, so an instance already loaded in this session still shows its old state.
	 */
	public void delete(Right persistentInstance) {
		log.debug("deleting Right instance");
		try {
			String query = "update Right set state=:newState where rightId= :oldRightId";
			getSession().createQuery(query).setInteger("newState",
					2)
					.setLong("oldRightId", persistentInstance.getRightId())
					.executeUpdate();
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Returns the session-managed copy; the argument itself stays detached, so callers must
	 * continue with the returned object.
	 */
	public Right merge(Right detachedInstance) {
		log.debug("merging Right instance");
		try {
			Right result = (Right) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Session.get yields null when no Right has this id, rather than throwing.
	 */
	public Right findById(Long id) {
		log.debug("getting Right instance with id: " + id);
		try {
			Right instance = (Right) getSession().get(
					Right.class.getName(), id);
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
	 * Name-uniqueness check that ignores rights in state 2. With rightId > 0 the right itself is
	 * excluded, so editing right 12 and keeping its name still returns false; with 0 or less, any
	 * non-deleted right of that name counts. The name is passed through escapeSql, which doubles
	 * single quotes, before it goes inside the quoted literal.
	 */
	public boolean isRightExists(final long rightId, final String name) {
		try {
			String queryString = "";
			if(rightId > 0){
				queryString = new StringBuilder("select count(rightId) from Right where name='")
					.append(StringEscapeUtils.escapeSql(name)).append("' and state !=").append(2)
					.append(" and rightId !=").append(rightId).toString();
			}else{
				queryString = new StringBuilder("select count(rightId) from Right where name='")
				.append(StringEscapeUtils.escapeSql(name)).append("' and state !=").append(2).toString();
			}
			// The count query yields exactly one row, so iterate().next() reads the aggregate
			// directly.
			long count = (Long) getSession().createQuery(queryString).iterate().next();
			if (count > 0)
				return true; // return false if the count is zero.
			else
				return false;
		} catch (RuntimeException re) {
			log.error("failed to get isRightExists--", re);
			throw re;
		}
	}
	
	
	/**
	 * Checks whether any right not in state 2 is linked both to the given station and to the given
	 * rm through the two map tables.
	 */
	public boolean isRightExists(final String stationId, final long rmId) {
		// An anonymous Work class cannot assign a captured local, so the result is written into
		// this final builder as "true" or "false" and parsed after doWork returns; an empty
		// builder parses as false.
		final StringBuilder statusBuilder = new StringBuilder();
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try{
						pstmt = connection.prepareStatement(
								"select count(1) " 
								+ "from RIGHT_ R, RIGHT_STATION_MAP RSMAP, RIGHT_RM_MAP RRMAP "
								+ "WHERE R.RIGHT_ID = RSMAP.RIGHT_ID AND R.RIGHT_ID = RRMAP.RIGHT_ID AND "
								+ " RSMAP.STATION_ID=? AND RRMAP.RM_ID=? "
								+ " AND R.STATE !=2");
						 pstmt.setString(1, stationId); 
						 pstmt.setLong(2, rmId); 
						
						rs = pstmt.executeQuery();
						
						if (rs.next()) {
							if (rs.getInt(1) > 0) {
								statusBuilder.append("true");
							}else {
								statusBuilder.append("false");
							}
						 }
					}finally{
						// Runs in finally so the result set and statement are released on success
						// and on failure.
						DBUtils.close(rs, pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error while executing isRightExists", sqlEx);
					// Rethrowing lets doWork surface the failure to the caller instead of a false
					// result.
					throw sqlEx;
				}
			}
		});
		return Boolean.valueOf(statusBuilder.toString());
	}
	
	public boolean isRightAllowedToUpdate(final long rightId) {
		final StringBuilder booleanBuilder = new StringBuilder();
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				int count = 0;
					if (count > 0) {
						booleanBuilder.append("false");
					}else {
						booleanBuilder.append("true");
					}
				}
		});
		return Boolean.parseBoolean(booleanBuilder.toString());
	}
	
	public boolean removeRmsFromRight(String rmIdsCommaSeparated, final long rightId) {
		log.debug("removeRmsFromRight() started");
		final StringBuilder booleanBuilder = new StringBuilder();
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				
			}
		});
		log.debug("removeRmsFromRight() ended");
		return Boolean.parseBoolean(booleanBuilder.toString());
	}

	/**
	 * Builds a Criteria query from Example.create, which matches on the instance's non-null
	 * property values and ignores its identifier.
	 */
	public List<Right> findByExample(Right instance) {
		log.debug("finding Right instance by example");
		try {
			List<Right> results = (List<Right>) getSession()
					.createCriteria(Right.class.getName()).add(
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
	 * Lists one page of a contract's rights, in any state. The contract id is a long and is
	 * appended directly; the sort criterion goes in only after isPropertyPath accepts it, followed
	 * by the direction string from the inherited getSortDirectionString.
	 */
	public List<Right> getRightsByContract(long contractId, PaginationInfo paginationInfo) {
		log.debug("finding getRightsByContract");
		try 
		{
			StringBuilder queryString = new StringBuilder("from Right where contract.contractId=")
			.append(contractId);
			if (isPropertyPath(paginationInfo.getSortCriterion())) 
				queryString.append(" order by ").append(paginationInfo.getSortCriterion()).append(" ").append(getSortDirectionString(paginationInfo.getSortDirection()));
			
			System.out.println(queryString);
			
			Query query = getSession().createQuery(queryString.toString());
			// Paging is done by Hibernate: with an offset of 20 and a page size of 10, at most ten
			// rows following the first 20 are returned.
			query.setFirstResult(paginationInfo.getResultStartingIndex());
			query.setMaxResults(paginationInfo.getResultsPerPage());
			
			List<Right> rights = query.list();
			return rights;
		} catch (RuntimeException re) {
			log.error("getRightsByContract failed", re);
			throw re;
		}
	}
	
	
	/**
	 * Total for getRightsByContract: the same contract filter and no state filter, so list and
	 * count agree; paginationInfo is not read.
	 */
	public long getRightsByContractCount(long contractId, PaginationInfo paginationInfo){
		log.debug("finding Right instance by example");
		try {
			 String queryString = new StringBuilder("select count(rightId) from Right where contract.contractId=")
					.append(contractId).toString();
			return (Long) getSession().createQuery(queryString).iterate().next();
		} catch (RuntimeException re) {
			log.error("failed to get the right for the given contract--" + contractId, re);
			throw re;
		}
	}
	
	
	public List<ContractSummary> getActiveContractSummaryListByCopyrightHolder(
			final long copyrightHolderId) {
		final List<ContractSummary> contractSummaryList = new ArrayList<ContractSummary>(5);

		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try {
					StringBuilder queryBuilder = new StringBuilder();

					queryBuilder.append("select contract_id, title, effective_date, expiry_date from contract where status = 1"
							+ " and expiry_date >= current_timestamp ");
					// This clause and the setLong below are guarded by the same test and must stay
					// in step, since the placeholder exists only when the clause was added.
					if (copyrightHolderId > 0) {
						queryBuilder.append("  and copyright_holder_id =?");
					}

					pstmt = connection.prepareStatement(queryBuilder.toString());

					if (copyrightHolderId > 0) {
						pstmt.setLong(1, copyrightHolderId);
					}

					rs = pstmt.executeQuery();
					while (rs.next()) {
						Timestamp tsmp = rs.getTimestamp("effective_date");
						Calendar effectiveDateCal = CommonUtils.getCalendarWithTimezone(tsmp);
						
						Timestamp tsmp1 = rs.getTimestamp("expiry_date");
						Calendar expiryDateCal = CommonUtils.getCalendarWithTimezone(tsmp1);
						
						ContractSummary cs = new ContractSummary(rs.getLong("contract_id"), rs.getString("title"),effectiveDateCal, expiryDateCal);
						contractSummaryList.add(cs);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error during getActiveContractSummaryListByCopyrightHolder", sqlEx);
					throw sqlEx;
				} catch (RCSException ex) {
					log.fatal("Error during getActiveContractSummaryListByCopyrightHolder", ex);
					// wrap the RCSException in an SQLException to pass it on through the Work callback
					throw new SQLException(ex);
				} finally {
					DBUtils.close(rs, pstmt);
				}
			}
		});

		// The list is filled by the callback and is complete once doWork has returned.
		return contractSummaryList;
	}
	
	
	public List<ContractSummary> getNonDeletedContractSummaryListByCopyrightHolder(long copyrightHolderId){
		try{
			
			StringBuilder queryBuilder = new StringBuilder();
			
			queryBuilder.append("select new ").append(ContractSummary.class.getName()).append("(contract.contractId, contract.title, contract.effectiveDate, contract.expiryDate) ");
			queryBuilder.append(" from Contract contract").append(" where contract.status != ").append(2);;
			if (copyrightHolderId > 0) {
				queryBuilder.append(" and contract.copyrightHolder.copyrightHolderId=").append(copyrightHolderId);;
			} 
			
			queryBuilder.append(" order by contract.title ");

			Query query = getSession().createQuery(queryBuilder.toString());
			return query.list();
			
		} catch (RuntimeException ex) {
			log.error(ex);
			throw ex;
		}
	}
	
	
	/**
	 * One page of all rights not in state 2, sorted only when the criterion passes isPropertyPath.
	 */
	public List<Right> getAllRights(PaginationInfo paginationInfo){
		try{
			
			StringBuilder queryString = new StringBuilder("from Right where state!=")
			.append(2);
			if (isPropertyPath(paginationInfo.getSortCriterion())) 
				queryString.append(" order by ").append(paginationInfo.getSortCriterion()).append(" ").append(getSortDirectionString(paginationInfo.getSortDirection()));
			
			System.out.println(queryString);
			
			Query query = getSession().createQuery(queryString.toString());
			query.setFirstResult(paginationInfo.getResultStartingIndex());
			query.setMaxResults(paginationInfo.getResultsPerPage());
			
			List<Right> rights = query.list();
			return rights;
		} catch (RuntimeException ex) {
			log.error(ex);
			throw ex;
		}
	}
	
	
	public List<Right> searchRights(long copyrightHolderId, long contractId, PaginationInfo paginationInfo, List<Long> rmIds){
		// This queries on rights table. 
		
		List<Right> rights = new ArrayList<Right>();
		// Returns an empty list without querying when rmIds is null or empty, so the in-list built
		// below is never empty.
		if (rmIds == null || rmIds.isEmpty()){
			return rights;
		}

		try{
			StringBuilder queryBuilder = new StringBuilder(" from Right as right1 where right1.state !=")
				.append(2);
		
			if(contractId > 0 || copyrightHolderId > 0){
				queryBuilder.append(" and ");
			}
			
			if(contractId > 0){
				queryBuilder.append(" right1.contract.contractId=").append(contractId);
			}
			
			if(contractId > 0 && copyrightHolderId > 0){
				queryBuilder.append(" and ");
			}
			
			if(copyrightHolderId > 0){
				queryBuilder.append(" right1.contract.copyrightHolder.copyrightHolderId=").append(copyrightHolderId);
			}

			// the right1.rightId changes below is for checking rm filter. 
			queryBuilder.append("  and right1.rightId in ( select rrm.right.rightId from RightRmMap as rrm where rrm.rm.rmId in  ( ");

			// The subquery keeps rights with at least one RightRmMap row for a listed rm, so a
			// right that matches two rms still appears once.
			StringBuilder rmIdsList = new StringBuilder();
			// the following statements builds the list for ( var1," +" var2 , var3 ").
			for (Long rmId : rmIds) {
				rmIdsList.append("'").append(rmId).append("',");
			}
			// Each id is quoted and followed by a comma, and the last comma is cut off: for rmIds
			// [5, 9] the builder holds "'5','9',", and the clause becomes "in ( '5','9' ) )".
			queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) )");

			// The sort property is prefixed with the alias right1, so criteria are written
			// relative to Right.
			if (isPropertyPath(paginationInfo.getSortCriterion()))
				queryBuilder.append(" order by right1.").append(paginationInfo.getSortCriterion()).append(" ").append(getSortDirectionString(paginationInfo.getSortDirection()));

			Query query = getSession().createQuery(queryBuilder.toString());
			query.setFirstResult(paginationInfo.getResultStartingIndex());
			query.setMaxResults(paginationInfo.getResultsPerPage());

			rights = query.list();
		} catch (RuntimeException ex) {
			log.error(ex);
			throw ex;
		}
		return rights;
	}
	
	
	/**
	 * Mirrors searchRights' filters for the page total and returns 0 for a null or empty rmIds
	 * list, matching the empty list searchRights gives.
	 */
	public long searchRightsCount(long copyrightHolderId, long contractId, PaginationInfo paginationInfo, List<Long> rmIds){
		if (rmIds == null || rmIds.isEmpty()){
			return 0L;
		}
		
		try 
		{
			// The join with RightRmMap yields one row per matching map entry, so count(distinct
			// r.rightId) is needed; a right mapped to rms 5 and 9, both listed, would otherwise
			// count twice.
			StringBuilder queryBuilder = new StringBuilder("select count(distinct r.rightId)")
				.append(" from Right r, RightRmMap rmap where state!=").append(2);
			
			if(contractId > 0 || copyrightHolderId > 0){
				queryBuilder.append(" and ");
			}
			
			if(contractId > 0){
				queryBuilder.append(" r.contract.contractId=").append(contractId);
			}
			
			if(contractId > 0 && copyrightHolderId > 0){
				queryBuilder.append(" and ");
			}
			
			if(copyrightHolderId > 0){
				queryBuilder.append(" r.contract.copyrightHolder.copyrightHolderId=").append(copyrightHolderId);
			}
			
			// This " and " is unconditional because the rm join condition always follows.
			queryBuilder.append(" and ");
			
			// the r.rightId changes below is for checking rm filter. 
			queryBuilder.append(" r = rmap.right and rmap.rm.rmId in ( ");
			
			StringBuilder rmIdsList = new StringBuilder();
			// the following statements builds the list for ( var1," +" var2 , var3 ").
			for (Long rmId : rmIds) {
				rmIdsList.append("'").append(rmId).append("',");
			}

			queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) ");

			return (Long) getSession().createQuery(queryBuilder.toString()).iterate().next();
		} catch (RuntimeException re) {
			log.error("failed to get searchRightsCount--" + contractId, re);
			throw re;
		}
	}
	
	
	/**
	 * Total for getAllRights, counting rights not in state 2; paginationInfo is not read.
	 */
	public long getAllRightsCount(PaginationInfo paginationInfo){
		try {
			 String queryString = new StringBuilder("select count(rightId) from Right where state!=")
					.append(2).toString();
			return (Long) getSession().createQuery(queryString).iterate().next();
		} catch (RuntimeException re) {
			log.error("failed to get getAllRightsCount--", re);
			throw re;
		}
	}
	

	/**
	 * Passes the flag on as a one-element varargs array.
	 */
	public void processRights(boolean autoApprove) {
		processRightsAndRules(autoApprove);
	}

	// does nothing
	public void processRightsAndRules(boolean... autoApprove) {
	}

	/**
	 * For every schedule whose only recordable_rights_map row belongs to this right, resets
	 * schedule.recordable to its column default, then removes all of the right's rows from
	 * recordable_rights_map. The update must run first, because after the delete the grouping
	 * subquery could no longer find those schedules. Schedules that still have rows from other
	 * rights keep their recordable value.
	 */
	public void removeNonRecordablesForRight(final Right right) {
		final long right_id = right.getRightId();
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				PreparedStatement pstmt = null;
				try {
					StringBuilder queryBuilder = new StringBuilder();
					queryBuilder.append(
									"update schedule "
								  + "  set recordable=default "
								  + "where schedule_id in ( "
								  +       "select map1.schedule_id "
								  +       "from recordable_rights_map map1 "
								  +       "join ( "
								  +             "select schedule_id "
								  +             " from recordable_rights_map "
								  +             "group by schedule_id "
								  +             "having count(schedule_id) = 1) single_schedules on (map1.schedule_id = single_schedules.schedule_id and map1.right_id=?)"
								  + ") ");
					pstmt = connection.prepareStatement(queryBuilder.toString());
					pstmt.setLong(1, right_id);
					pstmt.executeUpdate();

					// The first statement is closed before pstmt is reused for the delete, and the
					// finally block closes whichever statement is current.
					if (pstmt != null) {
						pstmt.close();
					}
					pstmt = connection.prepareStatement("delete from recordable_rights_map where right_id=?");
					pstmt.setLong(1, right_id);
					pstmt.executeUpdate();
				} catch (SQLException sqlEx) {
					log.fatal("Error while executing removeRecordablesForRight", sqlEx);
					throw sqlEx;
				} finally {
					try {
						if (pstmt != null)
							pstmt.close();
					} catch (SQLException e) {
						// ignore
					}
				}
			}
		});
	}

	/**
	 * Maps each given right id to its name in one query. A null or empty array returns an empty
	 * map without touching the database, which also keeps "in ( )" from being built. Ids with no
	 * row are simply absent from the map.
	 */
	public Map<Long, String> getRightIdNames(final long[] rightIds) {
		final HashMap<Long, String> idNamesMap = new HashMap<Long, String>();
		
		if (rightIds != null && rightIds.length != 0) {
			getSession().doWork(new Work() {
	
				@Override
				public void execute(Connection connection) throws SQLException {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					int counter = 0;
		
					StringBuilder rightIdsBuilder = new StringBuilder();
					for (long rightId : rightIds) {
						// The counter puts a comma before every id but the first: ids {3, 7} give
						// "3,7". The values are primitive longs, so they are concatenated rather
						// than bound.
						if (counter++ != 0) {
							rightIdsBuilder.append(",");
						}
						rightIdsBuilder.append(rightId);
					}
		
					try {
						StringBuilder queryBuilder = new StringBuilder();
						queryBuilder.append("select right_id, name from right_ where right_id in ( ")
								.append(rightIdsBuilder).append(" )");
		
						pstmt = connection.prepareStatement(queryBuilder.toString());
						rs = pstmt.executeQuery();

						while (rs.next()) {
							idNamesMap.put(rs.getLong(1), rs.getString(2));
						}
					} catch (SQLException sqlEx) {
						log.fatal("Error while executing getRightIdNames", sqlEx);
						throw sqlEx;
					} finally {
						DBUtils.close(rs, pstmt);
					}
				}
			});
		} else {
			return new HashMap<Long, String>(0);
		}
		
		return idNamesMap;
	}
	
	
	/**
	 * Retrieves all of the active {@code Right} objects that have at least one {@code RightRmMap} entry
	 * with an {@code Rm} referenced in the provided {@code rmIds}.
	 * 
	 * @param 	rmIds The id(s) of {@code Rm}s to search the {@code Right}s by.
	 * @return	The active {@code Right} objects.
	 */
	public List<Right> getAllActiveRights(List<Long> rmIds) {
		List<Right> rights = new ArrayList<Right>();
		 // Without rm ids no query runs, and the empty list is returned.
		 if (rmIds != null && !rmIds.isEmpty()){
			StringBuilder queryBuilder = new StringBuilder();
			
			// "select distinct" removes duplicates that the join with RightRmMap would produce
			// when a right maps to several listed rms. Results are ordered by lower-cased name, so
			// case does not affect the order.
			queryBuilder.append("select distinct r from Right r, RightRmMap rmap where r.state=")
							.append(1);
			queryBuilder.append(" and ");
			queryBuilder.append(" r = rmap.right and rmap.rm.rmId in ( ");

			StringBuilder rmIdsList = new StringBuilder();
			
			// the following statements builds the list for ( var1," +" var2 , var3 ").
			for (Long rmId : rmIds) {
				// The same quoted list as in searchRights: [5, 9] becomes "'5','9'" once the
				// trailing comma is removed.
				rmIdsList.append("'").append(rmId).append("',");
			}

			queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) ");
			queryBuilder.append(" ORDER BY lower(r.name)");
			
			Query listRightsQuery = getSession().createQuery(queryBuilder.toString());
			rights = listRightsQuery.list();
		 }
		
		return rights;
	}


	/**
	 * Retrieves all of the active {@code Right} objects that have at least one {@code RightRmMap} entry
	 * with an {@code Rm} referenced in the provided {@code rmIds}.
	 * and the autoApprove flag set to "false"
	 * 
	 * @param 	rmIds The id(s) of {@code Rm}s to search the {@code Right}s by.
	 * @return	The specified active {@code Right} objects.
	 */
	public List<Right> getAllActiveNonAutoApproveRights(List<Long> rmIds) {
		List<Right> rights = new ArrayList<Right>();
		 if (rmIds != null && !rmIds.isEmpty()){
			StringBuilder queryBuilder = new StringBuilder();
			
			// The query is the same as getAllActiveRights apart from the extra "autoApprove is
			// false" test.
			queryBuilder.append("select distinct r from Right r, RightRmMap rmap where r.autoApprove is false and r.state=")
							.append(1);
			queryBuilder.append(" and ");
			queryBuilder.append(" r = rmap.right and rmap.rm.rmId in ( ");

			StringBuilder rmIdsList = new StringBuilder();
			
			// the following statements builds the list for ( var1," +" var2 , var3 ").
			for (Long rmId : rmIds) {
				rmIdsList.append("'").append(rmId).append("',");
			}

			queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) ");
			queryBuilder.append(" ORDER BY lower(r.name)");
			
			Query listRightsQuery = getSession().createQuery(queryBuilder.toString());
			rights = listRightsQuery.list();
		 }
		
		return rights;
	}

	
	
	/**
	 * Removes every RIGHT_EXCLUDED_RM_MAP row for the rm, across all rights.
	 */
	public void deleteExcludedRM(final long rmId) {
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					try {
						pstmt = connection.prepareStatement("delete from RIGHT_EXCLUDED_RM_MAP where rm_id = ?");
						pstmt.setLong(1, rmId);
						pstmt.executeUpdate();
					} finally {
						DBUtils.close(pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error deleteExcludedRM", sqlEx);
					throw sqlEx;
				}
			}
		});
	}

	/**
	 * Inserts one RIGHT_EXCLUDED_RM_MAP row per right in state 1, each carrying the rm id, the
	 * user name twice and sysdate twice. No column list is named, so the insert relies on the
	 * table's column order.
	 */
	public void addExcludedRM(final String userName, final long rmId) {
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					try {
						String sqlStmt = "insert into RIGHT_EXCLUDED_RM_MAP select RIGHT_ID, ?, ?, ?, sysdate, sysdate from RIGHT_ where STATE = 1";
						pstmt = connection.prepareStatement(sqlStmt);
						pstmt.setLong(1, rmId);
						pstmt.setString(2, userName);
						pstmt.setString(3, userName);
						pstmt.executeUpdate();
					} finally {
						DBUtils.close(pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error addExcludedRM", sqlEx);
					throw sqlEx;
				}
			}
		});
	}
	

	/**
	 * Counts non-deleted recordings ending now or later whose schedule has this right as the
	 * oldest active right for that schedule and rm. row_number is partitioned by schedule and rm
	 * and ordered by create_date, so rownumber 1 marks the earliest-created right. A recording
	 * counts only when that right is the one asked about and the recording's pool belongs to the
	 * same rm.
	 */
	public boolean areCurrentOrFutureRecordingsExist(final long rightId) {
		final StringBuilder statusBuilder = new StringBuilder();
		getSession().doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {
						pstmt = connection.prepareStatement(
								" select count(1) from recording rec, ("
								+ "select row_number() over (partition by rrm.schedule_id, rrm.rm_id order by r.create_date ) as rownumber,    "
								+ "rrm.schedule_id, rrm.rm_id, r.right_id "
								+ " from recordable_rights_map rrm , right_ r where r.right_id = rrm.right_id and r.state=1) rrmouter,"
								+ " rtc_pool rp "
								+ " where "
								+ " rrmouter.rownumber =1 "
								+ "and rrmouter.right_id =?  "
								+ "and rec.schedule_id = rrmouter.schedule_id "
								+ " and rp.rm_id = rrmouter.rm_id "
								+ "and rec.pool_id = rp.pool_id "
								+ "and rec.status !=" + RCSConstants.RecordingStatus.Deleted.getIntValue()
								+ " and rec.adjusted_end_time >= ?");
						 pstmt.setLong(1, rightId); 
						 // The current time comes from the helper's DateTimeHelper, not the
						 // database clock, so adjusted_end_time is compared with the application's
						 // notion of now.
						 pstmt.setTimestamp(2, new Timestamp(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar().getTimeInMillis()));
						rs = pstmt.executeQuery();
						if (rs.next()) {
							int count = rs.getInt(1);
								// Only "true" is ever written; with no match the builder stays
								// empty, and Boolean.valueOf("") yields false.
								if (count > 0) {
									statusBuilder.append("true");
								} 
						 }
					} finally {
						DBUtils.close(rs, pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error areCurrentOrFutureRecordsExist", sqlEx);
					throw sqlEx;
				}
			}
		});
		return Boolean.valueOf(statusBuilder.toString());
	}
	
	/**
	 * Returns the earliest-created active right recordable for the schedule on the rm that owns
	 * the given pool, or null when none matches.
	 */
	public Right getOldestRight(long scheduleId, long poolId) {

		log.debug("finding Rm for recording ");
		try {
			String rmForRecordingQueryString = "select distinct rt from RecordableRightsMap as recRtMap, Right as rt, Schedule as sch, RtcPool as pool " 
		 	 	+ "where recRtMap.schedule.scheduleId = :scheduleId "
		 	 	+ "and sch.scheduleId = :scheduleId "
		 	 	+ "and recRtMap.right.rightId = rt.rightId "
		 	 	+ "and recRtMap.rm = pool.rm "
		 		+ "and pool.poolId = :poolId "
		 		+ "and rt.state=1 "
		 		+ "order by rt.createDate";

			
			Query rmForRecordingQuery = getSession().createQuery(rmForRecordingQueryString);
			rmForRecordingQuery.setParameter("scheduleId", scheduleId);
			rmForRecordingQuery.setParameter("poolId", poolId);
			// setFetchSize is only a JDBC batching hint: list() still loads every matching right,
			// and the first one, with the lowest createDate, is returned.
			rmForRecordingQuery.setFetchSize(1);
			List<Right> rightList = rmForRecordingQuery.list();
			if (rightList == null || rightList.size() <=0){
				return null;
			}
			return (Right) rightList.get(0);
		} catch (RuntimeException re) {
			log.error("find Rm for recording failed", re);
			throw re;
		}
	}


	/**
	 * Active rights recordable for the schedule, oldest first. Returns null, not an empty list,
	 * when none match, so callers must check for null.
	 */
	public List<Right> getScheduleRightList(long scheduleId) {

		log.debug("finding Right for schedule ");
		try {
			String righsForScheduleQueryString = "select distinct rt from RecordableRightsMap as recRtMap, Right as rt, Schedule as sch " 
		 	 	+ "where recRtMap.schedule.scheduleId = :scheduleId "
		 	 	+ "and sch.scheduleId = :scheduleId "
		 	 	+ "and recRtMap.right.rightId = rt.rightId "
		 		+ "and rt.state=1 "
		 		+ "order by rt.createDate";

			
			Query righsForScheduleQuery = getSession().createQuery(righsForScheduleQueryString);
			righsForScheduleQuery.setParameter("scheduleId", scheduleId);

			List<Right> rightList = righsForScheduleQuery.list();
			if (rightList == null || rightList.size() <=0){
				return null;
			}
			return rightList;
		} catch (RuntimeException re) {
			log.error("find Right for schedule failed", re);
			throw re;
		}
	}
	
	/**
	 * Counts active auto-approve rights; the Long count is unboxed and narrowed to int through the
	 * cast chain.
	 */
	public int getAutoApproveRightCount(){
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("select count(r.rightId) from Right r where r.autoApprove is true and r.state=").append(1);
		return (int) (long) (Long)  getSession().createQuery(queryBuilder.toString()).iterate().next();
	}

	/**
	 * The same count without the auto-approve test.
	 */
	public int getRightCount(){
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("select count(r.rightId) from Right r where r.state=").append(1);
		return (int) (long) (Long)  getSession().createQuery(queryBuilder.toString()).iterate().next();
	}
	
	/**
	 * Active rights whose contract has status 1, ordered by creation date so the oldest come
	 * first.
	 */
	public List<Right> getActiveRightsSortedByCreateDate() {
		log.debug("get list of rights ordered by create date");
		
		try {
			String getRightsQueryString = "select distinct rt from Right as rt where rt.state = :rightState and rt.contract.status = :contractState order by rt.createDate";
			Query listOfRightsQuery = getSession().createQuery(getRightsQueryString);
			listOfRightsQuery.setParameter("rightState", 1);
			listOfRightsQuery.setParameter("contractState", 1);
		
			return listOfRightsQuery.list();
		} catch (RuntimeException re) {
			log.error("getActiveRightsByCreateDate failed", re);
			throw re;
		}
	}
	
	
	/**
	 * Builds a RightsQueryBuilder for the right with false and executes its SQL as an update;
	 * matchSchedulesForEditRight differs only by passing true.
	 */
	public void matchSchedules(Right right) throws RCSException {
		log.debug("get list of schedules for right " + right);

		RightsQueryBuilder query = new RightsQueryBuilder(right, false);

		if (log.isDebugEnabled()) {
			log.debug("Finding schedules for " + right + "\n" + query);
		}

		query.getSQLQuery().executeUpdate();
	}
	
	public void matchSchedulesForEditRight(Right right) throws RCSException {
		log.debug("get list of schedules for right " + right);
		
		RightsQueryBuilder query = new RightsQueryBuilder(right, true);
		
		if (log.isDebugEnabled()) {
			log.debug("Finding schedules for " + right + "\n" + query);
		}
		
		query.getSQLQuery().executeUpdate();
	}
	
	/**
	 * Counts recordings of this right that end now or later, are not deleted, sit on a pool of the
	 * mapped rm, and have a recordable_rights_map row with no matching recordable_rights_match
	 * row. The left join plus "match.schedule_id is null" keeps exactly those unmatched map rows.
	 */
	public Boolean isRecordingsExistNotCoveredByEditedRight(Right right){
		log.debug("check whether current/future recordings exist for the given right");

		try {
			QueryBuilder query = new QueryBuilder();

			query.select("count(*)");
			query.from("recording");
			query.from("join recordable_rights_map map on (recording.schedule_id = map.schedule_id and recording.right_id = map.right_id)");
			query.from("join rtc_pool rtcPool on (recording.pool_id = rtcPool.pool_id)");
			query.from("left join recordable_rights_match match on (match.schedule_id = map.schedule_id AND match.right_id = map.right_id AND match.rm_id = map.rm_id)");

			query.where("match.schedule_id is null");
			query.where("rtcPool.rm_id = map.rm_id");
			query.where("recording.status != :status", RCSConstants.RecordingStatus.Deleted.getIntValue());
			query.where("recording.adjusted_end_time >= :currentTime", RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
			query.where("map.right_id = :rightId", right.getRightId());
			
			// The native count is expected as a BigInteger and is converted through longValue
			// rather than cast to Long.
			Long count = ((BigInteger) query.getSQLQuery().uniqueResult()).longValue();
			
			if (count > 0) {
				return true;
			}

			return false;
		} catch (RuntimeException re) {
			log.error("isRecordingsExistNotCoveredByEditedRight failed", re);
			throw re;
		}
	}
	
	/**
	 * HQL count of non-deleted, current or future recordings whose schedule is recordable under
	 * this right for one of the listed rms, on a pool of that rm. The method returns true only
	 * when the count is positive; rmList is bound as a parameter list.
	 */
	public boolean isRecordingsExistForDeletedRMs(Right right, List<Long> rmList){
		log.debug("check whether current/future recordings exist for the given right and rm");
		StringBuilder queryString = new StringBuilder();

		try {
			queryString.append("select count(*) from Recording recording, RecordableRightsMap recordableRightsMap, RtcPool rtcPool ");
			queryString.append("where recording.status != :status ");
			queryString.append("and recording.adjustedEndTime >= :currentTime ");
			queryString.append("and recording.schedule.scheduleId = recordableRightsMap.schedule.scheduleId ");
			queryString.append("and recordableRightsMap.right.rightId = :rightId ");
			queryString.append("and rtcPool.rm.rmId = recordableRightsMap.rm.rmId ");
			queryString.append("and recording.rtcPool.poolId = rtcPool.poolId ");
			queryString.append("and recordableRightsMap.rm.rmId in (:rmList) ");
			Query currentOrFutureRecordingsQuery = getSession().createQuery(queryString.toString());
			
			currentOrFutureRecordingsQuery.setParameter("status", RCSConstants.RecordingStatus.Deleted.getIntValue());
			currentOrFutureRecordingsQuery.setParameter("currentTime", RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());

			currentOrFutureRecordingsQuery.setParameter("rightId", right.getRightId());
			currentOrFutureRecordingsQuery.setParameterList("rmList", rmList);
			
			Long count = (Long) currentOrFutureRecordingsQuery.uniqueResult();
			if (count <= 0){
				return false;
			}
			return true;
		} catch (RuntimeException re) {
			log.error("isRecordingsExistForDeletedRMs failed", re);
			throw re;
		}
	}
	
	
	/**
	 * Bulk HQL delete of the right's recordable_rights_map rows for the listed rms; it bypasses
	 * the session cache, so loaded RecordableRightsMap instances are not updated.
	 */
	public void deleteRecordablesForGivenRightandRMs(Right right, List<Long> rmList) {
		StringBuilder queryString = new StringBuilder();
		queryString.append("delete from RecordableRightsMap recordableRightsMap where ");
		queryString.append("recordableRightsMap.right.rightId = :rightId ");
		queryString.append("and recordableRightsMap.rm.rmId in (:rmList) ");
		
		Query deleteRecordablesQuery = getSession().createQuery(queryString.toString());
		
		deleteRecordablesQuery.setParameter("rightId", right.getRightId());
		deleteRecordablesQuery.setParameterList("rmList", rmList);
		deleteRecordablesQuery.executeUpdate();
	}
	
	
	/**
	 * Copies the right's recordable rows into auto_approved_recordable_rights_map. It keeps only
	 * schedules that start and end inside the window, where the right is the oldest active right
	 * for the schedule and rm, and where no recording with status other than 1 exists on a pool of
	 * that rm. The left join to recording with "recording.recording_id IS NULL" keeps only rows
	 * that found no such recording, and the WHERE tests on schedule make its left join act as an
	 * inner join.
	 */
	public void matchAutoApproveRecordables(Right right, Calendar autoApproveWindowStart, Calendar autoApproveWindowEnd) {
		String sql = "INSERT INTO                                                                                                         \n"
				   + "	auto_approved_recordable_rights_map(right_id, rm_id, schedule_id)                                                  \n"
				   + "SELECT                                                                                                              \n"
				   + "	recordable.right_id,                                                                                               \n"
				   + "	recordable.rm_id,                                                                                                  \n"
				   + "	recordable.schedule_id                                                                                             \n"
				   + "FROM                                                                                                                \n"
				   + "	(SELECT                                                                                                            \n"
				   + "		rrmouter.*                                                                                                     \n"
		           + "        FROM   (                                                                                                    \n"
				   + "		SELECT                                                                                                         \n"
				   + "			Row_number() OVER (partition BY rrm.schedule_id, rrm.rm_id ORDER BY r.create_date ) AS rownumber,          \n"
				   + "			rrm.*                                                                                                      \n"
		           + "     FROM                                                                                                           \n"
				   + "			recordable_rights_map rrm,                                                                                 \n"
				   + "			right_ r                                                                                                   \n"
		           + "     WHERE                                                                                                          \n"
				   + "			r.right_id = rrm.right_id                                                                                  \n"
				   + "			AND r.state = 1) rrmouter                                                                                  \n"
				   + "	WHERE                                                                                                              \n"
				   + "		rrmouter.rownumber = 1                                                                                         \n"
				   + "	) recordable                                                                                                       \n"
				   + "	LEFT JOIN schedule ON ( recordable.schedule_id = schedule.schedule_id )                                            \n"
				   + "	LEFT JOIN rtc_pool ON ( recordable.rm_id = rtc_pool.rm_id )                                                        \n"
				   + "	LEFT JOIN recording ON ( recordable.schedule_id = recording.schedule_id AND rtc_pool.pool_id = recording.pool_id AND recording.status <> 1) \n"
				   + "WHERE                                                                                                               \n"
				   + "	recordable.right_id = :rightId                                                                                     \n"
				   + "	AND schedule.start_time >= :autoApproveWindowStart                                                                 \n"
				   + "	AND schedule.end_time <= :autoApproveWindowEnd                                                                     \n"
				   + "	AND recording.recording_id IS NULL                                                                                 \n";
		
		// For an auto-approve right with a non-empty dynamic expression, that expression is
		// appended as one more condition on the joined tables.
		if (right.getAutoApprove() && right.getDynamicExpression() != null && !right.getDynamicExpression().isEmpty()) {
			sql += " AND " + right.getDynamicExpression();
		}

		// Named parameters are bound on the QueryBuilder after sql() is set; the window Calendars
		// are passed as they are.
		QueryBuilder q = new QueryBuilder();
		q.sql(sql);
		q.setParameter("rightId", right.getRightId());
		q.setParameter("autoApproveWindowStart", autoApproveWindowStart);
		q.setParameter("autoApproveWindowEnd", autoApproveWindowEnd);
		
		q.getSQLQuery().executeUpdate();
	}
}
