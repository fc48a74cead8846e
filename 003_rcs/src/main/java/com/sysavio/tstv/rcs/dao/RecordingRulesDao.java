/*
 * Reads and writes recording rules and searches the schedules they can record. It mixes Hibernate
 * HQL on the current session with plain JDBC SQL run inside Session.doWork. The list, count and
 * existence queries skip rules in state 2, and delete only sets a rule's state to 2, so a deleted
 * rule drops out of every lookup. The approval search builds a rownum-paged SQL statement for the
 * chosen search path, binds the page bounds, and folds the rows into RulesRecordingSummary objects
 * keyed by schedule and pool. getRecordingCount builds the matching count query for the same paths
 * so the pager can size itself.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.displaytag.properties.SortOrderEnum;
import com.sysavio.tstv.rcs.dto.RulesRecordingSummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ApproveRecordingForm;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.DBUtils;
import com.sysavio.tstv.rcs.util.OptionItem;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

/**
 * Holds no state beyond the shared logger. Every method gets its session from getSession() of
 * BaseDao and either queries through it or borrows its JDBC connection through doWork.
 */
public class RecordingRulesDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RecordingRulesDao.class);

	/**
	 * Returns one page of rules that are not in state 2 and are linked through RecRulesRmMap to
	 * any of the given rm ids. A null or empty id list skips the query and returns an empty list.
	 * getAllRecordingRulesCount applies the same filter, so the page and the total agree.
	 */
	public List<RecordingRules> getAllRecordingRules(
			PaginationInfo paginationInfo, List<Long> rmIds) {
		List<RecordingRules> recordingRules = new ArrayList<RecordingRules>();
		if (rmIds != null && !rmIds.isEmpty()) {
			try {
				// distinct is needed because a rule mapped to several of the listed rm ids would
				// otherwise come back once for each matching map row.
				StringBuilder queryBuilder = new StringBuilder(
						"select distinct rules from RecordingRules rules, RecRulesRmMap rulesrmMap where ")
						.append("rules.state !=").append(2);
				queryBuilder.append(" and ");
				queryBuilder.append(" rules = rulesrmMap.rule ")
						.append("and rulesrmMap.rm.rmId in").append(" ( ");
				StringBuilder rmIdsList = new StringBuilder();
				for (Long rmId : rmIds) {
					// Each id is quoted and followed by a comma. For ids 4 and 9 the builder holds
					// '4','9', and the trailing comma is cut below.
					rmIdsList.append("'").append(rmId).append("',");
				}

				// Cutting at the last comma drops the trailing separator. It relies on the guard
				// above: with no ids, lastIndexOf would return -1 and substring would throw.
				queryBuilder
						.append(rmIdsList.substring(0,
								rmIdsList.lastIndexOf(",")))
						.append(" ) ");
				// Falls back to ordering by name when the sort criterion is null, empty, or not a
				// dotted identifier path. Only strings shaped like name or rules.createDate are
				// written into the query text.
				if (paginationInfo.getSortCriterion() == null
						|| paginationInfo.getSortCriterion().isEmpty()
						|| !isPropertyPath(paginationInfo.getSortCriterion()))
					queryBuilder.append(" order by name");
				else {
					// getSortDirectionString turns the pager's direction into the keyword appended
					// after the sort property.
					queryBuilder.append(" order by ")
							.append(paginationInfo.getSortCriterion())
							.append(" ")
							.append(getSortDirectionString(paginationInfo
									.getSortDirection()));
				}

				Query query = getSession()
						.createQuery(queryBuilder.toString());

				// Hibernate skips the first rows and caps the row count. For example, start index
				// 20 with 10 per page returns the 21st to 30th rules in the chosen order.
				query.setFirstResult(paginationInfo.getResultStartingIndex());

				query.setMaxResults(paginationInfo.getResultsPerPage());
				recordingRules = query.list();

			} catch (RuntimeException ex) {
				// The error is logged and then rethrown unchanged, so callers still see the
				// failure.
				log.error(ex);
				throw ex;
			}
		}

		return recordingRules;
	}

	/**
	 * Accepts one or more identifiers joined by dots, each starting with a letter or underscore.
	 * For example, rules.name matches, while "name desc", "rules..name" and an empty string do
	 * not.
	 */
	private static boolean isPropertyPath(String value) {
		return value.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
	}

	/**
	 * Counts distinct rule ids under the same state and rm filter as the paged
	 * getAllRecordingRules, and returns 0 without a query for a null or empty list. The list is
	 * built and trimmed the same way.
	 */
	public int getAllRecordingRulesCount(List<Long> rmIds) {
		int totalRecordingRules = 0;
		
		if (rmIds != null && !rmIds.isEmpty()) {
			try {
				StringBuilder queryBuilder = new StringBuilder(
						" select count(distinct rules.ruleId) from RecordingRules rules, RecRulesRmMap rulesrmMap where ")
						.append("rules.state !=").append(2);
				queryBuilder.append(" and ");
				queryBuilder.append(" rules = rulesrmMap.rule ")
						.append("and rulesrmMap.rm.rmId in").append(" ( ");
				StringBuilder rmIdsList = new StringBuilder();
				for (Long rmId : rmIds) {
					rmIdsList.append("'").append(rmId).append("',");
				}

				queryBuilder
						.append(rmIdsList.substring(0,
								rmIdsList.lastIndexOf(",")))
						.append(" ) ");

				Query query = getSession()
						.createQuery(queryBuilder.toString());
				// The count query yields exactly one row, so the first element of iterate() is the
				// total.
				Iterator<Long> totalCountItr = query.iterate();
				// HQL count returns a Long, and intValue narrows it to the int the pager expects.
				totalRecordingRules = totalCountItr.next().intValue();
	

			} catch (RuntimeException ex) {
				log.error(ex);
				throw ex;
			}
		}

		return totalRecordingRules;

	}

	/**
	 * Counts rules not in state 2 whose posterImageName equals imageName. A null or empty name
	 * returns 0 without touching the database.
	 */
	public int getRecordingRulesCountByImageName(String imageName) {
		int totalRecordingRules = 0;

		if (StringUtils.isEmpty(imageName))
			return totalRecordingRules;

		try {
			
			StringBuilder hql = new StringBuilder();
			hql.append("select count(distinct rules.ruleId) from RecordingRules rules ")
			   .append(" where rules.state != ").append(2).append(" and rules.posterImageName = :imageName");
			   
			Query query = getSession().createQuery(hql.toString());
			// The image name is bound as a named parameter, so its text is never spliced into the
			// HQL.
			query.setString("imageName", imageName);
			Iterator<Long> totalCountItr = query.iterate();
			totalRecordingRules = totalCountItr.next().intValue();

		} catch (RuntimeException ex) {
			log.error(ex);
			throw ex;
		}

		return totalRecordingRules;

	}
	
	/**
	 * Fetch recording rules count based on rule id.
	 * if it is 0, checking the same instance is available based on rule name.
	 * Otherwise, checks for equivalent instance excluding the rule id.
	 * 
	 *
	 * @param name  The recording instance name
	 * @param ruleId The recording rule id
	 */
	public boolean isRuleExists(long ruleId, String name) {
		try 
		{
    		String queryString="";
    		// A positive ruleId means an existing rule is being edited, so that rule is left out
    		// and only another rule with the same name counts. Zero or a negative id checks every
    		// rule not in state 2.
    		if(ruleId > 0L) {
    			// escapeSql doubles single quotes, so a name such as it's becomes it''s and stays
    			// inside the HQL string literal.
    			queryString = "select count(ruleId) from RecordingRules where name='"+ StringEscapeUtils.escapeSql(name) +"' and state !="+2 + " and ruleId !="+ruleId;
    		} else {
    			queryString = "select count(ruleId) from RecordingRules where name='"+ StringEscapeUtils.escapeSql(name) +"' and state !="+2;
    		}
    		
    		// The single count row comes back as a Long. Any value above zero means another rule
    		// already uses the name.
    		long count =(Long)getSession().createQuery(queryString).iterate().next();
    		if(count <= 0) {
    			return false;
    		}
    		
    		return true;
    	} catch (RuntimeException re) {
    		log.error("failed to get isRuleExists--", re);
    		throw re;
    	}
	}

	/**
	 * Returns every state 1 rule whose autoApprove is false, with no rm filter. The rules are
	 * sorted by lower-cased name, so the ordering ignores case.
	 */
	public List<RecordingRules> getNonAutoApproveRecordingRules() {
		List<RecordingRules> recordingRules = null;

		try {
			StringBuilder queryBuilder = new StringBuilder(
					" from RecordingRules rules ");
			// Appending Boolean.FALSE writes the literal false into the HQL text.
			queryBuilder
					.append(" where rules.autoApprove=").append(Boolean.FALSE)
					.append(" and rules.state =").append(1)
					.append(" order by lower(name)");

			Query query = getSession().createQuery(queryBuilder.toString());

			recordingRules = query.list();

		} catch (RuntimeException ex) {
			log.error(ex);
			throw ex;
		}
		return recordingRules;
	}

	/**
	 * Returns state 1 rules that have at least one RecRulesRmMap row, sorted by lower-cased name.
	 * An empty id list is allowed here: the in-clause is left out, so the result covers every
	 * mapped state 1 rule.
	 */
	public List<RecordingRules> getAllRecordingRules(List<Long> rmIds) {
		List<RecordingRules> recordingRules = null;

		try {
			StringBuilder queryBuilder = new StringBuilder(
					"select distinct rules from RecordingRules rules, RecRulesRmMap rulesrmMap ")
					.append(" where rules.state =").append(1);
			queryBuilder.append(" and ");
			queryBuilder.append(" rules = rulesrmMap.rule");
			
			StringBuilder rmIdsList = new StringBuilder();
	        for (Long rmId : rmIds) {
	            rmIdsList.append("'").append(rmId).append("',");
	        }
	        // The length check takes the place of the empty-list guard used by the paged variant.
	        // Without it, substring would get an end index of -1 when no ids were given.
	        if (rmIdsList.length() > 0) {
	            queryBuilder.append(" and rulesrmMap.rm.rmId in").append(" ( ");
	            queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(",")))
	            			.append(" ) ");
	        }
			queryBuilder.append(" ORDER BY lower(rules.name)");

			Query query = getSession().createQuery(queryBuilder.toString());

			recordingRules = query.list();

		} catch (RuntimeException ex) {
			log.error("Error while fetching recording rules", ex);
			throw ex;
		}

		return recordingRules;
	}

	/**
	 * Makes a new rule persistent in the current session. Hibernate may delay the insert until the
	 * session flushes.
	 */
	public void persist(RecordingRules transientInstance) {
		log.debug("persisting RecordingRules instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts a transient rule or reattaches a detached one so its changes are
	 * written at the next flush.
	 */
	public void attachDirty(RecordingRules instance) {
		log.debug("attaching dirty RecordingRules instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * lock with LockMode.NONE reassociates a detached rule with the session without a database
	 * lock or version check.
	 */
	public void attachClean(RecordingRules instance) {
		log.debug("attaching clean RecordingRules instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Does not remove the row. A bulk HQL update sets state to 2 for the rule's id, which is the
	 * value the list, count and existence queries here exclude.
	 */
	public void delete(RecordingRules persistentInstance) {
		log.debug("deleting RecordingRules instance");
		try {
			String query = "update RecordingRules set state=:newState where ruleId= :oldRuleId";
			// Only getRuleId is read from the argument. Bulk updates bypass the session cache, so
			// a rule instance already loaded keeps its old state in memory.
			getSession().createQuery(query)
					.setInteger("newState", 2)
					.setLong("oldRuleId", persistentInstance.getRuleId())
					.executeUpdate();
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Copies the detached rule's fields onto the persistent instance with the same id and returns
	 * that managed copy. The argument itself stays detached, so callers should continue with the
	 * returned object.
	 */
	public RecordingRules merge(RecordingRules detachedInstance) {
		log.debug("merging RecordingRules instance");
		try {
			RecordingRules result = (RecordingRules) getSession().merge(
					detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Session.get hits the database (or session cache) instead of returning a proxy, so a missing
	 * id yields null rather than an exception.
	 */
	public RecordingRules findById(java.lang.Long id) {
		log.debug("getting RecordingRules instance with id: " + id);
		try {
			RecordingRules instance = (RecordingRules) getSession().get(
					RecordingRules.class.getName(), id);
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
	 * Example.create matches on the instance's property values. By default it ignores null
	 * properties, the identifier and associations, so a blank rule matches every row.
	 */
	public List<RecordingRules> findByExample(RecordingRules instance) {
		log.debug("finding RecordingRules instance by example");
		try {
			List<RecordingRules> results = (List<RecordingRules>) getSession()
					.createCriteria(RecordingRules.class.getName()).add(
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
     * Builds option items holding rule id and name for state 1 rules that need manual approval and
     * are mapped to any of the given rm ids. A null or empty id list returns an empty list before
     * the substring below could fail.
     */
    public List<OptionItem> listNonAutoApproveRecRulesSummary(List<Long> rmIds)
    {
        List<OptionItem> rulesOptions = new ArrayList<OptionItem>();
        
        if(rmIds == null || rmIds.isEmpty())
            return rulesOptions;
        
        StringBuilder queryBuilder = new StringBuilder();
        // A constructor expression in HQL needs the fully qualified class name, which getName
        // supplies.
        queryBuilder.append("select new ")
                    .append(OptionItem.class.getName())
                    .append("(r.ruleId, r.name) from RecordingRules as r, RecRulesRmMap rulesrmMap where r.autoApprove is false and r.state=")
                    .append(1);
        queryBuilder.append(" and ");
        queryBuilder.append(" r = rulesrmMap.rule");
        
        StringBuilder rmIdsList = new StringBuilder();
        for (Long rmId : rmIds) {
            rmIdsList.append("'").append(rmId).append("',");
        }

        queryBuilder.append(" and rulesrmMap.rm.rmId in").append(" ( ");
        queryBuilder.append(rmIdsList.substring(0, rmIdsList.lastIndexOf(","))).append(" ) ");
        
        
        // group by collapses the duplicates a rule would produce for each matching map row, the
        // same job distinct does in the other rule queries.
        queryBuilder.append(" group by r.ruleId, r.name ORDER BY lower(r.name)");

        Query listRecRulesSummaryQuery = getSession().createQuery(queryBuilder.toString());
        rulesOptions = listRecRulesSummaryQuery.list();
        return rulesOptions;
    }


    /**
     * This method is called when searching for parent recordables of a rule
     * using quick search and program/series search.
     * 
     * This method also called when search the recording with details 
     * search
     * 
     * Ordering is by start time, end time, title, channel, guide region
     */
    public List<RulesRecordingSummary> searchRecording(ApproveRecordingForm form,
                                                    List<Long> userRmIds,
                                                    PaginationInfo paginationInfo) 
    {
       
        // The page size and start index are later bound as the upper and lower rownum limits of
        // the SQL paging wrapper.
        int resultPerPage = paginationInfo.getResultsPerPage();
        int resultStartIndex = paginationInfo.getResultStartingIndex();
        
        String sortCriteria = paginationInfo.getSortCriterion();
        SortOrderEnum sortDirection = paginationInfo.getSortDirection();
        
        String searchType = form.getSearchType();
        List<RulesRecordingSummary> rulesRecSummaryList;
        // Any search type other than ruleSearch, including unknown values, takes the detail search
        // path.
        if(searchType.equals("ruleSearch")) {
            /** 
             * In case of quick search and program/series search.
             * search the parent recordables associated with the rule.
             */
            rulesRecSummaryList = searchRecordingRuleSearch(form,
                                                            userRmIds,
                                                            resultPerPage,
                                                            resultStartIndex,
                                                            sortCriteria,
                                                            sortDirection);
        } else {
            /**
             * In case of details search
             */
            rulesRecSummaryList = searchRecordingDetailSearch(form,
                                                              userRmIds,
                                                              resultPerPage,
                                                              resultStartIndex, 
                                                              sortCriteria,
                                                              sortDirection);
        }
        return rulesRecSummaryList;
    }

    /**
     * This method is called when searching for parent recordables of the rule
     * using quick search and program/series search.
     * 
     * Returns the list of rules and recording for the given recordable parent. 
     * Ordering is by start time, end time, title, channel, guide region
     */
    private List<RulesRecordingSummary> searchRecordingRuleSearch(final ApproveRecordingForm form, 
                                                               final List<Long> userRmIds,
                                                               final int resultPerPage,
                                                               final int resultStartIndex,
                                                               final String sortCriteria,
                                                               final SortOrderEnum sortDirection) {
        // The list is final so the anonymous Work can fill it. doWork runs execute on the
        // session's JDBC connection before returning, so the list is complete by the return.
        final List<RulesRecordingSummary> rulesRecSummaryList = new ArrayList<RulesRecordingSummary>();
        getSession().doWork(new Work() {
            public void execute(Connection conn) throws SQLException {
                try {
                    List<RulesRecordingSummary> resultList = 
                                searchRecordingRuleSearchInternal(conn,form , userRmIds,  resultPerPage,  resultStartIndex ,
                                                                  sortCriteria, sortDirection);
                    rulesRecSummaryList.addAll(resultList);
                } catch (SQLException sqlEx) {
                    // SQLExceptions are logged at fatal here and rethrown to doWork. The internal
                    // method deliberately leaves the logging to this level.
                    log.fatal("Error while retrieving rules recording summary", sqlEx);
                    throw sqlEx;
                }
            }
        });
        return rulesRecSummaryList;
    }
    
    private List<RulesRecordingSummary> searchRecordingRuleSearchInternal(Connection conn, 
                                                                       ApproveRecordingForm form, 
                                                                       List<Long> userRmIds, 
                                                                       int resultPerPage, 
                                                                       int resultStartIndex, 
                                                                       String sortCriteria,
                                                                       SortOrderEnum sortDirection) throws SQLException {

        StringBuilder queryBuilder = new StringBuilder();
        /**
         * In case of quick search and program/series search.
         * search the parent recordables associated with the rule.
         */
        if("qsRules".equals(form.getQuickSearchSelection())) {
            /**
             * Search the recording for rules selected 
             * using rules quick search
             */
            
            String[] ruleSelected = form.getRecordingRuleList();
            // An empty rule selection or an empty rm list returns an empty page at once. Either
            // would otherwise produce an empty in-list and invalid SQL.
            if(ruleSelected.length == 0 || userRmIds.isEmpty()) {
                return new ArrayList<RulesRecordingSummary>();
            }
            
            // Three-level paging. The inner select finds distinct matching schedules in sort
            // order; the middle level numbers those rows with rownum and keeps numbers up to start
            // plus size; the outer level drops rows numbered at or below start.
            queryBuilder.append("SELECT b.* FROM ")
                    .append("(select a.*, rownum rownum_ from ")
                    .append("(select distinct rrv.schedule_id, rrv.schedule_start_time start_time,");
            queryBuilder.append(" rrv.schedule_end_time end_time,")
                    .append(" rrv.program_title prg_title,")
                    .append(" rrv.contract_title ctr_title,")
                    .append(" rrv.station_call_sign call_sign,")
                    .append(" pool.pool_id,")
                    .append(" he.headend_location,")
                    .append(" he.time_zone,")
                    .append(" rm.name rm_name")
                    .append(" from ");

            // The rule view supplies schedule, title and call-sign columns. Headend, rm and pool
            // rows are joined by rm and headend id, and only rm rows with is_Deleted 0 count.
            queryBuilder.append("rec_rules_view rrv, headend he, rm rm, rtc_pool pool")
                        .append(" where rm.rm_id in (");
            // skipComma writes commas only between ids, so ids 3 and 7 give 3,7. These are Long
            // values appended unquoted, unlike the quoted HQL lists above.
            boolean skipComma = true;
            for(Long userRmId : userRmIds) {
                if(skipComma) {
                    skipComma = false;
                } else {
                    queryBuilder.append(",");
                }
                queryBuilder.append(userRmId);
            }
            
            queryBuilder.append(")")
                        .append(" and rm.is_Deleted=0 ")
                        .append("and")
                        .append(" he.headend_id = rm.headend_id")
                        .append(" and")
                        .append(" he.headend_id = rrv.headend_id")
                        .append(" and")
                        .append(" rrv.rm_id = rm.rm_id")
                        .append(" and")
                        .append(" pool.rm_id = rm.rm_id")
                        .append(" and")
                        .append(" rrv.rule_id in (");
            
            // Rule ids arrive as strings from the form, so each is escaped and quoted. For
            // example, ids 5 and 8 give '5','8'.
            for (int index = 0; index < ruleSelected.length; index++) {
                if (index != 0) {
                    queryBuilder.append(",");
                }
                String ruleId = ruleSelected[index];
                queryBuilder.append("'").append(StringEscapeUtils.escapeSql(ruleId)).append("'");
            }
            queryBuilder.append(")");
            
            // Only schedules starting at or after the database's current time are listed.
            queryBuilder.append(" and rrv.schedule_start_time >= current_timestamp ");
            
            // The same order by clause is used inside the numbered subquery, so rownum follows the
            // chosen order. It is repeated on the outer select because rows leaving it carry no
            // guaranteed order otherwise.
            String sortOption = getSortOptionSQL(sortCriteria, sortDirection);
            queryBuilder.append(sortOption);
            
            queryBuilder.append(") a where rownum <= ?) b ");
            queryBuilder.append(" where rownum_ > ?");
            queryBuilder.append(sortOption);
        } else {
            /**
             * Search the recording for programs/series selected 
             * using program/series search.
             */

            long[] rightsSelected = form.getSelectedRights();
            // Program/series search reads the rights tables instead of the rule view. It keeps
            // recordable schedules on stations in the rm's lineup, for state 1 rights under status
            // 1 contracts. A schedule is dropped once its pool already has a recording in any
            // status other than 1.
            queryBuilder.append("SELECT b.* FROM ")
                    .append("(select a.*, rownum rownum_ from ")
                    .append("(select distinct s.schedule_id, s.start_time, s.end_time, p.title prg_title, st.call_sign, he.headend_id, he.headend_location, he.time_zone, rm.name rm_name, c.title ctr_title, pool.pool_id from ");
            queryBuilder.append("recordable_rights_map rrm, right_ r, rtc_pool pool, contract c, schedule s, program p, station st, headend he, rm_lineup rml, rm rm");

            queryBuilder.append(" where rm.rm_id in (");
            boolean skipComma = true;
            for(Long userRmId : userRmIds) {
                if(skipComma) {
                    skipComma = false;
                } else {
                    queryBuilder.append(",");
                }
                queryBuilder.append(userRmId);
            }

            queryBuilder.append(")")
                        .append(" and")
                        .append(" r.right_id = rrm.right_id")
                        .append(" AND")
                        .append(" pool.rm_id = rrm.rm_id")
                        .append(" AND")
                        .append(" rrm.rm_id = rm.rm_id")
                        .append(" AND")
                        .append(" r.state = ")
                        .append(1)
                        .append(" AND c.status = ")
                        .append(1)
                        .append(" AND ")
                        .append("r.contract_id = c.contract_id")
                        .append(" AND ")
                        .append("rm.is_deleted = 0")
                        .append(" AND ")
                        .append("p.program_id = s.program_id")
                        .append(" AND ")
                        .append("st.station_id = s.station_id")
                        .append(" AND ")
                        .append("he.headend_id = rm.headend_id")
                        .append(" AND ")
                        .append("s.recordable = 1")
                        .append(" AND ")
                        .append("s.schedule_id = rrm.schedule_id")
                        .append(" AND ")
                        .append("rml.rm_id = rm.rm_id")
                        .append(" AND ")
                        .append("rml.station_id = s.station_id")
                        .append(" AND ")
                        .append("NOT EXISTS (SELECT 1 FROM recording rec WHERE rec.schedule_id = s.schedule_id AND rec.pool_id = pool.pool_id AND rec.status <> ")
                        .append(1)
                        .append(" ) ");
            queryBuilder.append(" AND r.right_id in ( ");
            // Right ids are long values appended without quotes. Unlike the rule branch, there is
            // no early return for an empty selection here.
            for (int index = 0; index < rightsSelected.length; index++) {
                if (index != 0) {
                    queryBuilder.append(",");
                }
                long rightId = rightsSelected[index];
                queryBuilder.append(rightId);
            }
            queryBuilder.append(")");
            
            queryBuilder.append(" and s.start_time >= current_timestamp ");
            
            String sortOption = getSortOptionSQL(sortCriteria, sortDirection);
            queryBuilder.append(sortOption);
            
            queryBuilder.append(") a where rownum <= ?) b ");
            queryBuilder.append(" where rownum_ > ?");
            queryBuilder.append(sortOption);
        }

        PreparedStatement ruleRecordingPstmt = null;
        ResultSet ruleRecResultSet = null;
        try {
            ruleRecordingPstmt = conn.prepareStatement(queryBuilder.toString());
            // Parameter 1 is the upper rownum limit and parameter 2 the lower one, matching the
            // order of the two placeholders. For example, start 20 and size 10 bind 30 and 20,
            // which yields rows 21 to 30.
            ruleRecordingPstmt.setInt(1, resultStartIndex + resultPerPage);
            ruleRecordingPstmt.setInt(2, resultStartIndex);
            
            ruleRecResultSet = ruleRecordingPstmt.executeQuery();
            // Rows are folded per schedule and pool, so the page may hold fewer summaries than
            // rows fetched.
            List<RulesRecordingSummary> ruleRecSummaryList = createRulesRecordingSummaryList(ruleRecResultSet);
            return ruleRecSummaryList;
        } catch (SQLException sqlEx) {
            /**
             * Exception propogated to caller method, which in turn logs the error.
             */
            throw sqlEx;
        } finally {
            // Closes the result set and statement on success and on failure. The connection
            // belongs to the session and stays open.
            DBUtils.close(ruleRecResultSet, ruleRecordingPstmt);
        }
    }

    /**
     * Perform detail search and list the recordings matching search criteria.
     */
    private List<RulesRecordingSummary> searchRecordingDetailSearch(final ApproveRecordingForm form, 
                                                                final List<Long> userRmIds,
                                                                final int resultPerPage,
                                                                final int resultStartIndex,
                                                                final String sortCriteria, 
                                                                final SortOrderEnum sortDirection) {
        
        // Same doWork pattern as the rule search: the detail query runs on the session's
        // connection and fills the final list.
        final List<RulesRecordingSummary> rulesRecSummaryList = new ArrayList<RulesRecordingSummary>();
        getSession().doWork(new Work() {
            public void execute(Connection conn) throws SQLException {
                try {
                    List<RulesRecordingSummary> resultList = 
                                searchRecordingDetailSearchInternal (conn, form , userRmIds,  resultPerPage,  resultStartIndex ,
                                                                     sortCriteria, sortDirection);
                    rulesRecSummaryList.addAll(resultList);
                } catch (SQLException sqlEx) {
                    log.fatal("Error while retrieving rules recording summary", sqlEx);
                    throw sqlEx;
                }
            }
        });
        return rulesRecSummaryList;
        
        
    }

    private List<RulesRecordingSummary> searchRecordingDetailSearchInternal(Connection conn, 
                                                            ApproveRecordingForm form, 
                                                            List<Long> userRmIds, 
                                                            int resultPerPage, 
                                                            int resultStartIndex, 
                                                            String sortCriteria,
                                                            SortOrderEnum sortDirection) throws SQLException {
        // With no rm ids there is nothing to search. Returning early also avoids an empty in-list
        // in the SQL.
        if (userRmIds.isEmpty()) {
            return new ArrayList<RulesRecordingSummary>();
        }       
        StringBuilder queryBuilder = new StringBuilder();
        // Uses the same select list and joins as the program/series branch. Only the filters
        // appended by applyRecordingSearchCondition differ.
        queryBuilder.append("SELECT b.* FROM ")
                .append("(select a.*, rownum rownum_ from ")
                .append("(select distinct s.schedule_id, s.start_time, s.end_time, p.title prg_title, st.call_sign, he.headend_id, he.headend_location, he.time_zone, rm.name rm_name, c.title ctr_title, pool.pool_id from ");
         queryBuilder.append("recordable_rights_map rrm, right_ r, rtc_pool pool, contract c, schedule s, program p, station st, headend he, rm_lineup rml, rm rm");

         queryBuilder.append(" where rm.rm_id in (");
         boolean skipComma = true;
         for(Long userRmId : userRmIds) {
             if(skipComma) {
                 skipComma = false;
             } else {
                 queryBuilder.append(",");
             }
             queryBuilder.append(userRmId);
         }

                   queryBuilder.append(")")
                     .append(" and")
                     .append(" r.right_id = rrm.right_id")
                     .append(" AND")
                     .append(" pool.rm_id = rrm.rm_id")
                     .append(" AND")
                     .append(" rrm.rm_id = rm.rm_id")
                     .append(" AND")
                     .append(" r.state = ")
                     .append(1)
                     .append(" AND c.status = ")
                     .append(1)
                     .append(" AND ")
                     .append("r.contract_id = c.contract_id")
                     .append(" AND ")
                     .append("rm.is_deleted = 0")
                     .append(" AND ")
                     .append("p.program_id = s.program_id")
                     .append(" AND ")
                     .append("st.station_id = s.station_id")
                     .append(" AND ")
                     .append("he.headend_id = rm.headend_id")
                     .append(" AND ")
                     .append("s.recordable = 1")
                     .append(" AND ")
                     .append("s.schedule_id = rrm.schedule_id")
                     .append(" AND ")
                     .append("rml.rm_id = rm.rm_id")
                     .append(" AND ")
                     .append("rml.station_id = s.station_id")
                     .append(" AND ")
                     .append("NOT EXISTS (SELECT 1 FROM recording rec WHERE rec.schedule_id = s.schedule_id AND rec.pool_id = pool.pool_id AND rec.status <> ")
                     .append(1)
                     .append(" ) ");
        // applyRecordingSearchCondition always adds a start time lower bound, so this path needs
        // no fixed current_timestamp clause of its own.
        queryBuilder.append(applyRecordingSearchCondition(form));
         String sortOption = getSortOptionSQL(sortCriteria, sortDirection);
         queryBuilder.append(sortOption);
         queryBuilder.append(") a where rownum <= ?) b ");
         queryBuilder.append(" where rownum_ > ?");
         queryBuilder.append(sortOption);
        
        PreparedStatement ruleRecordingPstmt = null;
        ResultSet ruleRecResultSet = null;
        try {
            ruleRecordingPstmt = conn.prepareStatement(queryBuilder.toString());
            // Binds the rownum limits in the same order as the rule search: start plus size, then
            // start.
            ruleRecordingPstmt.setInt(1, resultStartIndex + resultPerPage);
            ruleRecordingPstmt.setInt(2, resultStartIndex);
            
            ruleRecResultSet = ruleRecordingPstmt.executeQuery();
            List<RulesRecordingSummary> ruleRecSummaryList = createRulesRecordingSummaryList(ruleRecResultSet);
            return ruleRecSummaryList;
        } catch (SQLException sqlEx) {
            /**
             * Exception propogated to caller method, which in turn logs the error.
             */
            throw sqlEx;
        } finally {
            DBUtils.close(ruleRecResultSet, ruleRecordingPstmt);
        }
    }
    /**
     * Maps the pager's sort key to a column alias present in both search selects. A null or
     * unknown key keeps start_time, and guideRegion and headend_location give the same column.
     */
    private String getSortOptionSQL(String sortCriteria, SortOrderEnum sortDirection) {
        String sortOption = " order by start_time ";
        
        if (sortCriteria != null) {
            if (sortCriteria.equals("title")) {
                sortOption = " order by prg_title ";
            } else if (sortCriteria.equals("channel")) {
                sortOption = " order by call_sign ";
            } else if (sortCriteria.equals("guideRegion")) {
                sortOption = " order by headend_location ";
            } else if (sortCriteria.equals("startTime")) {
                sortOption = " order by start_time ";
            } else if (sortCriteria.equals("endTime")) {
                sortOption = " order by end_time ";
            } else if (sortCriteria.equals("headend_location")) {
                sortOption = " order by headend_location ";
            }
            
            // desc is added only when a key was supplied, so a null key always sorts ascending by
            // start time, while an unknown key can still sort descending.
            if (sortDirection == SortOrderEnum.DESCENDING) {
                sortOption += " desc ";
            }
        }
        return sortOption;
    }
    
    /**
     * This method itereates and finds the recording based on the user selection.
     * The criteria handles with both Detail search and Quick search method
     */
    public int getRecordingCount(
            final ApproveRecordingForm form, List<Long> userRmIds) {
        // Builds a count query that mirrors the page query of the chosen path, counting distinct
        // schedule and pool pairs. The count runs on the session's connection through doWork.
        StringBuilder queryBuilder = new StringBuilder();
        String searchType = form.getSearchType();
        // An empty rm list counts as 0 before any SQL is built, matching the empty pages returned
        // by the search methods.
        if(userRmIds.isEmpty()) {
            return 0;
        }
        if(searchType.equals("ruleSearch")) {
            /**
             * List the count of recordings using rules quick search 
             */
            if("qsRules".equals(form.getQuickSearchSelection())) {
                String[] ruleSelected = form.getRecordingRuleList();
                // No selected rules means no recordings, so 0 is returned without a query.
                if(ruleSelected.length == 0) {
                    return 0;
                }
                // Counts distinct schedule_id and pool_id pairs from the rule view for the user's
                // non-deleted rm rows and the selected rules, limited to future start times.
                queryBuilder.append("select count(1) from ");
                queryBuilder.append("(select distinct rrv.schedule_id, rrv.pool_id from ");
                queryBuilder.append("rec_rules_view rrv, rm rm ")
                            .append(" where rm.rm_id in (");
                boolean skipComma = true;
                for(Long userRmId : userRmIds) {
                    if(skipComma) {
                        skipComma = false;
                    } else {
                        queryBuilder.append(",");
                    }
                    queryBuilder.append(userRmId);
                }
                queryBuilder.append(")")
                		    .append(" and rm.rm_id = rrv.rm_id")
                		    .append(" and rm.is_Deleted=0")
		                    .append(" and rrv.rule_id in (");
                for (int index = 0; index < ruleSelected.length; index++) {
                    if (index != 0) {
                        queryBuilder.append(",");
                    }
                    String ruleId = ruleSelected[index];
                    queryBuilder.append("'").append(StringEscapeUtils.escapeSql(ruleId)).append("'");
                }
                queryBuilder.append(")");
                queryBuilder.append(
                " and rrv.schedule_start_time >= current_timestamp ) rrv_count");
                
            } else {
                /**
                 * List the count of recordings using parent program/series search  
                 */
                long[] rightsSelected =  form.getSelectedRights();
                // An empty rights selection counts as 0, so the in-list below always has at least
                // one id.
                if(rightsSelected.length == 0) {
                    return 0;
                }
                // Counts the same distinct schedule and pool pairs that the program/series page
                // query returns, using the identical join and filter set.
                queryBuilder.append("select count(1) from ")
                             .append("(select distinct s.schedule_id, pool.pool_id from ");
                queryBuilder.append("recordable_rights_map rrm, right_ r, rtc_pool pool, contract c, schedule s, program p, station st, headend he, rm_lineup rml, rm rm");

                queryBuilder.append(" where rm.rm_id in (");
                boolean skipComma = true;
                for(Long userRmId : userRmIds) {
                    if(skipComma) {
                        skipComma = false;
                    } else {
                        queryBuilder.append(",");
                    }
                    queryBuilder.append(userRmId);
                }

                            queryBuilder.append(")")
                              .append(" and")
                              .append(" r.right_id = rrm.right_id")
                              .append(" AND")
                              .append(" pool.rm_id = rrm.rm_id")
                              .append(" AND")
                              .append(" rrm.rm_id = rm.rm_id")
                              .append(" AND")
                              .append(" r.state = ")
                              .append(1)
                              .append(" AND c.status = ")
                              .append(1)
                              .append(" AND ")
                              .append("r.contract_id = c.contract_id")
                              .append(" AND ")
                              .append("rm.is_deleted = 0")
                              .append(" AND ")
                              .append("p.program_id = s.program_id")
                              .append(" AND ")
                              .append("st.station_id = s.station_id")
                              .append(" AND ")
                              .append("he.headend_id = rm.headend_id")
                              .append(" AND ")
                              .append("s.recordable = 1")
                              .append(" AND ")
                              .append("s.schedule_id = rrm.schedule_id")
                              .append(" AND ")
                              .append("rml.rm_id = rm.rm_id")
                              .append(" AND ")
                              .append("rml.station_id = s.station_id")
                              .append(" AND ")
                              .append("NOT EXISTS (SELECT 1 FROM recording rec WHERE rec.schedule_id = s.schedule_id AND rec.pool_id = pool.pool_id AND rec.status <> ")
                              .append(1)
                              .append(" ) ");
                queryBuilder.append(" AND r.right_id in ( ");
                for (int index = 0; index < rightsSelected.length; index++) {
                    if (index != 0) {
                        queryBuilder.append(",");
                    }
                    long rightId = rightsSelected[index];
                    queryBuilder.append(rightId);
                }
                queryBuilder.append(")");
                queryBuilder.append(
                " and s.start_time >= current_timestamp ");
                queryBuilder.append(") rrv_count");
            }
        } else {
            /**
             * List the count of recordings for details search selection 
             */
            
            queryBuilder.append("SELECT COUNT(1) from ")
                        .append("(select distinct s.schedule_id, pool.pool_id from ");
            queryBuilder.append("recordable_rights_map rrm, right_ r, rtc_pool pool, contract c, schedule s, program p, station st, headend he, rm_lineup rml, rm rm");

            queryBuilder.append(" where rm.rm_id in (");
            boolean skipComma = true;
            for(Long userRmId : userRmIds) {
                if(skipComma) {
                    skipComma = false;
                } else {
                    queryBuilder.append(",");
                }
                queryBuilder.append(userRmId);
            }

                        queryBuilder.append(")")
                          .append(" and")
                          .append(" r.right_id = rrm.right_id")
                          .append(" AND")
                          .append(" pool.rm_id = rrm.rm_id")
                          .append(" AND")
                          .append(" rrm.rm_id = rm.rm_id")
                          .append(" AND")
                          .append(" r.state = ")
                          .append(1)
                          .append(" AND c.status = ")
                          .append(1)
                          .append(" AND ")
                          .append("r.contract_id = c.contract_id")
                          .append(" AND ")
                          .append("rm.is_deleted = 0")
                          .append(" AND ")
                          .append("p.program_id = s.program_id")
                          .append(" AND ")
                          .append("st.station_id = s.station_id")
                          .append(" AND ")
                          .append("he.headend_id = rm.headend_id")
                          .append(" AND ")
                          .append("s.recordable = 1")
                          .append(" AND ")
                          .append("s.schedule_id = rrm.schedule_id")
                          .append(" AND ")
                          .append("rml.rm_id = rm.rm_id")
                          .append(" AND ")
                          .append("rml.station_id = s.station_id")
                          .append(" AND ")
                          .append("NOT EXISTS (SELECT 1 FROM recording rec WHERE rec.schedule_id = s.schedule_id AND rec.pool_id = pool.pool_id AND rec.status <> ")
                          .append(1)
                          .append(" ) ");
            queryBuilder.append(applyRecordingSearchCondition(form));
            queryBuilder.append(" ) approve_recording ");
        }
        // A StringBuilder carries the count out of the anonymous Work. The number is appended as
        // text and parsed back into an int after doWork returns.
        final StringBuilder countValue = new StringBuilder();
        getSession().doWork(new Work() {
            public void execute(Connection conn) throws SQLException {
               countValue.append(getRecordingCount(conn, form, queryBuilder.toString()));
            }
        });
        return Integer.parseInt(countValue.toString());
    }
    
    /**
     * Runs the given count SQL and returns the first column of the first row, or 0 if no row comes
     * back. The form argument is not read. Failures are logged at fatal and rethrown, and the
     * statement and result set are always closed.
     */
    private int getRecordingCount(Connection conn, ApproveRecordingForm form, String queryString) throws SQLException {
        PreparedStatement scheduleCountPstmt = null;
        ResultSet rs = null;
        try {
            scheduleCountPstmt = conn.prepareStatement(queryString);
            rs = scheduleCountPstmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (SQLException sqlEx) {
            log.fatal("Error while retrieving rules recording summary count", sqlEx);
            throw sqlEx;
        } finally {
            DBUtils.close(rs, scheduleCountPstmt);
        }
    }
    
    /**
     * Turns the detail search form into extra SQL predicates, each starting with and so it can
     * follow the fixed joins. Text values are escaped and quoted before being concatenated. The
     * predicates assume the aliases s for schedule and he for headend from the enclosing query.
     */
    private String applyRecordingSearchCondition(final ApproveRecordingForm form) {
        StringBuilder queryBuilder = new StringBuilder();

        //Apply channel condition..
        String channelIdCommsSeparated = form.getChannelIdsCommaSeparated();
        if(StringUtils.isNotEmpty(channelIdCommsSeparated)) {
            queryBuilder.append(" and s.station_id in (");
            // A list such as 12,15 gives "and s.station_id in ('12','15')".
            String[] channelIdArray = channelIdCommsSeparated.split(",");
            for(int index=0;index<channelIdArray.length;index++) {
                String channelId = channelIdArray[index];
                queryBuilder.append("'").append(StringEscapeUtils.escapeSql(channelId)).append("'");
                
                if(index != channelIdArray.length-1) {
                    queryBuilder.append(",");
                }
            }
            queryBuilder.append(") ");
        }
        
        //Apply program/series condition
        queryBuilder.append(getProgramAndSeriesCondition(form));
        
        //Apply HD type condition
        String hdOption = form.getHd();
        // An empty hd option applies no filter. Y requires hd_tv of Y and any other value requires
        // N, both compared upper-cased.
        if(!hdOption.equals("")) {
        	if(hdOption.equals("Y")) {
        		queryBuilder.append(" and upper(s.hd_tv) = 'Y' ");
        	} else {
        		queryBuilder.append(" and upper(s.hd_tv) = 'N' ");
        	}
        }
        
        //Apply repeat condition        
        String repeatOption = form.getRepeat();
        // Repeat works like the hd option: empty means no filter, Y keeps repeats, and any other
        // value keeps non-repeats.
        if(!repeatOption.equals("")) {
        	if(repeatOption.equals("Y")) {
        		queryBuilder.append(" and upper(s.repeat) = 'Y' ");
        	} else {
        		queryBuilder.append(" and upper(s.repeat) = 'N' ");
        	}
        }
        
        //Apply Live type condition       
        String liveOption = form.getLive();
        if(!liveOption.equals("")) {
            // Live matches live_tape_delay of LIVE in any case. Any other non-empty value keeps
            // only schedules whose value is not LIVE.
            if(liveOption.equals("Live")) {
                queryBuilder.append(" and upper(s.live_tape_delay) = 'LIVE' ");
            } else {
                queryBuilder.append(" and upper(s.live_tape_delay) <> 'LIVE' ");
            }
        }
        
        //Apply day of week condition
        String[] dayOfWeekArray = form.getDayOfWeek();
        
        // The filter applies only when days were chosen and the array does not contain the
        // combined all-days entry. Days are compared with the DAY name of the start time in the
        // headend's own time zone. TRIM is needed because the DAY format pads names to a fixed
        // width.
        if(dayOfWeekArray != null && dayOfWeekArray.length !=0) {
            /**
             * When drop down is selected, then apply filter condition.
             */
            if(!ArrayUtils.contains(dayOfWeekArray, 
                                   "SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY")) {
                queryBuilder.append(" and TRIM(to_char(s.start_time at time zone to_char(he.time_zone),'DAY')) in (");
                for (int index = 0; index < dayOfWeekArray.length; index++) {
	                String programId = dayOfWeekArray[index];
	                queryBuilder.append("'").append(StringEscapeUtils.escapeSql(programId)).append("'");
	                
	                if(index != dayOfWeekArray.length-1) {
	                    queryBuilder.append(",");
	                }
                }
                queryBuilder.append(") ");
            }
        }

        //Apply start date, end date time for search 
        Calendar startDate = form.getDateTimeRangeModel().getStartDateTime();
        
        if(startDate != null) {
            // The calendar is switched to the zone named by the APPLICATION_DB_SERVER_TIMEZONE_KEY
            // setting before formatting. setTimeZone keeps the instant and changes only the field
            // values, so the text handed to to_timestamp reads in that zone.
            startDate.setTimeZone(TimeZone.getTimeZone(ConfigSettingCache.getConfigSettingCache().getValue("APPLICATION_DB_SERVER_TIMEZONE_KEY")));
        }
        
        Calendar endDate = form.getDateTimeRangeModel().getEndDateTime();
        if(endDate != null) {
            endDate.setTimeZone(TimeZone.getTimeZone(ConfigSettingCache.getConfigSettingCache().getValue("APPLICATION_DB_SERVER_TIMEZONE_KEY")));
        }
        
        // A start date that is missing or not after now is replaced by current_timestamp. For
        // example, a start date of yesterday gives start_time >= current_timestamp, so this filter
        // never admits schedules that already started.
        if (startDate != null && startDate.after(Calendar.getInstance())) {
            queryBuilder.append(" and s.start_time >=  to_timestamp('")
                    .append(CommonUtils.formatCalendarDateTime(startDate))
                    .append("'").append(", ").append(" 'mm-dd-yyyy hh24:mi:ss') ");
        } else {
            queryBuilder.append(" and s.start_time >=  current_timestamp ");
        }
        
        // The end bound applies to the schedule's end time, so a schedule must finish by the given
        // date and time to be listed.
        if (endDate != null) {
            queryBuilder.append(" and s.end_time <=  ")
                    .append("  to_timestamp('").append(CommonUtils.formatCalendarDateTime(endDate))
                    .append("'").append(", ").append(" 'mm-dd-yyyy hh24:mi:ss') ");
        }
        
        //Apply time of day search condition
        applyTimeOfDaySearchCondition(form, queryBuilder);
        return queryBuilder.toString();
    }
    
    /**
     * Adds filters on the local clock time of a schedule's start and end. Single-digit hours and
     * minutes are padded, joined as hhmm and compared with the hh24mi text of the times in the
     * headend's zone.
     */
    private void applyTimeOfDaySearchCondition(ApproveRecordingForm form, StringBuilder queryBuilder) {
        // trim is called on each getter result, so the form is expected to supply non-null strings
        // for all four fields.
        String startTimeOfDayHours = form.getStartTimeOfDayHours().trim();
        String endTimeOfDayHours = form.getEndTimeOfDayHours().trim();
        String startTimeOfDayMinutes = form.getStartTimeOfDayMinutes().trim();
        String endTimeOfDayMinutes = form.getEndTimeOfDayMinutes().trim();

        // Padding keeps hhmm aligned. For example, hours 7 and minutes 5 become 07 and 05, so the
        // bound is 0705, parsed as 705.
        if (StringUtils.isNotBlank(startTimeOfDayHours)
                && startTimeOfDayHours.length() == 1) {
            startTimeOfDayHours = "0" + startTimeOfDayHours;
        }
        if (StringUtils.isNotBlank(endTimeOfDayHours)
                && endTimeOfDayHours.length() == 1) {
            endTimeOfDayHours = "0" + endTimeOfDayHours;
        }

        if (StringUtils.isNotBlank(startTimeOfDayMinutes)
                && startTimeOfDayMinutes.length() == 1) {
            startTimeOfDayMinutes = "0" + startTimeOfDayMinutes;
        }

        if (StringUtils.isNotBlank(endTimeOfDayMinutes)
                && endTimeOfDayMinutes.length() == 1) {
            endTimeOfDayMinutes = "0" + endTimeOfDayMinutes;
        }
        //Append time of day conditions to search query..
        if (StringUtils.isNotBlank(startTimeOfDayHours)) {
            // The hh24mi text is compared against a number. For example, a start time of 07:05
            // gives 0705, which meets a bound of 705.
            queryBuilder.append(" and ").append("to_char(s.start_time at time zone to_char(he.time_zone),'hh24mi')").append(" >= ")
                    .append(Integer.parseInt(startTimeOfDayHours + startTimeOfDayMinutes))
                    .append(" ");
        }

        if (StringUtils.isNotBlank(endTimeOfDayHours)) {
            queryBuilder.append(" and ").append("to_char(s.end_time at time zone to_char(he.time_zone),'hh24mi')").append("  <=  ")
                    .append(Integer.parseInt(endTimeOfDayHours + endTimeOfDayMinutes)).append(" ");
            // An end time also requires the start and end to share the same weekday name. This
            // drops schedules that cross midnight in the headend's zone.
            queryBuilder.append("  and to_char(s.start_time at time zone to_char(he.time_zone),'DAY') = to_char(s.end_time at time zone to_char(he.time_zone),'DAY') ");
        } 
    }
    
    /**
     * Folds rows into one summary per schedule id and pool id pair. The first row for a pair fills
     * the summary; later rows with the same pair only add their contract title and rm name. The
     * search selects are distinct over more columns than this pair, so one pair can arrive several
     * times.
     */
    private List<RulesRecordingSummary> createRulesRecordingSummaryList(ResultSet ruleRecResultSet) throws SQLException {
        ArrayList<RulesRecordingSummary> rulesRecordingSummaryList = new ArrayList<RulesRecordingSummary>();
        /**
         * Create RulesRecordingSummary domain model and map the
         * record data status on the model.
         */
        while(ruleRecResultSet.next()) {
            String poolId;
            long scheduleId;
            scheduleId = ruleRecResultSet.getLong("schedule_id");
            poolId = ruleRecResultSet.getString("pool_id");
            // The existing-summary lookup is a linear scan, so folding a page costs time
            // proportional to rows times summaries.
            RulesRecordingSummary rulesRecSummary = getRulesRecordingSummary(rulesRecordingSummaryList, scheduleId, poolId);
            
            if(rulesRecSummary != null) {
                rulesRecSummary.appendContractName(ruleRecResultSet.getString("ctr_title"));
                rulesRecSummary.appendRmName(ruleRecResultSet.getString("rm_name"));
                continue;
            } else {
                try {
                    
                    rulesRecSummary = new RulesRecordingSummary();
                    rulesRecSummary.setScheduleId(scheduleId);
                    rulesRecSummary.setPoolId(poolId);
                    
                    rulesRecSummary.setHeadendTimezone(ruleRecResultSet.getString("time_zone"));
                    rulesRecSummary.setGuideRegion(ruleRecResultSet.getString("headend_location"));
                    rulesRecSummary.appendRmName(ruleRecResultSet.getString("rm_name"));
                    rulesRecSummary.appendContractName(ruleRecResultSet.getString("ctr_title"));
                    
                    // CommonUtils.getCalendarWithTimezone can throw RCSException. When it does,
                    // the row is logged and not added, and the loop continues with the next row.
                    Timestamp startTimestamp = ruleRecResultSet.getTimestamp("start_time");
                    rulesRecSummary.setStartDateAndTime(CommonUtils.getCalendarWithTimezone(startTimestamp));
                    
                    Timestamp endTimestamp = ruleRecResultSet.getTimestamp("end_time");
                    rulesRecSummary.setEndDateAndTime(CommonUtils.getCalendarWithTimezone(endTimestamp));
                    rulesRecSummary.setChannel(ruleRecResultSet.getString("call_sign"));
                    rulesRecSummary.setTitle(ruleRecResultSet.getString("prg_title"));
                    // Every summary built here carries the common.Program type key whatever the
                    // search path.
                    rulesRecSummary.setTypeKey("common.Program");
                    rulesRecordingSummaryList.add(rulesRecSummary);
                } catch (RCSException exception) {
                    log.error("Error while retrive the schedule start and end timings", exception);
                }
            }
        }
        return rulesRecordingSummaryList;
    }
    
    /**
     * Returns the first summary with an equal pool id and schedule id, or null when none matches.
     * The pool id is compared by string equality.
     */
    private RulesRecordingSummary getRulesRecordingSummary(ArrayList<RulesRecordingSummary> rulesRecordingSummaryList,
                                                      long scheduleId, String poolId) {
        Iterator<RulesRecordingSummary> rulesRecSummaryIterator = rulesRecordingSummaryList.iterator(); 
        while(rulesRecSummaryIterator.hasNext()) {
            RulesRecordingSummary rulesRecordingSummary = rulesRecSummaryIterator.next();
            String recRulesPoolId = rulesRecordingSummary.getPoolId();
            long rulesRecScheduleId = rulesRecordingSummary.getScheduleId();
            if(recRulesPoolId.equals(poolId) && 
                    rulesRecScheduleId == scheduleId) {
                return rulesRecordingSummary;
            }
        }
        return null;
    }
    
    /**
     * Builds the program and series filter. Programs alone give an s.program_id in-list, and
     * series alone give an exists check against series_program_map. When both are set they are
     * wrapped as "and ( program in-list and exists check )", so a schedule must satisfy both.
     */
    private String getProgramAndSeriesCondition(ApproveRecordingForm form) {
        StringBuilder queryBuilder = new StringBuilder();
        String programIdCommaSeparated = form.getProgramIdsCommaSeparated();
        String seriesIdCommaSeparated = form.getSeriesIdsCommaSeparated();
        if(StringUtils.isNotEmpty(programIdCommaSeparated)) {
            queryBuilder.append(" and ");
            
            if(StringUtils.isNotEmpty(seriesIdCommaSeparated)) {
                // The opening parenthesis is written only when series ids follow. The series
                // branch closes it after the exists clause.
                queryBuilder.append("(");
            }
            queryBuilder.append(" s.program_id in (");
            String[] programIdArray = programIdCommaSeparated.split(",");
            for(int index=0;index<programIdArray.length;index++) {
                String programId = programIdArray[index];
                queryBuilder.append("'").append(StringEscapeUtils.escapeSql(programId)).append("'");
                
                if(index != programIdArray.length-1) {
                    queryBuilder.append(",");
                }
            }
            queryBuilder.append(") ");
        }
        
        if(StringUtils.isNotEmpty(seriesIdCommaSeparated)) {
            // Series ids are matched through series_program_map. For example, series 3 keeps
            // schedules whose program is mapped to series '3'.
            queryBuilder.append(" and exists (select 1 from series_program_map spmap where spmap.program_id = s.program_id and spmap.series_id in (");
            String[] seriesIdArray = seriesIdCommaSeparated.split(",");
            for(int index=0;index<seriesIdArray.length;index++) {
                String seriesId = seriesIdArray[index];
                queryBuilder.append("'").append(StringEscapeUtils.escapeSql(seriesId)).append("'");
                
                if(index != seriesIdArray.length-1) {
                    queryBuilder.append(",");
                }
            }
            queryBuilder.append(")) ");
            
            if(StringUtils.isNotEmpty(programIdCommaSeparated)) {
                queryBuilder.append(")");
            }
        }
        return queryBuilder.toString();
    }

    /**
	 * Invoke the package PROCESSTSTV.rulesprocess, which will be processing the
	 * recording rules
	 */
	public void processRules() {	
		// Runs the rules procedure on the session's connection through doWork. SQL failures are
		// logged at fatal and rethrown.
		getSession().doWork(new Work() {
			public void execute(Connection connection) throws SQLException {
				try {
					processRulesInternal(connection);
				} catch (SQLException sqlEx) {
					log.fatal("Error while executing processRules", sqlEx);
					throw sqlEx;
				}
			}

		});
	}
	
    private void processRulesInternal(Connection connection) throws SQLException {
        CallableStatement cstmt = null;
        try {
       	 // Calls PROCESSTSTV.rulesprocess with the single string argument RULES.
       	 cstmt = connection.prepareCall("call PROCESSTSTV.rulesprocess(?)");
	        cstmt.setString(1, "RULES");
	        cstmt.execute();
	        // The statement is closed after a successful call and again in finally. The finally
	        // block covers the failure path and ignores any error raised while closing.
	        DBUtils.close(cstmt);	            
       } finally{
	            try {
	                if(cstmt != null){
	                    cstmt.close();
	                }
	            } catch (SQLException sqlException) {
	            }
       }
    }

	/**
	 * Counts state 1 rules with autoApprove true.
	 */
	public int getAutoApproveRuleCount() {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder
				.append("select count(r.ruleId) from RecordingRules r where r.autoApprove is true and r.state=");
		queryBuilder.append(1);

		// The HQL count arrives as Long. The cast chain unboxes it and narrows it to int.
		return (int) (long) (Long) getSession()
				.createQuery(queryBuilder.toString()).iterate().next();

	}

	/**
	 * Counts every state 1 rule, whatever its autoApprove setting.
	 */
	public int getRuleCount() {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder
				.append("select count(r.ruleId) from RecordingRules r where r.state=");
		queryBuilder.append(1);

		return (int) (long) (Long) getSession()
				.createQuery(queryBuilder.toString()).iterate().next();

	}

	/**
	 * Delete the rulesExcludedRmMap on guide region delete (rmId =
	 * rm.id/headendId)
	 * 
	 * @param rmId
	 *            - rmId of associated user guide region
	 */
	public void deleteExcludedRM(Long rmId) throws Exception {
		try {
			// Bulk HQL delete of every RecRulesExcludedRmMap row for the rm id. The removed row
			// count is logged, and any failure is logged at fatal and rethrown unchanged.
			String query = "delete from RecRulesExcludedRmMap rrmap where rrmap.rm.id = "
					+ rmId;
			int deletedRows = getSession().createQuery(query).executeUpdate();
			log.info("RecRulesExcludedRmMap: Deleted " + deletedRows + " rows.");
		} catch (Exception e) {
			log.fatal("Error deleting ExcludedRmMap for RmId = " + rmId, e);
			throw e;
		}
	}

	/**
	 * Returns true when at least one rule not in state 2 is mapped to the rm id through
	 * RecRulesRmMap.
	 */
	public boolean isRuleExistsForRm(Long rmId) {
		try {

			String queryString = "";
			if (rmId != null) {
				queryString = "select count(map.rule.ruleId) from RecRulesRmMap map where map.rule.state !=" + 2 + " and map.rm.rmId =" + rmId;
			}

			// The single count row comes back as a Long. Any value above zero means the rm still
			// has rules.
			long count = (Long) getSession().createQuery(queryString).iterate()
					.next();
			log.debug("Rules Count: " + count);

			if (count <= 0) {
				return false;
			}

			return true;
		} catch (RuntimeException re) {
			log.error("failed to get isRightExistsForRm--", re);
			throw re;
		}
	}

	/*
	 * Adds excluded rm mappings of all active rules for the given guide region.
	 */
	public void addExcludedRM(final String userName, final long rmId) {

		getSession().doWork(new Work() {
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					try {
						// One INSERT ... SELECT adds a row for every state 1 rule, pairing its
						// RULE_ID with rmId and userName twice plus sysdate twice. With no column
						// list, the values follow the table's column order.
						String sqlStmt = "insert into REC_RULES_EXCLUDED_RM_MAP select RULE_ID, ?, ?, ?, sysdate, sysdate from RECORDING_RULES where STATE = 1";
						pstmt = connection.prepareStatement(sqlStmt);
						pstmt.setLong(1, rmId);
						pstmt.setString(2, userName);
						pstmt.setString(3, userName);
						pstmt.executeUpdate();
					} finally {
						// The inner finally closes the statement. The outer catch logs SQL
						// failures at fatal and rethrows them to doWork.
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
	 * This method fetches recordables that are recordable and have no existing (pending, on-going or scheduled) recordings 
	 * @param rule
	 * @param maxStartDate 
	 * @return List of recordables 
	 */
	public List<RecordableRightsMap> findRecordablesWithNoRecordings(RecordingRules rule, Calendar maxStartDate) {
		log.debug("get list of recordables with no recordings for rule " + rule);
		// RulesQueryBuilder builds the query from the rule and maximum start date. The true flag
		// selects this method's variant; findRecordablesWithDeletedRecordings passes false for the
		// other.
		RulesQueryBuilder query = new RulesQueryBuilder(rule, maxStartDate, true);
		// The guard skips building the message, which embeds the query's text form, when debug
		// logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Finding recordables for " + rule + "\n" + query);
		}
		return query.getSQLQuery().list();
	}
	
	/**
	 * This method fetches recordables that are recordable and have existing deleted recordings 
	 * @param rule
	 * @param maxStartDate 
	 * @return List of recordables 
	 */
	public List<RecordableRightsMap> findRecordablesWithDeletedRecordings(RecordingRules rule, Calendar maxStartDate) {
		log.debug("get list of recordables with existing deleted recordings for rule " + rule);
		// Same builder as findRecordablesWithNoRecordings, with the flag set to false.
		RulesQueryBuilder query = new RulesQueryBuilder(rule, maxStartDate, false);
		if (log.isDebugEnabled()) {
			log.debug("Finding recordables for " + rule + "\n" + query);
		}
		return query.getSQLQuery().list();
	}
	
	/**
	 * Returns active auto-approving rules sorted by create date
	 * @return list of Rules
	 */
	@SuppressWarnings("unchecked")
	public List<RecordingRules> getActiveAutoApproveRulesSortedByCreateDate() {
		log.debug("get list of rules sorted by create date");
		try {
			// Returns state 1 auto-approve rules with the oldest createDate first, since order by
			// is ascending by default.
			String sql = "select distinct rule from RecordingRules as rule where rule.autoApprove = true " +
					"AND rule.state = " + 1 + " order by rule.createDate";
			return getSession().createQuery(sql).list();
		} catch (RuntimeException re) {
			log.error("getAutoApproveRulesSortedByCreateDate failed", re);
			throw re;
		}
	}
	
	/**
	 * Runs the rule's auto-approve update for recordables up to the end of the auto-approve window
	 * @param rule
	 * @param autoApproveWindowStart
	 * @param autoApproveWindowEnd
	 */
	public void matchAutoApproveRecordables(RecordingRules rule, Calendar autoApproveWindowStart, Calendar autoApproveWindowEnd) {
		// Builds the query from the rule and the window end with the two-argument
		// RulesQueryBuilder constructor. It runs as an update, and the affected row count is
		// discarded.
		new RulesQueryBuilder(rule, autoApproveWindowEnd).getSQLQuery().executeUpdate();
	}
}
