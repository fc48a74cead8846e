/*
 * Reads and writes Station records through the Hibernate session supplied by BaseDao, partly with
 * plain session calls and partly with query text assembled from search filters. The search methods
 * pair a paged list with a matching count. One pair filters by RM ids through the rm_lineup table.
 * The other filters by headend through each station's lineups, and both take the page window from
 * PaginationInfo's starting index and page size. The program guide methods read the RM id, page
 * size and sort choice from a PGSearchCriteria; they list through HQL and count through plain SQL
 * on the session's JDBC connection.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.displaytag.properties.SortOrderEnum;
import com.sysavio.tstv.rcs.dto.PGSearchCriteria;
import com.sysavio.tstv.rcs.dto.PGStation;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.Lineup;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

public class StationDao extends BaseDao {
	private static final Log log = LogFactory.getLog(StationDao.class);

	/*HQL Queries*/
	private static final String PG_STATION_QUERY = "select distinct new com.sysavio.tstv.rcs.dto.PGStation(s.stationId, s.callSign, s.stationName, s.affiliation, s.fccChannelNum, s.stationLocked, rmS.channelNumber)" +
			" from Station s, RmLineup rmS, Rm rm where s.stationId  = rmS.lineup.station.stationId and rmS.rm = rm and rm.isDeleted = false and  rmS.rm.rmId = :rmId";

	/*SQL Queries*/
	private static final String PG_STATION_COUNT_SQL_QUERY = "select count(s) from Station s, Rm_Lineup rmS, Rm rm where s.station_Id  = rmS.station_Id and rmS.rm_id = rm.rm_id and rm.is_deleted=0 and rmS.rm_Id = ? ";

	/**
	 * Makes a new Station persistent in the current session. Like the other basic session methods
	 * here, it logs any runtime failure and rethrows it unchanged.
	 */
	public void persist(Station transientInstance) {
		log.debug("persisting Station instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient instance or schedules an update for a detached one, so its
	 * current state is written at the next flush.
	 */
	public void attachDirty(Station instance) {
		log.debug("attaching dirty Station instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Reattaches a detached instance with LockMode.NONE, which takes no database lock and does not
	 * mark the instance for update.
	 */
	public void attachClean(Station instance) {
		log.debug("attaching clean Station instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * The row is removed when the session flushes, not at the moment of this call.
	 */
	public void delete(Station persistentInstance) {
		log.debug("deleting Station instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Copies the detached instance's state onto the persistent instance with the same id and
	 * returns that instance. The argument itself stays detached, so callers must keep using the
	 * returned object.
	 */
	public Station merge(Station detachedInstance) {
		log.debug("merging Station instance");
		try {
			Station result = (Station) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public Station findById(Serializable id) {
		log.debug("getting Station instance with id: " + id);
		try {
			// Session.get returns null rather than throwing when no row has this id, and the null
			// is passed back to the caller.
			Station instance = (Station) getSession().get(Station.class.getName(), id);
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

	public List<Station> findByExample(Station instance) {
		log.debug("finding Station instance by example");
		try {
			// Example.create matches on the sample's non-null properties and ignores its
			// identifier, so only the fields the caller filled in narrow the search.
			List<Station> results = (List<Station>) getSession().createCriteria(Station.class.getName()).add(Example.create(instance)).list();
			log.debug("find by example successful, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}
	
	/**
	 * Returns one page of stations that are in the selected RMs and match the filters, each
	 * carrying a comma-separated list of its RM names. Two SQL statements run on the session's
	 * connection: one for the page and one for the RM names of the stations on that page.
	 */
	public List<StationSummary> searchStations(String searchText, List<Long> rmIds, List<String> excludedStationIds, PaginationInfo paginationInfo) throws RCSException {
	    try {
	        List<StationSummary> lsStationSummary = new ArrayList<StationSummary>();
	        
	        // A non-null but empty rmIds list means no RM was chosen, so nothing can match and no
	        // query runs. A null rmIds means no RM filter at all.
	        if (rmIds != null && rmIds.isEmpty()) { return lsStationSummary; }
	        
	        boolean searchTextFlag = false, excludedStationIdsFlag = false;
	        if (searchText != null && !searchText.trim().isEmpty())
	            searchTextFlag = true;

	        if (excludedStationIds != null && !excludedStationIds.isEmpty())
	            excludedStationIdsFlag = true;

	        StringBuilder queryBuilder = new StringBuilder();
	        // rownum is assigned in the middle select, after the innermost select has been made
	        // distinct and sorted. That way the numbers follow the chosen order, and the outer
	        // where can cut out one page.
	        queryBuilder.append("select * from (")
	            .append("select rownum rn, A.* from (")
	            .append("select distinct st.station_id, st.station_name, st.call_sign, st.affiliation ")
	            .append("from station st, rm rm, rm_lineup rl ")
	            .append("where st.station_id = rl.station_id and rm.rm_id = rl.rm_id and rm.is_deleted = 0 ");

	        StringBuilder rmIdsList = new StringBuilder();
	        if (rmIds != null && !rmIds.isEmpty()) {
	            queryBuilder.append("and rl.rm_id in ( ");
	            for (Long rmId : rmIds)
	                rmIdsList.append(rmId).append(",");

	            // The ids are appended as bare numbers, and the trailing comma is cut off; for
	            // example, [3, 7] becomes "3,7".
	            queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) ");
	        }

	        if (searchTextFlag) {
	            queryBuilder.append(" and ( ");
	            // Doubling single quotes keeps the text inside the string literal; for example,
	            // O'Hare becomes O''HARE once it is upper-cased.
	            searchText = searchText.replace("'", "''");
	            queryBuilder.append(" upper(st.station_name) like '%").append(searchText.trim().toUpperCase()).append("%' ");
	            queryBuilder.append(" or ");
	            queryBuilder.append(" upper(st.call_sign) like '%").append(searchText.trim().toUpperCase()).append("%' ");
	            queryBuilder.append(" or ");
	            queryBuilder.append(" upper(st.affiliation) like '%").append(searchText.trim().toUpperCase()).append("%' ");
	            queryBuilder.append(" ) ");
	        }

	        if (excludedStationIdsFlag) {
	            queryBuilder.append(" and st.station_id  not in ( ");
	            StringBuilder stationIds = new StringBuilder();
	            for (String stationId : excludedStationIds)
	                stationIds.append("'").append(StringEscapeUtils.escapeSql(stationId)).append("',");

	            queryBuilder.append(stationIds.substring(0, stationIds.lastIndexOf(","))).append(" ) ");
	        }
	        
	        // A caller-supplied sort column is used only if isSortIdentifier accepts it. Otherwise
	        // the page is ordered by station name.
	        if (paginationInfo.getSortCriterion() != null && !paginationInfo.getSortCriterion().isEmpty() && isSortIdentifier(paginationInfo.getSortCriterion()))
	            queryBuilder.append(" order by ").append(paginationInfo.getSortCriterion()).append(" ").append(getSortDirectionString(paginationInfo.getSortDirection()));
	        else
	        	queryBuilder.append(" order by st.station_name ");
	        
	        queryBuilder.append("  ) A) B ");
	        // The window is 1-based because rownum starts at 1. For example, a starting index of
	        // 20 with 10 per page gives rn >= 21 and rn < 31, which is rows 21 to 30.
	        queryBuilder.append("where rn >= ").append(paginationInfo.getResultStartingIndex() + 1)
	        	.append(" and rn < ").append(paginationInfo.getResultStartingIndex() + 1 + paginationInfo.getResultsPerPage());
	        
	        // This query is finished inside the Work once the page's station ids are known. It
	        // reuses rmIdsList, so the names are limited to the same RM selection as the page.
	        StringBuilder rmNamesQueryBuilder = new StringBuilder();
	        rmNamesQueryBuilder.append("select rl.station_id, rm.name from rm rm, rm_lineup rl where rm.rm_id = rl.rm_id ");
	        if (rmIds != null && !rmIds.isEmpty()) {
	            rmNamesQueryBuilder.append("and rl.rm_id in ( ");
	            rmNamesQueryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) ");
	        }
	        
	        // tempSummary maps each station id to the very object placed in lsStationSummary, so
	        // setting the names through it changes the returned list. tempRmList gathers the names
	        // per station.
	        final Map<String, StationSummary> tempSummary = new HashMap<String, StationSummary>();
	        final Map<String, String> tempRmList = new HashMap<String, String>();
	        
	        final String strQuery = queryBuilder.toString();
	        final String rmNamesQuery = rmNamesQueryBuilder.toString();
	        
	        // doWork runs the JDBC code on the session's own connection. The callback returns
	        // nothing, so its results leave through the final list and maps.
	        getSession().doWork(new Work() {
	            @Override
	            public void execute(Connection connection) throws SQLException {
	                try {
	                    PreparedStatement pstmt = null, pstmt2 = null;
	                    ResultSet rs = null, rs2 = null;
	                    StringBuilder stnLst = new StringBuilder();
	                    try {
	                        pstmt = connection.prepareStatement(strQuery);
	                        rs = pstmt.executeQuery();
	                        while (rs.next()) {
	                            StationSummary ss = new StationSummary(rs.getString("station_id"), rs.getString("station_name"),rs.getString("call_sign"),rs.getString("affiliation"));
	                            lsStationSummary.add(ss);
	                            
	                            tempSummary.put(ss.getStationId(), ss);
	                            // Each station starts with an empty string, so the later
	                            // concatenation never begins from null.
	                            tempRmList.put(ss.getStationId(), "");
	                            // Every id is prefixed with a comma, and substring(1) below drops
	                            // the first one to form a valid in-list.
	                            stnLst.append(",'").append(StringEscapeUtils.escapeSql(ss.getStationId())).append("'");
	                        }
	                        

	                        // An empty page skips the second query, which would otherwise end in
	                        // an empty "in ()" list.
	                        if(stnLst.length() > 0) {
	                            pstmt2 = connection.prepareStatement(rmNamesQuery + "and rl.station_id in (" + stnLst.toString().substring(1) + ") order by rm.name");
	                            rs2 = pstmt2.executeQuery();     
	                            while (rs2.next()) {
	                                String stn = rs2.getString("station_id");
	                                // Each row appends ",name"; for example, RMs Alpha and Beta
	                                // give ",Alpha,Beta". The order by rm.name keeps the names
	                                // sorted.
	                                tempRmList.put(stn, tempRmList.get(stn) + "," + rs2.getString("name"));
	                            }
	                        }
	                        
	                    } finally {
	                        // The finally block closes both result sets and statements even when
	                        // either query throws.
	                        DBUtils.close(rs, pstmt);
	                        DBUtils.close(rs2, pstmt2);
	                    }
	                } catch (SQLException sqlEx) {
	                    log.fatal("Error searchStations", sqlEx);
	                    throw sqlEx;
	                }
	            }
	        });
	        
            Iterator<String> itr = tempSummary.keySet().iterator();
            while (itr.hasNext()) {
                String stnId = itr.next();
                String rmLst = tempRmList.get(stnId);
                
                // A value longer than one character holds at least one name. substring(1) drops
                // the leading comma, and a station with no RM rows keeps its names unset.
                if(rmLst != null && rmLst.length() > 1) {
                    tempSummary.get(stnId).setRmNamesCommaSeparated(rmLst.substring(1));
                }
            }
	        
	        return lsStationSummary;
	    } catch (RuntimeException re) {
	        log.error("searchStations failed", re);
	        throw re;
	    }
	}	
	
	/**
	 * Pages stations with a lineup, optionally limited to one headend. The inner join makes one
	 * row per lineup, so the group by and the contains check below keep each station once.
	 */
	public List<StationSummary> searchStationsForRMChannelConfig(String searchText, String headendId, List<String> excludedStationIds, PaginationInfo paginationInfo) throws RCSException {
		try {
			// andFlag records whether a condition has already been written, so the next condition
			// is preceded by " and ".
			boolean headendFlag =false, searchTextFlag = false , excludedStationIdsFlag = false, andFlag = false , whereFlag = false;
			if ( headendId != null && !headendId.trim().isEmpty()) {
				headendFlag = true;
			}
			
			if ( searchText != null && !searchText.trim().isEmpty()) {
				searchTextFlag = true;
			}
			
			if( excludedStationIds != null && !excludedStationIds.isEmpty() ) {
				excludedStationIdsFlag = true;
			}
			
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select station from Station station inner join station.lineups lineup ");
			
			// The where keyword is written only when at least one condition will follow it.
			if (headendFlag || searchTextFlag || excludedStationIdsFlag) {
				queryBuilder.append(" where ");
				whereFlag = true;
			}
			
			
			if (headendFlag) {
				// The headend id is trimmed and quote-escaped into a literal before being compared
				// with the joined lineup's headend.
				queryBuilder.append(" lineup.headend.headendId='").append(StringEscapeUtils.escapeSql(headendId.trim())).append("'");
				andFlag = true;
			}
			
			
			
			if (searchTextFlag) {
				if(andFlag) {
					queryBuilder.append(" and ");
				}
				
				queryBuilder.append(" ( ");
				searchText = searchText.replace("'", "''");
				queryBuilder.append(" upper(station.stationName) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.callSign) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				// Because the lineup alias is joined, the search text also matches a lineup's
				// channel, not just the station's columns.
				queryBuilder.append(" upper(lineup.tmsChannel) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.affiliation) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" ) ");
				andFlag = true;
			}
			
			if( excludedStationIdsFlag) {
				if(andFlag) {
					queryBuilder.append(" and ");
				}
				queryBuilder.append(" station.stationId  not in ( ");
				StringBuilder stationIds = new StringBuilder();
				for( String stationId : excludedStationIds) {
					stationIds.append("'").append(StringEscapeUtils.escapeSql(stationId)).append("',");
				}
				queryBuilder.append(stationIds.substring(0, stationIds.lastIndexOf(","))).append(" ) ");
				andFlag = true;
			}
			
			// Grouping by station makes the rows stations instead of lineups. As a result,
			// setFirstResult and setMaxResults below count stations.
			queryBuilder.append(" group by station ");
			if(paginationInfo.getSortCriterion() != null && !paginationInfo.getSortCriterion().isEmpty() && isSortIdentifier(paginationInfo.getSortCriterion())) {
				String sortCriterion = paginationInfo.getSortCriterion();
				SortOrderEnum sortOrder = paginationInfo.getSortDirection();
				// "channelNumber" is not a Station property; it maps to the joined lineups'
				// tmsChannel.
				if( sortCriterion.equals("channelNumber")) {
					// min gives each grouped station a single channel value, so its lowest channel
					// decides where it sorts.
					queryBuilder.append(" order by min(lineup.tmsChannel) ").append(getSortDirectionString(sortOrder));
				} else {
					queryBuilder.append(" order by station.").append(sortCriterion).append(" ").append(getSortDirectionString(sortOrder));
				}
			} else {
				queryBuilder.append(" order by station.callSign ");
			}
			Query query = getSession().createQuery(queryBuilder.toString());
			
			// The zero-based starting index is passed straight through; unlike the rownum SQL
			// version, no one is added.
			query.setFirstResult(paginationInfo.getResultStartingIndex());
			
			query.setMaxResults(paginationInfo.getResultsPerPage());
			
			List<Station> stationList = query.list();
			List<StationSummary> stationSummaryList = new ArrayList<StationSummary>();
			
			for (Iterator<Station> stationIterator = stationList.iterator(); stationIterator.hasNext();) {
				Station station = stationIterator.next();
				String tmsChannel = "";
				// getLineups returns the station's whole lineup set, not only the lineups that
				// matched the headend or text filter.
				Set<Lineup> lineupSet = station.getLineups();
				if(lineupSet != null) {
					// Only the first lineup's channel is used
					Iterator<Lineup> lineupIterator = lineupSet.iterator();
					if (lineupIterator.hasNext()) {
						Lineup lineup = lineupIterator.next();
						if(lineup.getTmsChannel() != null) {
							// The first lineup is whatever this set's iterator yields first; a
							// null channel leaves the empty string.
							tmsChannel = lineup.getTmsChannel();
						}
					}
				}
				StationSummary summary = new StationSummary(station.getStationId(),
						station.getStationName(), station.getCallSign(),station.getAffiliation(), tmsChannel );
				// contains uses StationSummary.equals, so a summary equal to one already collected
				// is not added twice.
				if(!stationSummaryList.contains(summary)) {
					stationSummaryList.add(summary);
				}
			}
			return stationSummaryList;
		} catch (RuntimeException re) {
			log.error("searchStations failed", re);
			throw re;
		}
	}
	
	/**
	 * Counts the stations that match the same text and exclusion filters as the RM-based
	 * searchStations and that have at least one lineup in a non-deleted RM. The exists subquery
	 * makes each station count once, however many lineups it has.
	 */
	public int searchStationsCount(String searchText, List<Long> rmIds, List<String> excludedStationIds) throws RCSException {
		try {
			// An empty but non-null rmIds list gives 0, matching the empty page from
			// searchStations.
			if (rmIds != null && rmIds.isEmpty()) { return 0; }
			
			boolean searchTextFlag =false, excludedStationIdsFlag = false, andFlag = false , whereFlag = false;
			
			if ( searchText != null && !searchText.trim().isEmpty())
				searchTextFlag = true;
			if( excludedStationIds != null && !excludedStationIds.isEmpty())
				excludedStationIdsFlag = true;
			
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select count(station.stationId) from Station station ");
			if (searchTextFlag || excludedStationIdsFlag) {
				queryBuilder.append(" where ");
				whereFlag = true;
			}
			
			if (searchTextFlag) {
				if(andFlag) 
					queryBuilder.append(" and ");
				
				queryBuilder.append(" ( ");
				// escapeSql doubles single quotes, which has the same effect as the replace call
				// in the paged version.
				searchText = StringEscapeUtils.escapeSql(searchText);
				queryBuilder.append(" upper(station.stationName) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.callSign) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.affiliation) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" ) ");
				andFlag = true;
			}
			if( excludedStationIdsFlag) {
				if(andFlag) 
					queryBuilder.append(" and ");
				
				queryBuilder.append(" station.stationId  not in ( ");
				StringBuilder stationIds = new StringBuilder();
				for( String stationId : excludedStationIds)
					stationIds.append("'").append(StringEscapeUtils.escapeSql(stationId)).append("',");
				
				queryBuilder.append(stationIds.substring(0, stationIds.lastIndexOf(","))).append(" ) ");
				andFlag = true;
			}
			
			// The exists condition is always added. It opens the where clause when no filter came
			// before it, and otherwise follows the earlier conditions with " and ".
			if(!whereFlag) 
				queryBuilder.append(" where ");
			else if(andFlag)
				queryBuilder.append(" and ");
			
			queryBuilder.append(" exists (select rmlineup.lineup.station from RmLineup rmlineup where rmlineup.lineup.station = station and rmlineup.rm.isDeleted = false ");
			if (rmIds != null && !rmIds.isEmpty()) {
				queryBuilder.append(" and ");
				queryBuilder.append(" rmlineup.rm.rmId in ( ");
				StringBuilder rmIdsList = new StringBuilder();
				for (Long rmId : rmIds)
					rmIdsList.append("'").append(rmId).append("',");

				queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) ");
			}
			queryBuilder.append(") ");
			
			log.debug("query--->" + queryBuilder);
			// A count query yields exactly one Long row. iterate().next() reads that row, and
			// intValue narrows it to the int return type.
			int count = ((Long) getSession().createQuery(queryBuilder.toString()).iterate().next()).intValue();
			log.debug("count--->" + count);
			return count;
		} catch (RuntimeException re) {
			log.error("searchStationsCount method failed", re);
			throw re;
		}
	}
	
	/**
	 * Counts distinct stations matching the same headend, text and exclusion conditions as
	 * searchStationsForRMChannelConfig, so that a total can be paired with its pages.
	 */
	public int searchStationsCountForRMConfig(String searchText, String headendId, List<String> excludedStationIds) throws RCSException {
		try {
			boolean headendFlag =false, searchTextFlag = false , excludedStationIdsFlag = false, andFlag = false  , whereFlag = false;
			if ( headendId != null && !headendId.trim().isEmpty())
				headendFlag = true;

			if ( searchText != null && !searchText.trim().isEmpty())
				searchTextFlag = true;
			
			if( excludedStationIds != null && !excludedStationIds.isEmpty() )
				excludedStationIdsFlag = true;

			StringBuilder queryBuilder = new StringBuilder();
			// distinct is needed because the join produces one row per lineup; a station with
			// three matching lineups still counts once.
			queryBuilder.append("select count(distinct station.stationId) from Station station ");
			// The paging query inner-joins lineups, and the search text condition also refers to
			// the lineup alias
			queryBuilder.append(" inner join station.lineups lineup ");
			
			// With only excluded ids, every station with a lineup outside the list is counted.
			if (headendFlag || searchTextFlag || excludedStationIdsFlag) {
				queryBuilder.append(" where ");
				whereFlag = true;
			}
			
			
			if (headendFlag) {
				// The headend id is trimmed and quote-escaped exactly as in the paging query.
				queryBuilder.append(" lineup.headend.headendId='").append(StringEscapeUtils.escapeSql(headendId.trim())).append("'");
				andFlag = true;
			}
			if (searchTextFlag) {
				if(andFlag) 
					queryBuilder.append(" and ");
				
				
				queryBuilder.append(" ( ");
				// escapeSql doubles single quotes, so the text stays inside each like literal.
				searchText = StringEscapeUtils.escapeSql(searchText);
				queryBuilder.append(" upper(station.stationName) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.callSign) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(lineup.tmsChannel) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.affiliation) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" ) ");
				andFlag = true;
			}
			
			if( excludedStationIdsFlag) {
				if(andFlag) 
					queryBuilder.append(" and ");
				
				queryBuilder.append(" station.stationId  not in ( ");
				StringBuilder stationIds = new StringBuilder();
				for( String stationId : excludedStationIds)
					stationIds.append("'").append(StringEscapeUtils.escapeSql(stationId)).append("',");
				
				queryBuilder.append(stationIds.substring(0, stationIds.lastIndexOf(","))).append(" ) ");
				andFlag = true;
			}
			
			log.debug("query--->" + queryBuilder);
			int count = ((Long) getSession().createQuery(queryBuilder.toString()).iterate().next()).intValue();
			log.debug("count--->" + count);
			return count;
		} catch (RuntimeException re) {
			log.error("searchStationsCount method failed", re);
			throw re;
		}
	}

	/**
	 * Returns summaries for the given station ids, ordered by call sign. A null or empty list
	 * returns an empty list without running a query, and ids with no matching station are simply
	 * left out of the result.
	 */
	public List<StationSummary> getStationSummaryListByIds( List<String> stationIds  ) throws RCSException {
		if( stationIds == null || stationIds.size() == 0)
			return new ArrayList<StationSummary>(0);
			
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("select distinct new com.sysavio.tstv.rcs.dto.StationSummary( station.stationId, station.stationName, station.callSign, station.affiliation) from Station station ");
		
		// The early return above guarantees the list is non-empty here, so the in-list is always
		// written.
		if ( stationIds != null && stationIds.size() > 0) {
			queryBuilder.append(" where  station.stationId  in ( ");
			StringBuilder stationIdsBuilder = new StringBuilder();
			for( String stationId : stationIds) {
				stationIdsBuilder.append("'").append(StringEscapeUtils.escapeSql(stationId)).append("',");
			}
			queryBuilder.append(stationIdsBuilder.substring(0, stationIdsBuilder.lastIndexOf(","))).append(" ) ");
		} 
		queryBuilder.append(" order by station.callSign ");
		Query query = getSession().createQuery(queryBuilder.toString());
		return query.list();
	}
	
	/**
	 * Get all the PG Stations with in the search criteria for currentPage.Calculates the first result and max results
	 * of the result from the currentPage and channels per page.
	 * 
	 * @param searchCriteria
	 * @param currentPage
	 * @return the PG Stations of the requested page
	 */
	public List<PGStation> getPGStations(final PGSearchCriteria searchCriteria, final int currentPage) {

		log.debug("getting all program guide stations within the search criteria provided");
		try {
			final StringBuilder stationQueryBuilder = new StringBuilder();
			
			stationQueryBuilder.append(PG_STATION_QUERY);
			
			// Channel number is the default order, used for any sortBy value other than callSign
			// or affiliation.
			String sortByCondition=" order by rmS.channelNumber";
			final String sortBySelection = searchCriteria.getSortBy();
			
			if( "callSign".equals(sortBySelection) ){//Sorting with callsign is selected.
			    sortByCondition=" order by s.callSign";
			} else if( "affiliation".equals(sortBySelection) ){//Sorting with affiliation name is selected.
			    sortByCondition=" order by s.affiliation";
			} //Default sort condition is order by channel number.
			
			stationQueryBuilder.append(sortByCondition);
			// Only the exact string "desc" reverses the order; any other value leaves the default
			// ascending order.
			if( "desc".equals(searchCriteria.getSortDirection())){
			    stationQueryBuilder.append(" desc ");
			}
			
			Query query = getSession().createQuery(stationQueryBuilder.toString());
			
			query.setLong("rmId", searchCriteria.getRMId());
			query.setMaxResults(searchCriteria.getChannelsPerPage());
		    // currentPage is 1-based. For example, page 3 with 25 channels per page starts at
		    // result 50 and returns up to 25 rows.
		    query.setFirstResult((currentPage -1) * searchCriteria.getChannelsPerPage());
			
			List<PGStation> results =  query.list();

			log.debug("get PG Stations succeeded, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("get PG Stations failed ", re);
			throw re;
		}
	}

	/**
	 * Unpaged lookup of station summaries, filtered by headend, text and exclusions and ordered by
	 * call sign.
	 */
	public List<StationSummary> searchStations(String searchText, String headendId, List<String> excludedStationIds) {
		try {
			boolean headendFlag = false, searchTextFlag = false, excludedStationIdsFlag = false, andFlag = false;

			// Check if the parameters received are non null and non empty
			if (headendId != null && !headendId.trim().isEmpty())
				headendFlag = true;

			if (searchText != null && !searchText.trim().isEmpty())
				searchTextFlag = true;

			if (excludedStationIds != null && !excludedStationIds.isEmpty())
				excludedStationIdsFlag = true;

			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(
					"select distinct new com.sysavio.tstv.rcs.dto.StationSummary(  station.stationId, station.stationName, station.callSign, station.affiliation) " + " from Station station ");
			// The lineup join is added only for a headend filter. Without that filter, stations
			// with no lineups can also be returned. With the join, distinct collapses the
			// one-row-per-lineup output back to one summary per station.
			if (headendFlag) {
				queryBuilder.append(" inner join station.lineups lineup ");
			}

			if (headendFlag || searchTextFlag || excludedStationIdsFlag) {
				queryBuilder.append(" where ");
			}

			if (headendFlag) {
				queryBuilder.append(" lineup.headend.headendId='").append(StringEscapeUtils.escapeSql(headendId.trim())).append("'");
				andFlag = true;
			}

			if (searchTextFlag) {
				if (andFlag) {
					queryBuilder.append(" and ");
				}

				queryBuilder.append(" ( ");
				// escapeSql doubles single quotes, so the search text stays inside each like
				// literal.
				searchText = StringEscapeUtils.escapeSql(searchText);
				queryBuilder.append(" upper(station.stationName) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.callSign) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" or ");
				queryBuilder.append(" upper(station.affiliation) like '%").append(searchText.trim().toUpperCase()).append("%' ");
				queryBuilder.append(" ) ");
				andFlag = true;
			}

			if (excludedStationIdsFlag) {
				if (andFlag) {
					queryBuilder.append(" and ");
				}
				queryBuilder.append(" station.stationId  not in ( ");
				StringBuilder stationIds = new StringBuilder();
				for (String stationId : excludedStationIds) {
					stationIds.append("'").append(StringEscapeUtils.escapeSql(stationId)).append("',");
				}
				// The trailing comma is cut from the id list before the list is closed.
				queryBuilder.append(stationIds.substring(0, stationIds.lastIndexOf(","))).append(" ) ");
			}
			queryBuilder.append(" order by station.callSign ");
			System.out.println(queryBuilder);
			Query query = getSession().createQuery(queryBuilder.toString());
			return query.list();
		} catch (RuntimeException re) {
			log.error("searchStations failed", re);
			throw re;
		}
	}
	
	/**
	 * Get the total number of program guide stations within the search criteria provided
	 * @param searchCriteria
	 * @return total PG Stations count.
	 */
	public int getPGStationsTotalCount(final PGSearchCriteria searchCriteria){
		log.debug("getting all program guide stations within the search criteria provided");
		
		// The session is fetched before the try block, so a failure in getSession is not logged by
		// the catch below.
		Session session = getSession();
		try {
			final StringBuilder countValue = new StringBuilder();
			
			// doWork cannot return a value, so the count is written into the final StringBuilder
			// as decimal text and then parsed back with Integer.parseInt.
			session.doWork(new Work(){
		        @Override
		        public void execute(Connection conn) throws SQLException {
		        	countValue.append(getStationCount(conn,searchCriteria));
		        }
		    });
			return Integer.parseInt(countValue.toString());
			
		} catch (RuntimeException re) {
			log.error("get PG Stations total count failed ", re);
			throw re;
		}
		
		
	}
	
	/**
	 * Retrieves the number of PG Stations with in the search criteria.
	 * 
	 * @param conn
	 * @param searchCriteria
	 * @return the number of PG Stations, 0 if none
	 * @throws SQLException
	 */
	private int getStationCount(Connection conn, PGSearchCriteria searchCriteria) throws SQLException{
        
        PreparedStatement stationCountPstmt = null;
        ResultSet rs = null;
        try 
        {
        	// The RM id is bound to the query's single placeholder.
        	stationCountPstmt = conn.prepareStatement(PG_STATION_COUNT_SQL_QUERY);
        	stationCountPstmt.setLong(1, searchCriteria.getRMId());
            
            rs = stationCountPstmt.executeQuery();
            // If the query returns no row, this method returns 0 instead of reading a column.
            if ( !rs.next())
                return 0;
            return rs.getInt(1);
        }
        catch( SQLException sqlEx )
        {
            log.fatal("Error while retrieving station count", sqlEx );         
            throw sqlEx;
        }
        finally 
        {
        	// The finally block closes the result set and statement on every path, including the
        	// early return for an empty result.
        	DBUtils.close(rs, stationCountPstmt);
        }
    }
	
	/**
	 * Deletes every Station one at a time through delete, so each goes through the session with
	 * its own logging rather than a single bulk statement; the rows disappear when the session
	 * flushes.
	 */
	public void deleteAll() {
		
		for (Station s : getAll(Station.class)) {
			delete(s);
		}
		
	}
	
}
