/*
 * Data access for Program rows, through the Hibernate session that BaseDao supplies. It has
 * single-entity wrappers that log and rethrow, a paged native-SQL search that builds
 * ProgramSeriesSummary objects and then fills in channel names and series identifiers with two
 * follow-up queries, a matching count query and an HQL lookup by ids. Bulk native statements merge
 * the incoming_program and incoming_program_generic staging tables into program and
 * program_generic. The merge statements read the staging tables, and the truncate methods empty
 * them, so the staging tables must be filled before the merges run and cleared only after them.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.dto.ProgramSeriesSummary;
import com.sysavio.tstv.rcs.dto.ProgramsSearchCriteria;
import com.sysavio.tstv.rcs.model.Program;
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

/**
 * RCS DAO Service for Program Model
 */
public class ProgramDao extends BaseDao {
	/**
	 * Shared by every method: the wrappers log at debug on entry and on success, and at error on
	 * failure before rethrowing the same exception.
	 */
	private static final Log log = LogFactory.getLog(ProgramDao.class);

	/**
	 * Makes a transient Program persistent in the current session; the insert may be deferred
	 * until flush.
	 */
	public void persist(final Program transientInstance) {
		log.debug( "persisting Program instance");
		try {
			getSession().persist(transientInstance);
			log.debug( "persist successful");
		} 
		catch (RuntimeException re) {
			log.error( "persist failed", re);
			throw re;
		}
	}

	/**
	 * Hibernate decides between insert and update from the instance's identifier/version state;
	 * the instance becomes associated with the session either way.
	 */
	public void attachDirty(final Program instance) {
		log.debug( "attaching dirty Program instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug( "attach successful");
		} 
		catch (RuntimeException re) {
			log.error( "attach failed", re);
			throw re;
		}
	}

	/**
	 * LockMode.NONE reattaches a detached instance with no version check and no database lock, so
	 * any changes made while detached are treated as already saved.
	 */
	public void attachClean(final Program instance) {
		log.debug( "attaching clean Program instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug( "attach successful");
		} 
		catch (RuntimeException re) {
			log.error( "attach failed", re);
			throw re;
		}
	}

	/**
	 * Schedules removal of an instance already associated with the session; the delete statement
	 * runs when the session flushes.
	 */
	public void delete(final Program persistentInstance) {
		log.debug( "deleting Program instance");
		try {
			getSession().delete(persistentInstance);
			log.debug( "delete successful");
		} 
		catch (RuntimeException re) {
			log.error( "delete failed", re);
			throw re;
		}
	}

	/**
	 * The argument stays detached; callers must continue with the returned persistent copy, which
	 * receives the argument's state.
	 */
	public Program merge(final Program detachedInstance) {
		log.debug( "merging Program instance");
		try {
			Program result = (Program)getSession().merge(detachedInstance);
			log.debug( "merge successful");
			return result;
		} 
		catch (RuntimeException re) {
			log.error( "merge failed", re);
			throw re;
		}
	}

	/**
	 * Uses get rather than load, so a missing row yields null instead of a proxy or an exception.
	 */
	public Program findById(final Serializable id) {
		log.debug( "getting Program instance with id: " + id);
		try {
			Program instance = (Program)getSession().get(Program.class.getName(), id);
			if (instance == null) {
				log.debug( "get successful, no instance found");
			}
			else {
				log.debug( "get successful, instance found");
			}
			return instance;
		} 
		catch (RuntimeException re) {
			log.error( "get failed", re);
			throw re;
		}
	}

	/**
	 * Example.create matches on the non-null properties of the instance and ignores its
	 * identifier, so an empty example returns every Program.
	 */
	public List<Program> findByExample(final Program instance) {
		log.debug( "finding Program instance by example");
		try {
			List<Program> results = getSession()
			.createCriteria(Program.class.getName())
			.add( Example.create(instance) )
			.list();
			log.debug( "find by example successful, result size: " + results.size());
			return results;
		} 
		catch (RuntimeException re) {
			log.error( "find by example failed", re);
			throw re;
		}
	}

	/**
	 * Retrieve all the program's for the passed criteria
	 * 
	 * @param psc - ProgramsSearchCriteria
	 * @return -ProgramSeriesSummary list
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<ProgramSeriesSummary> getProgramList(final ProgramsSearchCriteria psc) {
		// RM ids are the one mandatory filter; a null or empty set returns an empty list without
		// touching the database.
		String rmIdsCommaSeparated = null;
		if (psc.getRmsInApprovals() != null && !psc.getRmsInApprovals().isEmpty()) {
			// RM ids are joined without a quote argument, so they go into the IN list as bare
			// values.
			rmIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(psc.getRmsInApprovals().toArray(new Object[0]));
		}
		else {
			// There are no RM's for the user to query, so we return with a blank result set.
			return new ArrayList<ProgramSeriesSummary>(0);
		}

		String channelIdsCommaSeparated = null;
		if (psc.getSelectedChannels() != null && !psc.getSelectedChannels().isEmpty()) {
			// Channel ids get "'" as the second argument, unlike the RM ids, so they can be
			// compared with the station_id column as string literals.
			channelIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(psc.getSelectedChannels().toArray(new String[0]),"'");
		}

		String excludedProgramIdsCommaSeparated = null;
		if (psc.getSelectedPrograms() != null && !psc.getSelectedPrograms().isEmpty()){
			// Programs already selected by the caller are turned into a NOT IN exclusion list
			// below.
			excludedProgramIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(psc.getSelectedPrograms().toArray(new String[0]),"'");
		}

		// Three nested levels: the innermost selects programs that have a schedule on a lineup
		// station, A numbers the already-ordered rows with rownum, and B keeps one page. rownum is
		// assigned to A's rows after the ORDER BY inside A, so the page follows the sort order.
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("select * from (")
		.append("select rownum rn, A.* from (")
		.append( "select prg.program_id, prg.title, prg.description1, prg.episode_title ")
		.append( "from program prg ")
		.append( "where prg.program_id in (")
		.append( "select sc.program_id ")
		.append( "from schedule sc, rm_lineup rl ")
		.append( "where sc.station_id = rl.station_id and sc.program_id = prg.program_id ");

		// Filter conditions shared by the paged query and the channels query
		StringBuilder subQueryBuilder=new StringBuilder();
		// The same builder is appended to both the page query and the channels query, so both
		// apply identical filters; each of its conditions uses only the aliases sc, rl and prg,
		// which both FROM clauses define.
		subQueryBuilder.append("and rl.rm_id in (")
		.append(rmIdsCommaSeparated)
		.append(")");

		// Only this exact scope string limits the search to future airings; any other scope value
		// also matches past schedules.
		if(psc.getScope().equals("SEARCH_SCOPE_FUTURE_ONLY")){
			subQueryBuilder.append("and sc.start_time > current_timestamp ");
		}

		if (StringUtils.isNotEmpty(channelIdsCommaSeparated)) {
			subQueryBuilder.append("and sc.station_id in ( ")
			.append(channelIdsCommaSeparated)
			.append(")");
		}

		if (StringUtils.isNotEmpty(excludedProgramIdsCommaSeparated)) {
			subQueryBuilder.append("and prg.program_id not in ( ")
			.append(excludedProgramIdsCommaSeparated)
			.append(" )");
		}

		if (StringUtils.isNotEmpty(psc.getSearchText())) {
			// Input is trimmed, single quotes are doubled by escapeSql, and the text is uppercased
			// for a case-insensitive substring match on four columns; for example o'brien becomes
			// like '%O''BRIEN%'. % and _ typed by the user keep their wildcard meaning.
			String searchText = StringEscapeUtils.escapeSql(psc.getSearchText().trim()).toUpperCase();
			subQueryBuilder.append("and (upper(prg.title) like '%")
			.append(searchText)
			.append("%' or upper(prg.description1) like '%")
			.append(searchText)
			.append("%' or upper(prg.program_id) like '%")
			.append(searchText)
			.append("%' or upper(prg.episode_title) like '%")
			.append(searchText)
			.append("%') ");
		}	

		// The filters land inside the IN subquery, before the parenthesis closed at the ORDER BY
		// step.
		queryBuilder.append(subQueryBuilder);
		String sortField=psc.getSortColumnName();
		// Only plain column names may be placed into the ORDER BY clause
		if(sortField==null || !sortField.matches("\\w+")){
			// Anything that is not a single word falls back to title; for example "title desc" or
			// "title;x" gives ORDER BY prg.title.
			sortField="title";
		}
		// Only ASC or DESC may be placed after the sort column
		String sortOrder=psc.getSortOrder()==null ? "" : String.valueOf(psc.getSortOrder()).trim();
		// The (?i) flag accepts any letter case; anything else becomes empty, which leaves the
		// database's default ascending order.
		if(!sortOrder.matches("(?i)asc|desc")){
			sortOrder="";
		}
		// The leading ")" closes the program_id IN subquery, and ") A) B" closes the two wrapping
		// selects.
		queryBuilder.append(") ORDER BY prg.")
		.append(sortField)
		.append(" ")
		.append(sortOrder)
		.append(") A) B ");

		// The lower bound is inclusive and the upper exclusive: min 21 and max 31 return rn 21 to
		// 30, ten rows.
		queryBuilder.append("where rn >= ")
		.append(psc.getMinRowNum())
		.append(" and  rn < ")
		.append(psc.getMaxRowNum());

		// One row per distinct program, station and schedule, used to gather station names and the
		// schedule ids that the series lookup needs.
		StringBuilder channelsQueryBuilder=new StringBuilder();
		channelsQueryBuilder.append("select distinct prg.program_id, st.station_name, sc.schedule_id ")
		.append("from station st, rm_lineup rl, program prg, schedule sc ")
		.append( "where st.station_id = rl.station_id and sc.station_id = st.station_id and sc.program_id = prg.program_id ");
		channelsQueryBuilder.append(subQueryBuilder);

		// Holds the same objects as results, so setting fields through this map later updates the
		// returned list, which keeps the query's row order.
		final Map<String, ProgramSeriesSummary> tempSummary = new HashMap<String, ProgramSeriesSummary>();
		// Pre-seeded with an empty set for every program on the page, so the lookup in the
		// channels loop always finds a set for those ids.
		final Map<String, Set<String>> tempChannelList = new HashMap<String, Set<String>>();
		// Filled lazily, so a program with no parsable series_link gets no entry and setSeries is
		// never called for it.
		final Map<String, Set<String>> tempSeriesList = new HashMap<String, Set<String>>();

		final List<ProgramSeriesSummary> results = new ArrayList<ProgramSeriesSummary>();
		final String strQuery =queryBuilder.toString();
		final String channelsQuery =channelsQueryBuilder.toString();

		log.debug("Query -->"+strQuery);
		// doWork runs on the session's own JDBC connection; the anonymous class can only reach
		// final locals, which is why the query strings and collections are declared final.
		getSession().doWork(new Work(){
			@Override
			public void execute(Connection connection) throws SQLException {

				try {
					PreparedStatement pstmt=null;
					ResultSet rs=null;
					PreparedStatement pstmt2=null;
					ResultSet rs2=null;
					PreparedStatement pstmt3=null;
					ResultSet rs3=null;
					// Both lists are built with a leading comma that substring(1) strips later;
					// program ids are quoted, schedule ids are not.
					StringBuilder prgLst=new StringBuilder();
					StringBuilder schLst=new StringBuilder();
					try {
						pstmt=connection.prepareStatement(strQuery);
						rs=pstmt.executeQuery();
						while(rs.next()){
							ProgramSeriesSummary pss=new ProgramSeriesSummary(rs.getString("program_id"), rs.getString("title"), rs.getString("description1"),rs.getString("episode_title"), "Program");
							results.add(pss);
							tempSummary.put(pss.getId(), pss);
							tempChannelList.put(pss.getId(), new HashSet<String>());
							// Ids read back from the database are escaped again because they are
							// embedded as literals in the next statement.
							prgLst.append(",'").append(StringEscapeUtils.escapeSql(pss.getId())).append("'");
						}
						if(prgLst.length()>0){
							// channelsQuery already ends with the shared filters, so the page
							// restriction can be appended with another "and"; this limits the
							// channel lookup to programs on the current page.
							pstmt2=connection.prepareStatement(channelsQuery+"and prg.program_id in ("+prgLst.toString().substring(1)+") order by prg.program_id");
							rs2=pstmt2.executeQuery();
							while(rs2.next()){
								String prg = rs2.getString("program_id");
								// A set removes duplicate station names when a program airs
								// several times on the same station.
								tempChannelList.get(prg).add(rs2.getString("station_name"));
								schLst.append(",").append(rs2.getString("schedule_id"));
							}
							if(schLst.length()>0){
								// Runs only when the page had at least one schedule; rows without
								// series_link are excluded in SQL, so seriesId is never null
								// below.
								pstmt3=connection.prepareStatement("select program_id, series_link from schedule where schedule_id in ("+schLst.toString().substring(1)+") and series_link is not null");
								rs3=pstmt3.executeQuery();
								while(rs3.next()){
									String prg = rs3.getString("program_id");
									String seriesId = rs3.getString("series_link");
									// series_link carries markup; only the text between the
									// SeriesIdentifier tags is kept, e.g.
									// <X><SeriesIdentifier>SH1</SeriesIdentifier></X> gives SH1.
									// Rows missing the start tag, or whose end tag starts before
									// the start tag ends, are skipped.
									int seriesIdStart = seriesId.indexOf("<SeriesIdentifier>");
									int seriesIdEnd = seriesId.indexOf("</SeriesIdentifier>");
									if(seriesIdStart<0 || seriesIdEnd<seriesIdStart+"<SeriesIdentifier>".length())
										continue;
									seriesId = seriesId.substring(seriesIdStart+"<SeriesIdentifier>".length(), seriesIdEnd);
									// One set per program collapses the same series identifier
									// repeated across its schedules.
									if(tempSeriesList.get(prg)==null)
										tempSeriesList.put(prg, new HashSet<String>());
									tempSeriesList.get(prg).add(seriesId);
								}
							}
						}
					} finally {
						// Runs whether or not a step failed; pairs that were never opened are
						// still null when passed here.
						DBUtils.close(rs,pstmt);
						DBUtils.close(rs2,pstmt2);
						DBUtils.close(rs3,pstmt3);
					}
				} catch (SQLException sqlEx) {
					// Logged at fatal and rethrown so the failure leaves doWork instead of
					// returning a partial list.
					log.fatal("Error getProgramList", sqlEx);
					throw sqlEx;
				}
			}
		});
		// Runs after the connection work finishes: it joins each program's station names and
		// series ids with commas and sets them on the shared summary objects that results also
		// holds.
		Iterator<String> itr=tempSummary.keySet().iterator();
		while(itr.hasNext()){
			String prgId=itr.next();
			if(tempChannelList.get(prgId)!=null) 
				tempSummary.get(prgId).setChannelCallSignsCommmaSeparated(CommonUtils.getCommaSeparatedStringValues(tempChannelList.get(prgId).toArray(new String[0])));
			if(tempSeriesList.get(prgId)!=null)
				tempSummary.get(prgId).setSeries(CommonUtils.getCommaSeparatedStringValues(tempSeriesList.get(prgId).toArray(new String[0])));
		}		
		// Holds the page in database order, with channel and series fields filled for the programs
		// that had them.
		return results;
	}

	/**
	 * Retrieve the Program Series Summary for the passed program ids, ordered by title
	 *
	 * @param programIdList - List<String>
	 * @return List<ProgramSeriesSummary>, or null when no ids are passed
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<ProgramSeriesSummary> getProgramSummaryList(final List<String> programIdList) {		

		// Returns null, not an empty list, for a null or empty input, so callers must check for
		// null.
		if(programIdList==null || programIdList.size()==0){
			return null;
		}

		StringBuilder queryBuilder = new StringBuilder();
		// The HQL constructor expression builds the DTOs directly, with the literal 'Program' as
		// their type argument.
		queryBuilder.append("select new ").append(ProgramSeriesSummary.class.getName()).append("(prg.programId, prg.title, prg.description1, prg.episodeTitle, '").append("Program").append("') ")
		.append("from Program as prg where ");

		queryBuilder.append(" prg.programId in (");
		// Each id is escaped and quoted; programAdded puts commas only between entries, e.g. [A,
		// B'C] gives ('A','B''C').
		Iterator<String> progIdIterator = programIdList.iterator();
		boolean programAdded = false;
		while(progIdIterator.hasNext()){
			String programID = progIdIterator.next();

			if(programAdded)
				queryBuilder.append(",");

			queryBuilder.append("'")
			.append(StringEscapeUtils.escapeSql(programID))
			.append("'");
			programAdded = true;
		}
		queryBuilder.append(")");
		// Results follow title order, not input order; ids with no matching Program are simply
		// absent, and a repeated id still matches its program once.
		queryBuilder.append(" ORDER BY prg.title");

		Query selectProgramQuery=getSession().createQuery(queryBuilder.toString());
		return selectProgramQuery.list();
	}

	/**
	 * Get the Programs Count
	 * 
	 * @param psc - ProgramsSearchCriteria
	 * @return programs count
	 */
	@SuppressWarnings({"deprecation" })
	public int getProgramCount(final ProgramsSearchCriteria psc) {

		// Same mandatory RM filter as getProgramList; no RMs means a count of 0 with no query.
		String rmIdsCommaSeparated = null;
		if (psc.getRmsInApprovals() != null && !psc.getRmsInApprovals().isEmpty()) {
			rmIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(psc.getRmsInApprovals().toArray(new Object[0]));
		}
		else {
			// There are no RM's for the user to query, so we return with a blank result set.
			return 0;
		}

		String channelIdsCommaSeparated = null;
		if (psc.getSelectedChannels() != null && !psc.getSelectedChannels().isEmpty()) {
			channelIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(psc.getSelectedChannels().toArray(new String[0]),"'");
		}

		String excludedProgramIdsCommaSeparated = null;
		if (psc.getSelectedPrograms() != null && !psc.getSelectedPrograms().isEmpty()){
			excludedProgramIdsCommaSeparated = CommonUtils.getCommaSeparatedStringValues(psc.getSelectedPrograms().toArray(new String[0]),"'");
		}

		// An EXISTS form counts each program once, however many qualifying schedules it has.
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" select count(1) as programs_count from program prg  where exists ")
		.append(" ( select 1 from schedule sc join rm_lineup rl on (sc.station_id = rl.station_id) ");

		queryBuilder.append( " where sc.program_id = prg.program_id ");


		queryBuilder.append(" and  rl.rm_id in ( ").append(rmIdsCommaSeparated).append(" ) ");
		if(psc.getScope().equals("SEARCH_SCOPE_FUTURE_ONLY"))
			queryBuilder.append(" and sc.start_time > current_timestamp ");

		// Channel and exclusion filters are added whenever their lists were built, i.e. whenever
		// the criteria sets were non-empty.
		if (channelIdsCommaSeparated != null) {
			queryBuilder.append(" and sc.station_id in ( ")
			.append(channelIdsCommaSeparated)
			.append(" )");
		}

		// Closes the EXISTS; the exclusion and search filters below apply to the outer program
		// row, so the unqualified program_id resolves to prg.
		queryBuilder.append(" ) ");

		if (excludedProgramIdsCommaSeparated!=null) {
			queryBuilder.append(" and program_id not in ( ")
			.append(excludedProgramIdsCommaSeparated)
			.append(" )");
		}

		if (psc.getSearchText()!=null) {
			// Same escaping and uppercasing as in getProgramList, so both methods match the same
			// text.
			String searchText = StringEscapeUtils.escapeSql(psc.getSearchText().trim()).toUpperCase();
			queryBuilder.append( " and (upper(prg.title) like '%")
			.append(searchText)
			.append("%' or upper(prg.description1) like '%")
			.append(searchText)
			.append("%' or upper(prg.program_id) like '%")
			.append(searchText)
			.append("%' or upper(prg.episode_title) like '%")
			.append(searchText)
			.append("%') ");
		}

		final  String strQuery =queryBuilder.toString();
		// A final StringBuilder serves as a mutable holder the anonymous Work can write into.
		final StringBuilder resultCount =new StringBuilder("");

		log.debug("Query -->"+strQuery);

		getSession().doWork(new Work(){
			@Override
			public void execute(Connection connection) throws SQLException {

				try {
					PreparedStatement pstmt=null;
					ResultSet rs=null;
					try {
						pstmt=connection.prepareStatement(strQuery);	
						rs=pstmt.executeQuery();
						// count returns a single row; its value is read as text and parsed after
						// doWork returns.
						if(rs.next()){
							resultCount.append(rs.getString("programs_count"));
						}
					} finally {
						DBUtils.close(rs,pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error getProgramCount", sqlEx);
					throw sqlEx;
				}
			}
		});
		// An empty holder, meaning no row was read, gives 0.
		if(resultCount.length()>0)
			return Integer.parseInt(resultCount.toString());
		else
			return 0;
	}
	
	/**
	 * An anti-join copies only staging rows whose program_id is not yet in program; select *
	 * relies on incoming_program having the same columns in the same order as program.
	 */
	public void createNewProgramsFromIncomingEpg() {
		// The value returned by logStart is passed back to logFinish with the same name.
		final long start = logStart("createNewProgramsFromIncomingEpg");
		final String sql = 
			" insert into  " +
				"\tprogram " +
			" select  " +
				"\tincoming_program.* " + 
			" from  " +
				"\tincoming_program  " +
				"\tleft join program on (incoming_program.program_id = program.program_id) " +
			" where  " +
				"\tprogram.program_id is null";
		// Native SQL executes immediately through the session, bypassing Program entities already
		// loaded in it.
		getSession().createSQLQuery(sql).executeUpdate();
		logFinish("createNewProgramsFromIncomingEpg", start);
	}
	
	/**
	 * Run only after the create, update and generic-delete steps, which all read incoming_program;
	 * after this they find no rows.
	 */
	public void cleanIncomingProgramsTable() {
		final long start = logStart("cleanIncomingProgramsTable");
		final String sql = "truncate incoming_program";
		getSession().createSQLQuery(sql).executeUpdate();
		logFinish("cleanIncomingProgramsTable", start);
	}
	
	/**
	 * Overwrites the listed columns of every program that has a staging row with the same id and
	 * stamps UPDATE_DATE; programs absent from staging are untouched, and new ids are handled by
	 * createNewProgramsFromIncomingEpg.
	 */
	public void updateProgramsFromIncomingEpg(){
		final long start = logStart("updateProgramsFromIncomingEpg");

		final String sql = 
			" update " +
				"\tprogram " +
			" set " +
				"\tprogram.UPDATE_DATE = current_timestamp,  " +
				"\tprogram.TITLE = incoming_program.TITLE, " +
				"\tprogram.LANGUAGE = incoming_program.LANGUAGE, " +
				"\tprogram.REDUCED_TITLE1 = incoming_program.REDUCED_TITLE1,  " +
				"\tprogram.REDUCED_TITLE2 = incoming_program.REDUCED_TITLE2,  " +
				"\tprogram.REDUCED_TITLE3 = incoming_program.REDUCED_TITLE3,  " +
				"\tprogram.REDUCED_TITLE4 = incoming_program.REDUCED_TITLE4,  " +
				"\tprogram.ALT_TITLE = incoming_program.ALT_TITLE,  " +
				"\tprogram.REDUCED_DESCRIPTION1 = incoming_program.REDUCED_DESCRIPTION1,  " +
				"\tprogram.REDUCED_DESCRIPTION2 = incoming_program.REDUCED_DESCRIPTION2,  " +
				"\tprogram.REDUCED_DESCRIPTION3 = incoming_program.REDUCED_DESCRIPTION3,  " +
				"\tprogram.REDUCED_DESCRIPTION4 = incoming_program.REDUCED_DESCRIPTION4,  " +
				"\tprogram.ADVISORY_DESC1 = incoming_program.ADVISORY_DESC1,  " +
				"\tprogram.ADVISORY_DESC2 = incoming_program.ADVISORY_DESC2,  " +
				"\tprogram.ADVISORY_DESC3 = incoming_program.ADVISORY_DESC3,  " +
				"\tprogram.ADVISORY_DESC4 = incoming_program.ADVISORY_DESC4,  " +
				"\tprogram.ADVISORY_DESC5 = incoming_program.ADVISORY_DESC5,  " +
				"\tprogram.ADVISORY_DESC6 = incoming_program.ADVISORY_DESC6,  " +
				"\tprogram.GENRE_DESC1 = incoming_program.GENRE_DESC1,  " +
				"\tprogram.GENRE_DESC2 = incoming_program.GENRE_DESC2,  " +
				"\tprogram.GENRE_DESC3 = incoming_program.GENRE_DESC3,  " +
				"\tprogram.GENRE_DESC4 = incoming_program.GENRE_DESC4,  " +
				"\tprogram.GENRE_DESC5 = incoming_program.GENRE_DESC5,  " +
				"\tprogram.GENRE_DESC6 = incoming_program.GENRE_DESC6,  " +
				"\tprogram.DESCRIPTION1 = incoming_program.DESCRIPTION1,  " +
				"\tprogram.DESCRIPTION2 = incoming_program.DESCRIPTION2,  " +
				"\tprogram.YEAR_PROGRAM = incoming_program.YEAR_PROGRAM,  " +
				"\tprogram.MPAA_RATING = incoming_program.MPAA_RATING,  " +
				"\tprogram.STAR_RATING = incoming_program.STAR_RATING,  " +
				"\tprogram.RUN_TIME = incoming_program.RUN_TIME,  " +
				"\tprogram.COLOR_CODE = incoming_program.COLOR_CODE,  " +
				"\tprogram.PROGRAM_LANGUAGE = incoming_program.PROGRAM_LANGUAGE,  " +
				"\tprogram.COUNTRY_OF_ORIGIN = incoming_program.COUNTRY_OF_ORIGIN,  " +
				"\tprogram.MADE_FOR_TV = incoming_program.MADE_FOR_TV,  " +
				"\tprogram.SOURCE_TYPE = incoming_program.SOURCE_TYPE,  " +
				"\tprogram.SHOW_TYPE = incoming_program.SHOW_TYPE,  " +
				"\tprogram.HOLIDAY = incoming_program.HOLIDAY,  " +
				"\tprogram.SYNDICATE_EPISODE_NUM = incoming_program.SYNDICATE_EPISODE_NUM,  " +
				"\tprogram.ALT_SYNDICATE_EPI_NUM = incoming_program.ALT_SYNDICATE_EPI_NUM,  " +
				"\tprogram.EPISODE_TITLE = incoming_program.EPISODE_TITLE,  " +
				"\tprogram.NET_SYN_SOURCE = incoming_program.NET_SYN_SOURCE,  " +
				"\tprogram.NET_SYN_TYPE = incoming_program.NET_SYN_TYPE,  " +
				"\tprogram.ORG_STUDIO = incoming_program.ORG_STUDIO,  " +
				"\tprogram.GAME_DATETIME = incoming_program.GAME_DATETIME,  " +
				"\tprogram.GAME_TIMEZONE = incoming_program.GAME_TIMEZONE,  " +
				"\tprogram.ORG_AIR_DATE = incoming_program.ORG_AIR_DATE,  " +
				"\tprogram.UNIQUE_ID = incoming_program.UNIQUE_ID,  " +
				"\tprogram.USER_DATA1 = incoming_program.USER_DATA1,  " +
				"\tprogram.USER_DATA2 = incoming_program.USER_DATA2,  " +
				"\tprogram.USER_DATA3 = incoming_program.USER_DATA3,  " +
				"\tprogram.USER_DATA4 = incoming_program.USER_DATA4,  " +
				"\tprogram.USER_DATA5 = incoming_program.USER_DATA5,  " +
				"\tprogram.USER_DATA6 = incoming_program.USER_DATA6,  " +
				"\tprogram.USER_DATA7 = incoming_program.USER_DATA7,  " +
				"\tprogram.USER_DATA8 = incoming_program.USER_DATA8,  " +
				"\tprogram.USER_DATA9 = incoming_program.USER_DATA9,  " +
				"\tprogram.USER_DATA10 = incoming_program.USER_DATA10,  " +
				"\tprogram.USER_DATA11 = incoming_program.USER_DATA11,  " +
				"\tprogram.USER_DATA12 = incoming_program.USER_DATA12,  " +
				"\tprogram.USER_DATA13 = incoming_program.USER_DATA13 " +
			" from  " +
				"\tincoming_program " +
			" where  " +
				"\tprogram.program_id = incoming_program.program_id ";			
		
		// The UPDATE ... FROM form joins through the where clause, so a program with no staging
		// row is not modified.
		getSession().createSQLQuery(sql).executeUpdate();
		
		logFinish("updateProgramsFromIncomingEpg", start);
	}
	
	/**
	 * Empties the generic staging table; createNewProgramGenericsFromIncomingEpg and
	 * deleteRemovedProgramGenericsFromIncomingEpg both read it, so they must run before this.
	 */
	public void cleanIncomingProgramGenericsTable() {
		final long start = logStart("cleanIncomingProgramsTable");
		final String sql = "truncate incoming_program_generic";
		getSession().createSQLQuery(sql).executeUpdate();
		logFinish("cleanIncomingProgramsTable", start);
	}
	
	public void createNewProgramGenericsFromIncomingEpg() {
		final long start = logStart("createNewProgramGenericsFromIncomingEpg");
		// Inserts staging generics whose exact program_id, name, value and asset_type combination
		// is not yet stored, keeping the staging program_generic_id. The inner join to program
		// keeps only generics of existing programs, so new programs must be inserted first; a NULL
		// in any compared column never matches, so such rows count as new each time.
		final String sql = 
			"insert into                                                                        " +
				"\tprogram_generic(program_generic_id, program_id, asset_type, name, value) " + 
			"   select                                                                          " +
			"\tincoming_program_generic.program_generic_id,                                " +
			"\tincoming_program_generic.program_id,                                        " +
			"\tincoming_program_generic.asset_type,                                        " +
			"\tincoming_program_generic.name,                                              " +
			"\tincoming_program_generic.value                                              " +
			"from                                                                            " +
			"\tincoming_program_generic                                                    " +
			"\tleft join program_generic on (                                              " +
			"\t\tprogram_generic.program_id = incoming_program_generic.program_id AND    " +
			"\t\tprogram_generic.name = incoming_program_generic.name AND                " +
			"\t\tprogram_generic.value = incoming_program_generic.value AND              " +
			"\t\tprogram_generic.asset_type = incoming_program_generic.asset_type        " +
			"\t)                                                                           " +
			"\tjoin program on (incoming_program_generic.program_id = program.program_id)  " +
			"where                                                                           " +
			"\tprogram_generic.program_generic_id is null and                              " +
			"\tprogram.program_id is not null                                             ";

		getSession().createSQLQuery(sql).executeUpdate();

		logFinish("createNewProgramGenericsFromIncomingEpg", start);
	}
	
	public void deleteRemovedProgramGenericsFromIncomingEpg() {
		final long start = logStart("deleteRemovedProgramGenericsFromIncomingEpg");
		// Deletes generics of programs present in incoming_program whose exact combination no
		// longer appears in incoming_program_generic. Programs absent from the staging program
		// table keep all their generics, so with an empty incoming_program nothing is deleted.
		final String sql = 
			"delete from                                                                                          " +
			"\tprogram_generic                                                                                    " +
			"where                                                                                               " +
			"\tprogram_generic_id in (                                                                            " +
			"\t\tselect                                                                                         " +
			"\t\t\tprogram_generic.program_generic_id                                                         " +
			"\t\tfrom                                                                                           " +
			"\t\t\tprogram_generic                                                                            " +
			"\t\t\tleft join incoming_program on (program_generic.program_id = incoming_program.program_id)   " +
			"\t\t\tleft join incoming_program_generic on (                                                    " +
			"\t\t\t\tincoming_program_generic.program_id = incoming_program.program_id AND                  " +
			"\t\t\t\tprogram_generic.name = incoming_program_generic.name AND                               " +
			"\t\t\t\tprogram_generic.value = incoming_program_generic.value AND                             " +
			"\t\t\t\tprogram_generic.asset_type = incoming_program_generic.asset_type                       " +
			"\t\t\t)                                                                                          " +
			"\t\twhere                                                                                          " +
			"\t\t\tincoming_program_generic.program_generic_id is null and                                    " +
			"\t\t\tincoming_program.program_id is not null                                                    " +
			"\t);                                                                                                ";

		getSession().createSQLQuery(sql).executeUpdate();

		logFinish("deleteRemovedProgramGenericsFromIncomingEpg", start);
	}
}
