/*
 * Data access for series: thin Hibernate wrappers for single Series rows, paged search and count
 * queries built as SQL text from a SeriesSearchCriteria, and bulk SQL statements that keep the
 * series table in step with incoming EPG data. Every method works through getSession() from
 * BaseDao, so all of them run in whatever session and transaction that returns. getSeriesList and
 * getSeriesCount build nearly the same filters from the same criteria. That lets a caller pair one
 * page of summaries with a total count. The search methods run raw SQL on the session's JDBC
 * connection through doWork, while getSeriesSummaryList uses HQL.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.dto.ProgramSeriesSummary;
import com.sysavio.tstv.rcs.dto.SeriesSearchCriteria;
import com.sysavio.tstv.rcs.model.Series;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.hibernate.jdbc.Work;

public class SeriesDao extends BaseDao {

	private static final Log log = LogFactory.getLog(SeriesDao.class);

	/**
	 * Registers the transient instance with the session; the insert may wait until flush. Like
	 * every wrapper here, it logs a RuntimeException and rethrows it unchanged.
	 */
	public void persist(Series transientInstance) {
		log.debug("persisting Series instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts or updates depending on whether Hibernate sees the instance as new.
	 */
	public void attachDirty(Series instance) {
		log.debug("attaching dirty Series instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * LockMode.NONE reattaches a detached instance to the session without a version check or a
	 * database lock.
	 */
	public void attachClean(Series instance) {
		log.debug("attaching clean Series instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(Series persistentInstance) {
		log.debug("deleting Series instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Copies the detached state onto a session-managed instance and returns that one; the argument
	 * itself stays detached.
	 */
	public Series merge(Series detachedInstance) {
		log.debug("merging Series instance");
		try {
			Series result = (Series) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Session.get returns null when no row matches the id, and this method passes that null on to
	 * the caller.
	 */
	public Series findById(Serializable id) {
		log.debug("getting Series instance with id: " + id);
		try {
			Series instance = (Series) getSession().get(
					"com.sysavio.tstv.rcs.model.Series", id);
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
	 * Example.create matches on the instance's non-null properties; Hibernate's Example leaves out
	 * the identifier and associations.
	 */
	@SuppressWarnings("unchecked")
	public List<Series> findByExample(Series instance) {
		log.debug("finding Series instance by example");
		try {
			List<Series> results = (List<Series>) getSession()
					.createCriteria("com.sysavio.tstv.rcs.model.Series")
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	/*
	 * Returns one page of series; the program titles and channel call signs
	 * of each series on the page are loaded with two follow-up queries.
	 */
	public List<ProgramSeriesSummary> getSeriesList(
			SeriesSearchCriteria ssc) {

		String rmIdsCommaSeparated = null;
		// With no RM ids there is no lineup to search, so an empty list is returned and no SQL
		// runs.
		if (ssc.getRmsInApprovals() == null || ssc.getRmsInApprovals().isEmpty()) {
			return new ArrayList<ProgramSeriesSummary>(0);
		}
		// RM ids are joined without quotes and go straight into an IN list.
		rmIdsCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getRmsInApprovals().toArray());
		String excludedSeriesCommaSeparated = null;
		StringBuilder queryBuilder = new StringBuilder();
		StringBuilder subQueryBuilder = new StringBuilder();
		StringBuilder innerQueryBuilder = new StringBuilder();
		
		// These joined strings only decide whether a filter is added; the SQL lists themselves are
		// rebuilt later with toQuotedSqlList.
		if(ssc.getSelectedSeries() != null && !ssc.getSelectedSeries().isEmpty()) {
			excludedSeriesCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getSelectedSeries().toArray(new String[0]), "'");
		}
		
		String channelIdsCommaSeparated = null;
		if(ssc.getSelectedChannels() != null && !ssc.getSelectedChannels().isEmpty()) {
			channelIdsCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getSelectedChannels().toArray(new String[0]), "'", "'");
		}
		
		// The outermost select filters on rn, the middle one numbers rows as rn, and the innermost
		// returns distinct series_id and title.
		queryBuilder.append("select * from (")
			.append("select rownum rn, A.* from (select distinct sr.series_id, sr.title ");

		// Kept separate so the program-title query can reuse the same joins and the opening of the
		// EXISTS.
		subQueryBuilder.append("from rcs.series sr join rcs.series_program_map spm on (sr.series_id = spm.series_id) ")
			.append("join rcs.program prg on (spm.program_id = prg.program_id) ")
			.append( "where exists  (select 1 ");
		
		// The correlated EXISTS body, deliberately left unclosed. It is reused as the main filter,
		// inside the program-title query and as the schedule subquery of the call-sign query. Any
		// condition appended to it therefore applies to all three.
		innerQueryBuilder.append(
			"from rcs.schedule sc join rcs.rm_lineup rl on (sc.station_id = rl.station_id) ")
			.append("where sc.program_id = prg.program_id ")
			.append("and rl.rm_id in (").append(rmIdsCommaSeparated).append(") ");
				
		// getScope() must not be null, since equals is called on it. Only this exact value
		// restricts matches to schedules starting after now.
		if (ssc.getScope().equals("SEARCH_SCOPE_FUTURE_ONLY")) {
			innerQueryBuilder.append("and sc.start_time > current_timestamp ");									
		}

		if(StringUtils.isNotEmpty(channelIdsCommaSeparated)) {
			channelIdsCommaSeparated =  toQuotedSqlList(ssc.getSelectedChannels().toArray(new String[0]));
			innerQueryBuilder.append("and sc.station_id in ( ").append(channelIdsCommaSeparated).append(")");
		}
		
		String selectedProgramIdsCommaSeparated = null;
		// Each program id is quoted and escaped separately, giving a list such as 'P1','P2'.
		if(ssc.getSelectedPrograms() != null && !ssc.getSelectedPrograms().isEmpty()) {
			selectedProgramIdsCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getSelectedPrograms().toArray(new String[0]), "'", "'");
			List<String> programIds = ssc.getSelectedPrograms();
			if(StringUtils.isNotEmpty(selectedProgramIdsCommaSeparated)) {
				selectedProgramIdsCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getSelectedPrograms().toArray(new String[0]), "'");
				innerQueryBuilder.append(" and prg.program_id in (");
				boolean isFirstTime = true;
				for(String programId : programIds) {
					if(!isFirstTime) {
						innerQueryBuilder.append(",");
					}
					innerQueryBuilder.append("'").append(StringEscapeUtils.escapeSql(programId)).append("'");	
					isFirstTime = false;
				}
				innerQueryBuilder.append(")");
			}
		}

		// The excluded-series test sits inside the EXISTS and refers to the outer sr alias.
		if(StringUtils.isNotEmpty(excludedSeriesCommaSeparated)) {
			innerQueryBuilder.append(" and sr.series_id not in ( ").append(toQuotedSqlList(ssc.getSelectedSeries().toArray(new String[0]))).append(" )");
		}
		
		// The text is trimmed, its single quotes are doubled and it is uppercased, then matched as
		// a substring of title or id. For example, "news" becomes like '%NEWS%'. A % or _ typed by
		// the user still acts as a wildcard.
		if (StringUtils.isNotEmpty(ssc.getSearchText())) {
			String searchText = StringEscapeUtils.escapeSql(ssc.getSearchText().trim()).toUpperCase();
			innerQueryBuilder.append(" and ( ")
				.append("upper(sr.title) like '%").append(searchText).append("%' or ")
				.append("upper(sr.series_Id) like '%").append(searchText).append("%' ");
			innerQueryBuilder.append(" ) ");
		}
		
		// The ") " closes the EXISTS opened in subQueryBuilder.
		queryBuilder.append(subQueryBuilder).append(innerQueryBuilder).append(") ");
		String sortField = ssc.getSortColumnName();
		// Only an identifier or a single dot-qualified identifier is spliced in. "sr.title"
		// passes, while "title desc" fails and falls back to sr.title.
		if(sortField == null || !sortField.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
			sortField = "sr.title";
		}
		// A null order becomes the string "null" and so sorts ascending, like any value other than
		// "desc".
		String sortOrder = "desc".equalsIgnoreCase(String.valueOf(ssc.getSortOrder()).trim()) ? "DESC" : "ASC";
		queryBuilder.append(" ORDER BY ").append(sortField).append(" ").append(sortOrder);
		
		queryBuilder.append(") A) B ");
	
		// rn is inclusive at min and exclusive at max, so min 11 and max 21 return rows 11 to 20.
		queryBuilder.append("where rn >= ").append(ssc.getMinRowNum()).append(" and rn < ").append(ssc.getMaxRowNum());

		// Summaries in results are the same objects as in tempSummary, so the setters called after
		// the query also change the returned list.
		final Map<String, ProgramSeriesSummary> tempSummary = new HashMap<String, ProgramSeriesSummary>();
		final Map<String, Set<String>> tempPrgList = new HashMap<String, Set<String>>();
		final Map<String, Set<String>> tempChannelList = new HashMap<String, Set<String>>();
		final List<ProgramSeriesSummary> results = new ArrayList<ProgramSeriesSummary>();
		final String strQuery = queryBuilder.toString();
		// Same joins and filters, one row per series and program title; the series IN clause is
		// appended at run time after the EXISTS is closed.
		final String progStrQuery = "select sr.series_id, prg.title " + subQueryBuilder.toString() + innerQueryBuilder.toString() + ") ";
		// Used as "select sc.schedule_id" plus this text, correlated with the sr and prg aliases
		// of the call-sign query.
		final String stationStrQuery = innerQueryBuilder.toString();
		
		log.debug("Query -->" + strQuery);		

		getSession().doWork(new Work() {
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					PreparedStatement pstmt2 = null;
					ResultSet rs2 = null;		
					PreparedStatement pstmt3 = null;
					ResultSet rs3 = null;
					// Builds ",'id1','id2'" for the series on the page; the leading comma is cut
					// off before use.
					StringBuilder srList = new StringBuilder();

					try {					
						pstmt = connection.prepareStatement(strQuery);
						rs = pstmt.executeQuery();	
						while (rs.next()) {
							String seriesId = rs.getString("series_id");
							ProgramSeriesSummary pss = new ProgramSeriesSummary(seriesId, rs.getString("title"), "Series");
							results.add(pss);
							tempSummary.put(seriesId, pss);
							tempPrgList.put(seriesId, new HashSet<String>());
							tempChannelList.put(seriesId, new HashSet<String>());							
							srList.append(",'").append(seriesId).append("'");
						}
												
						// The follow-up queries run only when the page has at least one series.
						if (srList.length() > 0) {
							pstmt2 = connection.prepareStatement(progStrQuery + " and sr.series_id in (" + srList.toString().substring(1) + ")");
							rs2 = pstmt2.executeQuery();
							while (rs2.next()) {
								String seriesId = rs2.getString("series_id");
								// The IN clause limits rows to series on this page, so the set
								// from get is never null.
								tempPrgList.get(seriesId).add(rs2.getString("title"));
							}
							
							// A schedule counts for a series when the series id appears anywhere
							// in the first SeriesIdentifier text of its series_link XML, since
							// position returns more than 0 for a substring. The schedule id must
							// also pass the same filters as the main query.
							pstmt3 = connection.prepareStatement(
							"select sr.series_id, st.call_sign from schedule s, station st, series sr, program prg " +
							" where s.station_id = st.station_id and s.program_id = prg.program_id and sr.series_id in (" +
							srList.toString().substring(1) + ") " +
							"and position(sr.series_id in (CAST((xpath('/SERIES_LINK/SERIES_LINK/SeriesIdentifier/text()', s.series_link)::text[])[1]::text as VARCHAR))) > 0 " +
							"and s.schedule_id in (select sc.schedule_id " + stationStrQuery + ")"
							);
							rs3 = pstmt3.executeQuery();
							while (rs3.next()) {
								String seriesId = rs3.getString("series_id");
								tempChannelList.get(seriesId).add(rs3.getString("call_sign"));
							}
						}
					} finally {
						// All three pairs are closed even when an earlier query throws; a pair
						// that was never opened is still null at this point.
						DBUtils.close(rs, pstmt);
						DBUtils.close(rs2, pstmt2);
						DBUtils.close(rs3, pstmt3);
					}
				} catch (SQLException sqlEx){
					log.fatal("Error getSeriesList", sqlEx);
					throw sqlEx;
				}
			}
		});		
		
		// Titles and call signs come out of HashSets, so their order within the comma-joined
		// strings is unspecified.
		Iterator<String> itr = tempSummary.keySet().iterator();
		while (itr.hasNext()) {
			String seriesId = itr.next();
			if (tempPrgList.get(seriesId) != null) {
				tempSummary.get(seriesId).setPrograms(CommonUtils.getCommaSeparatedStringValues(tempPrgList.get(seriesId).toArray(new String[0])));
			}			
			if (tempChannelList.get(seriesId) != null) {
				tempSummary.get(seriesId).setChannelCallSignsCommmaSeparated(CommonUtils.getCommaSeparatedStringValues(tempChannelList.get(seriesId).toArray(new String[0])));
			}			
		}		
		
		return results;
	}
	
	@SuppressWarnings("unchecked")
	public List<ProgramSeriesSummary> getSeriesSummaryList(final List<String> seriesIdList) {
		// Null or empty input gives null, not an empty list.
		if (seriesIdList == null || seriesIdList.size() == 0) {
			return null;
		}

		StringBuilder queryBuilder = new StringBuilder();
		// An HQL constructor expression builds each ProgramSeriesSummary directly, with the type
		// label fixed to "Series".
		queryBuilder.append("select new ").append(ProgramSeriesSummary.class.getName()).append("(s.seriesId, s.title, '").append("Series").append("') from Series as s where ");
		queryBuilder.append(" s.seriesId in (");

		Iterator<String> seriesIdIterator = null;
		
		boolean seriesAdded = false;
		seriesIdIterator = seriesIdList.iterator();
		while (seriesIdIterator.hasNext()) {
			String programID = seriesIdIterator.next();
			if (seriesAdded) {
				queryBuilder.append(",");
			}
			// Each id is quoted and has its single quotes doubled; the local name programID holds
			// a series id.
			queryBuilder.append("'").append(StringEscapeUtils.escapeSql(programID)).append("'");
			seriesAdded = true;			
		}	
		queryBuilder.append(")");
		queryBuilder.append(" ORDER BY s.title");
		Query selectProgramQuery = getSession().createQuery(queryBuilder.toString());		
		return (List<ProgramSeriesSummary>) selectProgramQuery.list();
	}

	public int getSeriesCount(SeriesSearchCriteria ssc) {
		
		String rmIdsCommaSeparated; 
		// Returns 0 without querying when no RM ids are given, matching the empty page from
		// getSeriesList.
		if (ssc.getRmsInApprovals() == null || ssc.getRmsInApprovals().isEmpty()) {
			return 0;
		}
		rmIdsCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getRmsInApprovals().toArray());
		String excludedSeriesCommaSeparated = null;
		StringBuilder queryBuilder = new StringBuilder();
		
		if(ssc.getSelectedSeries() != null && !ssc.getSelectedSeries().isEmpty()) {
			excludedSeriesCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getSelectedSeries().toArray(new String[0]), "'");
		}
		
		String channelIdsCommaSeparated = null;
		if(ssc.getSelectedChannels() != null && !ssc.getSelectedChannels().isEmpty()) {
			channelIdsCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getSelectedChannels().toArray(new String[0]), "'", "'");
		}
		
		String selectedProgramIdsCommaSeparated = null;
		if(ssc.getSelectedPrograms() != null && !ssc.getSelectedPrograms().isEmpty()) {
			selectedProgramIdsCommaSeparated =  CommonUtils.getCommaSeparatedStringValues(ssc.getSelectedPrograms().toArray(new String[0]), "'", "'");
		}
		
		// Counts distinct series_id and title pairs, the same rows that getSeriesList pages
		// through.
		queryBuilder.append(" select count(1) as series_count ");		
		queryBuilder.append(" from ")
			.append("( select distinct series.series_id, series.title from series join series_program_map spm on (series.series_id = spm.series_id) ")
			.append(" join program prg on (spm.program_id = prg.program_id) ")
			.append("  ").append("where exists  ")
			.append( "( select 1 from schedule sc join rm_lineup rl on (sc.station_id = rl.station_id) ")
			.append( " where sc.program_id = prg.program_id ")
			.append("   and rl.rm_id in (\t").append(rmIdsCommaSeparated).append(" )");
		if (ssc.getScope().equals("SEARCH_SCOPE_FUTURE_ONLY")) {
			queryBuilder.append(" and sc.start_time > current_timestamp ");									
		}
		
		if(StringUtils.isNotEmpty(channelIdsCommaSeparated)) {
			channelIdsCommaSeparated =  toQuotedSqlList(ssc.getSelectedChannels().toArray(new String[0]));
			queryBuilder.append(" and sc.station_id in ( ").append(channelIdsCommaSeparated).append(")");
		}
		
		if(StringUtils.isNotEmpty(selectedProgramIdsCommaSeparated)) {
			selectedProgramIdsCommaSeparated =  toQuotedSqlList(ssc.getSelectedPrograms().toArray(new String[0]));
			queryBuilder.append(" and prg.program_id in ( ").append(selectedProgramIdsCommaSeparated).append(" )");
		}
		
		queryBuilder.append(" ) ");

		// The program filter is added a second time, outside the EXISTS, on the outer prg join.
		if(StringUtils.isNotEmpty(selectedProgramIdsCommaSeparated)) {
			queryBuilder.append(" and prg.program_id in ( ").append(selectedProgramIdsCommaSeparated).append(" )");
		}
		
		if(StringUtils.isNotEmpty(excludedSeriesCommaSeparated)) {
			queryBuilder.append(" and series.series_id not in ( ").append(toQuotedSqlList(ssc.getSelectedSeries().toArray(new String[0]))).append(" )");
		}

		if (StringUtils.isNotEmpty(ssc.getSearchText())) {
			String searchText = StringEscapeUtils.escapeSql(ssc.getSearchText().trim()).toUpperCase();
			queryBuilder.append(" and ( ")
				.append("upper(series.title) like '%").append(searchText).append("%' or ")
				.append("upper(series.series_Id) like '%").append(searchText).append("%' ");
			queryBuilder.append(" ) ");
		}
		
		queryBuilder.append(" ) ");
		final String strQuery = queryBuilder.toString();		
		final StringBuilder resultCount = new StringBuilder("");
		
		log.debug("Query -->" + strQuery);		

		getSession().doWork(new Work() {
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;

					try {					
						pstmt = connection.prepareStatement(strQuery);
						rs = pstmt.executeQuery();	
						// The count is read as text and parsed; if no row comes back, the method
						// returns 0.
						if (rs.next()) {
							resultCount.append(rs.getString("series_count"));
						}
					} finally {
						DBUtils.close(rs, pstmt);
					}
				} catch (SQLException sqlEx){
					log.fatal("Error getSeriesCount", sqlEx);
					throw sqlEx;
				}
			}
		});

		if (resultCount.length() > 0) {
			return Integer.parseInt(resultCount.toString());
		}
		else {
			return 0;
		}
	}	

	/**
	 * Empties the incoming_series staging table that createNewSeriesFromIncomingEpg reads.
	 */
	public void cleanIncomingSeriesTable() {
		long start = logStart("cleanIncomingSeriesTable");
		getSession().createSQLQuery("truncate incoming_series").executeUpdate();	
		logFinish("cleanIncomingSeriesTable", start);
	}

	/**
	 * Sets each series title to the greatest program title among its mapped programs. A series
	 * with no mapping gets max over nulls, so its title becomes null.
	 */
	public void updateSeriesTitles() {
		long start = logStart("updateSeriesTitles");
		String sql = 
			"update " +
			"\tseries set " +
			"\ttitle = id_title.series_title " +
			"from " +
			"( " +
			"\tselect " +
			"\t\tseries.series_id, max(program.title) as series_title " +
			"\tfrom " +
			"\t\tseries " +
			"\t\tleft join series_program_map on (series.series_id = series_program_map.series_id) " +
			"\t\tleft join program on (series_program_map.program_id = program.program_id) " +
			"\tgroup by " +
			"\t\tseries.series_id " +
			") as id_title " +
			"where " +
			"\tseries.series_id = id_title.series_id ";
		getSession().createSQLQuery(sql).executeUpdate();
		logFinish("updateSeriesTitles", start);
	}
	
	/**
	 * Copies incoming_series rows whose id is not yet in series. The select * relies on both
	 * tables having the same column order, and an id repeated in incoming_series is inserted more
	 * than once.
	 */
	public void createNewSeriesFromIncomingEpg() {
		long start = logStart("createNewSeriesFromIncomingEpg");
		String sql = 
			" insert into " +
			"\tseries " +
			"select " +
			" \tincoming_series.* " +
			" from " +
			" \tincoming_series " +
			" \tleft join series on (incoming_series.series_id = series.series_id) " +
			" where " +
			"\tseries.series_id is null ";
		getSession().createSQLQuery(sql).executeUpdate();
		logFinish("createNewSeriesFromIncomingEpg", start);
	}

	/**
	 * Quotes each value and doubles its single quotes: ["A","O'B"] gives 'A','O''B', and an empty
	 * array gives "".
	 */
	private static String toQuotedSqlList(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(StringEscapeUtils.escapeSql(value)).append("'");
		}
		return sb.toString();
	}
}
