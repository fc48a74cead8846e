/*
 * Builds program-guide timeslots for a list of stations as seen by one RM over a search window.
 * getTimeSlotsByStation runs a single SQL query inside a Hibernate doWork callback. It maps each
 * row to a PGTimeslot through constructPGTimeslot, using getPGStation to attach the station, and
 * then collapses overlapping duplicates in place with removeMisleadingDuplicates. checkForValidRM,
 * checkForValidHeadend and restrictToOldestRight each run their own query on a Connection the
 * caller supplies. restrictToOldestRight clears the recordable and recording of timeslots in a
 * list it is given.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.dto.PGProgram;
import com.sysavio.tstv.rcs.dto.PGRecordable;
import com.sysavio.tstv.rcs.dto.PGRecording;
import com.sysavio.tstv.rcs.dto.PGSearchCriteria;
import com.sysavio.tstv.rcs.dto.PGStation;
import com.sysavio.tstv.rcs.dto.PGTimeslot;
import com.sysavio.tstv.rcs.dto.Timeslot;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;

public class ProgramGuideDao extends BaseDao {
	private static final Log logger = LogFactory.getLog(ProgramGuideDao.class);

	/**
	 * Returns an empty list without touching the database when the station list is null or empty.
	 * The list is final so the anonymous Work can fill it, and it holds results only once
	 * session.doWork has returned.
	 */
	public List<Timeslot> getTimeSlotsByStation(List<PGStation> pgStationList, PGSearchCriteria searchCriteria){
		
		//Object utilized by the doWork inner class
		final List<Timeslot> tsByRM = new ArrayList<Timeslot>();
		
		//First make sure there are results to look for
		if (pgStationList==null || pgStationList.size()==0)
		{
			return tsByRM;
		}

		// The RM is loaded by the id in the search criteria. Its headend's time zone is used both
		// for the window calendars and for reading a recording's adjusted start and end times.
		final Rm rm = (Rm) RCSDaoFactory.getDaoFactory().getRmDao().getOne(Rm.class, Long.valueOf(searchCriteria.getRMId()));
		final Session session = getSession();
		session.doWork(new Work() {
			public void execute(Connection conn) throws SQLException {
				
				PreparedStatement stmt = null;
				ResultSet rs = null;
				try {
					// The window bounds are copied into calendars in the headend's zone and then
					// converted to the JVM default zone before formatting. The formatted text is
					// pasted into to_timestamp with the 'mm-dd-yyyy hh24:mi:ss' pattern, so the
					// formatter's output has to match that pattern.
					Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone(rm.getHeadend().getTimeZone()));
					startCal.setTimeInMillis(searchCriteria.getStartDateTime().getTimeInMillis());
					Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(rm.getHeadend().getTimeZone()));
					endCal.setTimeInMillis(searchCriteria.getEndDateTime().getTimeInMillis());
	
					String start = CommonUtils.formatCalendarDateTime(CommonUtils.getCalendarByTimeZone(startCal, Calendar.getInstance().getTimeZone().getID()));
					String end = CommonUtils.formatCalendarDateTime(CommonUtils.getCalendarByTimeZone(endCal, Calendar.getInstance().getTimeZone().getID()));
	
					StringBuilder pg_query = new StringBuilder();
					pg_query.append("select distinct s.PROGRAM_ID, rmS.STATION_ID, s.START_TIME, s.DURATION,");
					// RECORDABLE is 1 only when RECORDABLE_RIGHTS_MAP has a row for this schedule
					// and this same RM; otherwise it is 0.
					pg_query.append("CASE WHEN rrm.schedule_id is null THEN 0 else 1 END as RECORDABLE, ");
					pg_query.append("s.SCHEDULE_ID, ");
					pg_query.append("SUBSTR(p.TITLE,1,50) title_alias, SUBSTR(p.EPISODE_TITLE,1,50) episode_title_alias, ");
					pg_query.append("r.STATUS, r.RECORDING_ID, r.PROGRAM_TITLE, ");
					pg_query.append("r.OFFSET_START_TIME, r.OFFSET_END_TIME, ");
					pg_query.append("r.ADJUSTED_START_TIME, r.ADJUSTED_END_TIME, ");
					pg_query.append("r.WARNING, ");
					pg_query.append("rmS.RM_ID REC_RM_ID, rmS.HEADEND_ID ");
					pg_query.append("from SCHEDULE s ");
					pg_query.append(" inner join RM_LINEUP rmS on s.STATION_ID = rmS.STATION_ID ");
					pg_query.append(" inner join RM on (rmS.rm_id =RM.rm_id and RM.is_deleted=0) ");
					pg_query.append(" inner join RTC_POOL rrpm on rrpm.RM_ID = RM.RM_ID ");
					pg_query.append(" inner join PROGRAM p on s.PROGRAM_ID = p.PROGRAM_ID ");
					pg_query.append(" left join RECORDABLE_RIGHTS_MAP rrm on (rrm.SCHEDULE_ID = s.SCHEDULE_ID and rrm.RM_ID = RM.RM_ID ) ");
					// Recordings are matched through the RM's RTC_POOL pools, so one schedule can
					// come back on more than one row; DISTINCT only merges rows that are
					// identical.
					pg_query.append(" left join RECORDING r on (s.SCHEDULE_ID = r.SCHEDULE_ID and r.POOL_ID = rrpm.POOL_ID ) ");
					pg_query.append(" where rmS.RM_ID = ? ");

					// The loop only counts stations to emit one placeholder each; for example,
					// three stations give "IN (?,?,?)".
					pg_query.append("AND rmS.STATION_ID IN (");
					boolean appendComa = false;
					for (Iterator<PGStation> stationIterator = pgStationList.iterator(); stationIterator.hasNext();) {
						stationIterator.next();
						if(appendComa)
							pg_query.append(",");
						pg_query.append("?");
						appendComa = true;
					}
					pg_query.append(") ");
					// A schedule matches if it starts inside the window, ends inside it, or spans
					// all of it. With a window of 10:00-11:00, a 9:30-10:30 show matches the
					// second test and a 9:00-12:00 show matches the third. A show ending exactly
					// at 10:00 does not match, because END_TIME must be strictly after the start.
					pg_query.append("AND (");
					pg_query.append("(");
					pg_query.append(" s.START_TIME >= to_timestamp('").append(start).append("', 'mm-dd-yyyy hh24:mi:ss') ");
					pg_query.append("AND ");
					pg_query.append(" s.START_TIME < to_timestamp('").append(end).append("', 'mm-dd-yyyy hh24:mi:ss') ");
					pg_query.append(")");
					pg_query.append(" OR (");
					pg_query.append(" s.END_TIME > to_timestamp('").append(start).append("', 'mm-dd-yyyy hh24:mi:ss') ");
					pg_query.append(" AND ");
					pg_query.append(" s.END_TIME <= to_timestamp('").append(end).append("', 'mm-dd-yyyy hh24:mi:ss') ");
					pg_query.append(")");
					pg_query.append(" OR (");
					pg_query.append(" s.START_TIME < to_timestamp('").append(start).append("', 'mm-dd-yyyy hh24:mi:ss') ");
					pg_query.append(" AND ");
					pg_query.append(" s.END_TIME > to_timestamp('").append(end).append("', 'mm-dd-yyyy hh24:mi:ss') ");
					pg_query.append(")");
					pg_query.append(")");
					// Ordering by station and then start time is what the station cache below and
					// removeMisleadingDuplicates rely on, since the latter compares only
					// neighbouring entries.
					pg_query.append(" ORDER BY rmS.STATION_ID, s.START_TIME");
					stmt = conn.prepareStatement(pg_query.toString());
					// Parameter 1 is the RM id, and the stations are bound from index 2 in list
					// order to match the placeholders built above.
					stmt.setLong(1, searchCriteria.getRMId());
					// Station ids are bound as parameters following the RM id
					int paramIndex = 2;
					for (PGStation listedStation : pgStationList) {
						stmt.setString(paramIndex++, listedStation.getStationId());
					}
					rs = stmt.executeQuery();
					PGStation station = null;

					// The current station is reused while consecutive rows share a station id and
					// is looked up again only when the id changes, which works because rows are
					// ordered by station.
					while (rs.next()) {
						String stationId = rs.getString("STATION_ID");
						if(station == null || !station.getStationId().equals(stationId))
							station = getPGStation(pgStationList, stationId);
						tsByRM.add(constructPGTimeslot(rs, station, rm));
					}

					//Removes overlapping duplicated timeslots
					removeMisleadingDuplicates(tsByRM, searchCriteria.getRMId());
				} catch (SQLException sqlException) {
					// The exception is logged and rethrown to doWork. The finally block closes the
					// result set and then the statement, and only logs any close failure so that
					// it cannot replace the original error.
					logger.error("Cannot retreive RM from database", sqlException);
					throw sqlException;
				} finally {
					if (rs != null)
						try {
							rs.close();
						}
					catch (SQLException sqlEx) {
						logger.error("Error closing the result set", sqlEx);
					}
					if (stmt != null)
						try {
							stmt.close();
						}
					catch (SQLException sqlEx) {
						logger.error("Error closing the statement", sqlEx);
					}
				}
			}
			});

		return tsByRM;
	}
	
	/**
	 * Linear search that returns the first station whose id equals stationId, or null when none
	 * matches.
	 */
	private PGStation getPGStation(List<PGStation> pgStationList, String stationId) {
		for (Iterator<PGStation> stationIterator = pgStationList.iterator(); stationIterator.hasNext();) {
			PGStation station = stationIterator.next();
			if(station.getStationId().equals(stationId))
				return station;
		}
		return null;
	}

	/**
	 * Returns the RM id when that RM is not deleted, has a lineup, and has a right mapped either
	 * to this station or to no station at all; the outer join leaves STATION_ID null in that case.
	 * Only the first row is read, and -1 means no match.
	 */
	protected long checkForValidRM(Connection conn, long rmId, String stationId)throws SQLException
	{
		long retVal = -1;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{
			stmt = conn.prepareStatement("select distinct rml.RM_ID from " +
					
					"RM_LINEUP rml " +
					"inner join (select * from RIGHT_RM_MAP rrm left outer join RIGHT_STATION_MAP rsm on rrm.RIGHT_ID = rsm.RIGHT_ID) tbl " +
					"on (rml.RM_ID = tbl.RM_ID)  " +
					"inner join rm on (rm.rm_id = rml.rm_id and rm.is_deleted=0) " +
					"where rml.RM_ID=? and (tbl.STATION_ID = ? or tbl.STATION_ID is null)");
			stmt.setLong(1, rmId);
			stmt.setString(2, stationId);
			rs = stmt.executeQuery();
			if (rs.next())
				retVal = rs.getLong("RM_ID");
		}
		catch (SQLException sqlException) {
			logger.error("Cannot retreive Headend Validity from database", sqlException);
			throw sqlException;
		}
		finally 
		{
			if (rs != null)
				try { rs.close(); } catch (SQLException sqlEx) { logger.error("Error closing the result set", sqlEx); }
			if (stmt != null)
				try { stmt.close(); } catch (SQLException sqlEx) { logger.error("Error closing the statement", sqlEx); }
		}
		return retVal;

	}

	/**
	 * This method rules out schedule_id's from the timeslots unless the correspondent Oldest Right dictates otherwise.
	 */
	private void restrictToOldestRight(Connection conn, List<Timeslot> tsByHeadend, long currentRMId,  String stationId)	throws SQLException {
		// The query numbers the rights of each schedule by CREATE_DATE and keeps only the first,
		// which is the oldest. It then keeps the schedules whose oldest right maps to this RM and
		// this station and that belong to a schedule on that station.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Set<Integer> scheduleIds = new TreeSet<Integer>();
		try 
		{
			stmt = conn.prepareStatement("SELECT tbl.schedule_id, s.program_id, tbl.right_id, rl.station_id, rl.headend_id " +
			"FROM (SELECT rrm.SCHEDULE_ID, r.RIGHT_ID, " +
			"row_number() over (partition BY rrm.SCHEDULE_ID order by r.CREATE_DATE) AS rowCnt " +
			"FROM right_ r join RECORDABLE_RIGHTS_MAP rrm on (r.right_id = rrm.right_id) ) tbl " +
			"JOIN RIGHT_RM_MAP rrrm ON tbl.RIGHT_ID = rrrm.RIGHT_ID " +
			"JOIN RM_LINEUP rl ON (rrrm.RM_ID = rl.RM_ID)  " +					
			"join RM on (rl.rm_id = RM.rm_id and RM.is_deleted=0 ) " +
			"join schedule s on (s.station_id = rl.station_id and s.schedule_id = tbl.schedule_id) " +
			"WHERE rl.RM_ID = ? AND rl.STATION_ID = ? and tbl.rowcnt = 1");
												
			stmt.setLong(1, currentRMId);
			stmt.setString(2, stationId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				scheduleIds.add(rs.getInt("schedule_id"));
			}
		}
		catch (SQLException sqlException) {
			logger.error("Cannot retreive Oldest Right restrictions", sqlException);
			throw sqlException;
		}
		finally 
		{
			if (rs != null)
				try { rs.close(); } catch (SQLException sqlEx) { logger.error("Error closing the result set", sqlEx); }
			if (stmt != null)
				try { stmt.close(); } catch (SQLException sqlEx) { logger.error("Error closing the statement", sqlEx); }
		}
		// Every element is cast to PGTimeslot, so the list may hold only that type. A timeslot
		// whose recordable schedule is not in the set loses its recordable and its recording;
		// slots that had no recordable are left as they are.
		for (int i=0; i<tsByHeadend.size(); i++) {	
		    PGTimeslot timeslot = (PGTimeslot) tsByHeadend.get(i);
		    if (timeslot.getRecordable()!=null && !scheduleIds.contains(timeslot.getRecordable().getScheduleId()) ) {
				timeslot.setRecordable(null);
				timeslot.setRecording(null);// Needs to be removed too.
		    }
		}
		
	}

	/**
	 * Removes duplicated shows and consolidates that duplicated information
	 */
	private void removeMisleadingDuplicates(List<Timeslot> tsByRM,	long currentRMId) {
		
		/*
		 *  It is possible that two recordings will be underway that are basically duplicates.
		 *  One carrying the recording schedule for the current RM and one from the next. It is
		 *  assumed the recording belonging to the current RM should be respected over the recording
		 *  belonging to the next RM
		 *  It is also possible to discover the same program a single time. Obviously, this information must be preserved
		 */
		PGTimeslot previousTimeslot = null;
		for (int i=0; i<tsByRM.size(); i++) {	
		    PGTimeslot timeslot = (PGTimeslot) tsByRM.get(i);
		    
		    if (previousTimeslot != null &&
		    		timeslot.getSlot().getTimeInMillis() < previousTimeslot.getEndTime().getTimeInMillis()) {
		    	// Make sure the second of these is lower priority and remove it from the list
		    	if (previousTimeslot.getProgram().getProgramId().equals(timeslot.getProgram().getProgramId()) &&
		    			previousTimeslot.getRecordable()!=null && timeslot.getRecordable()!=null &&
		    			previousTimeslot.getRecordable().getScheduleId()==timeslot.getRecordable().getScheduleId()) {
		    		// If previousTimeslot is owned by this RM, keep that one, and vice versa
		    		
		    		if (previousTimeslot.getRecording()!=null && currentRMId==previousTimeslot.getRecording().getRMId()) {
		    			// Each removal is followed by i-- so the loop's i++ lands on the element
		    			// that moved into the freed index.
		    			tsByRM.remove(i);
		    			i--;
		    		} else if (timeslot.getRecording() != null && currentRMId==timeslot.getRecording().getRMId()) {
		    			// Example: A (schedule 5, no recording) is followed by A' (schedule 5,
		    			// recording owned by this RM). A at i-1 is removed, A' shifts to i-1, i--
		    			// points at it, and A' becomes the slot later entries are compared
		    			// against.
		    			tsByRM.remove(i-1);
		    			i--;
		    			previousTimeslot = timeslot;
		    		} else {//else leave the first one, it is processed first
		    			tsByRM.remove(i);
		    			i --;
		    		}
		    		continue;
		    	} else if (previousTimeslot.getProgram().getProgramId().equals(timeslot.getProgram().getProgramId()) &&
		    			previousTimeslot.getRecordable()==null && timeslot.getRecordable()==null) {//Eliminate Unrecordable duplicate slots
	    			tsByRM.remove(i);
	    			i --;
	    			continue;
		    	} // else they are two different duplicated programs, regardless keep both iterations
		    }
		    
		    previousTimeslot = timeslot;
		}

	}
	
	/**
	 * Same validity query as checkForValidRM but keyed by HEADEND_ID. It returns the matching
	 * headend id, or an empty string when no row qualifies.
	 */
	private String checkForValidHeadend(Connection conn, String headendId, String stationId)throws SQLException
	{
		String retVal = "";
		PreparedStatement stmt = null;

		ResultSet rs = null;
		try 
		{
			stmt = conn.prepareStatement("select distinct rml.HEADEND_ID from " +
					
					"RM_LINEUP rml " +
					"inner join (select * from RIGHT_RM_MAP rrm left outer join RIGHT_STATION_MAP rsm on rrm.RIGHT_ID = rsm.RIGHT_ID) tbl " +
					"on (rml.RM_ID = tbl.RM_ID)  " +
					"inner join rm on (rm.rm_id = rml.rm_id and rm.is_deleted=0) " +
					"where rml.HEADEND_ID=? and (tbl.STATION_ID = ? or tbl.STATION_ID is null)");
			stmt.setString(1, headendId);
			stmt.setString(2, stationId);
			rs = stmt.executeQuery();
			if (rs.next())
				retVal = rs.getString("HEADEND_ID");
		}
		catch (SQLException sqlException) {
			logger.error("Cannot retreive Headend Validity from database", sqlException);
			throw sqlException;
		}
		finally 
		{
			if (rs != null)
				try { rs.close(); } catch (SQLException sqlEx) { logger.error("Error closing the result set", sqlEx); }
			if (stmt != null)
				try { stmt.close(); } catch (SQLException sqlEx) { logger.error("Error closing the statement", sqlEx); }
		}
		return retVal;

	}
		
	/**
	 * The duration is kept in whole minutes with a minimum of 1. For example, 30 seconds becomes 0
	 * and then 1, and 1799 seconds becomes 29. The end time is still computed from the exact
	 * seconds.
	 */
	private PGTimeslot constructPGTimeslot(ResultSet rs, PGStation station, Rm rm) throws SQLException {
		long applicableRM = rm.getRmId();
		PGTimeslot slot = new PGTimeslot();
		slot.setStation(station);
		PGProgram program = new PGProgram();
		program.setProgramId(rs.getString("PROGRAM_ID"));
		int durationInSeconds = rs.getInt("DURATION");
		int duration = durationInSeconds / 60;
		if(duration == 0)
			duration = 1;
		slot.setDuration(duration);
		Timestamp tsmp = rs.getTimestamp("START_TIME");
		Calendar startTime = null;
		long endTimeInMillis = -1;
		try{
			// START_TIME is read as UTC, whereas the adjusted recording times below are read in
			// the headend's zone.
			startTime = CommonUtils.getCalendarWithTimezone(tsmp, "UTC");// yes, Schedule always reported in UTC
			slot.setSlot(startTime);
			endTimeInMillis = startTime.getTimeInMillis() + durationInSeconds*1000;
		}catch(RCSException ex){
			logger.error("Invalid TimeZone in Schedule");
			logger.error(ex);
			throw new SQLException(ex);
		}
		
		String paddedTitle = adjustField(rs.getString("title_alias"), duration);
		program.setTitle(paddedTitle);
		String paddedEpisode = adjustField(rs.getString("episode_title_alias"), duration);
		program.setEpisode(paddedEpisode);
		slot.setProgram(program);
		// A slot gets a recordable only when the row is flagged recordable and its REC_RM_ID
		// equals this RM's id.
		boolean recordableFlag = rs.getBoolean("RECORDABLE") && applicableRM == rs.getLong("REC_RM_ID");
		if(recordableFlag) {
			PGRecordable recordable = new PGRecordable();
			recordable.setScheduleId(rs.getInt("SCHEDULE_ID"));
			slot.setRecordable(recordable);
			//It is possible that a recordable is owned, but records have been launched with the next RM
			if (rs.getInt("RECORDING_ID")!=0 && applicableRM == rs.getLong("REC_RM_ID") ) {
				PGRecording recording = new PGRecording();
				recording.setRecordingId(rs.getInt("RECORDING_ID"));
				recording.setWarning(rs.getInt("WARNING"));
				
				try{
					Calendar adjStartTime = CommonUtils.getCalendarWithTimezone(
							rs.getTimestamp("ADJUSTED_START_TIME"), 
							rm.getHeadend().getTimeZone());
					Calendar adjEndTime = CommonUtils.getCalendarWithTimezone(rs.getTimestamp("ADJUSTED_END_TIME"), rm.getHeadend().getTimeZone());
					
					// Offsets are whole-second differences between the adjusted times and the
					// schedule. For example, a 10:00:00 start adjusted to 09:58:00 gives -120, and
					// a 1800-second show ending at 10:30 adjusted to 10:35 gives +300. Each offset
					// flag is set only when its difference is non-zero.
					long startTimeDiff = adjStartTime.getTimeInMillis()/1000 - startTime.getTimeInMillis()/1000;
					long endTimeDiff = adjEndTime.getTimeInMillis()/1000 - endTimeInMillis/1000;
					
					if(startTimeDiff != 0){
						recording.setStartOffset(true);
						recording.setStartOffsetValue(startTimeDiff);
					}
					
					if(endTimeDiff != 0){
						recording.setEndOffset(true);
						recording.setEndOffsetValue(endTimeDiff);
					}
				}catch(RCSException ex){
					logger.error("Invalid TimeZone in Recording");
					logger.error(ex);
					throw new SQLException(ex);
				}
				recording.setRMId(rs.getLong("REC_RM_ID"));
				String paddedRecTitle = adjustField(rs.getString("PROGRAM_TITLE"), duration);
				recording.setTitle(paddedRecTitle);
	
				int status = rs.getInt("STATUS");
				// The numeric STATUS column is mapped to a RecordingStatus value through
				// getRecordingStatus.
				RCSConstants.RecordingStatus recordingStatus = RCSConstants.RecordingStatus.getRecordingStatus(status);
				recording.setState(recordingStatus);
				slot.setRecording(recording);
			}
			
		}
		return slot;
	}
	
	/**
	 * Returns the input unchanged and ignores duration, so titles keep the 50-character limit
	 * applied in the query.
	 */
	private String adjustField(String input, int duration) {
		return input;
	}
		
	/**
	 * Cuts input to at most length characters, and returns an empty string when length is 0 or
	 * input is null.
	 */
	@SuppressWarnings("unused")
	private String padField(String input, int length) {
		if(length == 0)
			return new String("");
		StringBuffer buff = new StringBuffer();
		if(input == null)
			return buff.toString();
		if(input.length() > length)
			buff.append(input.substring(0, length));
		else
			buff.append(input);
		return buff.toString();
	}

}
