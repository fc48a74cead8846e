/*
 * Runs raw JDBC on the Hibernate session's connection to set up and inspect recordings that start
 * right away. validateRecordNowForStations reports, for one rm, which lineup stations have usable
 * rights and which already have a recording in progress. createScheduleAndProgramEntries inserts a
 * program row and a schedule row starting seconds from now and returns the new schedule id. The
 * other two methods read what is airing now on a station and the rm's pre-provisioning interval.
 * Each method writes its results into a final local container, because the anonymous Work class
 * can only capture final references.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.jdbc.Work;

public class RecordNowDao extends BaseDao {
	private static final Log log = LogFactory.getLog(RecordNowDao.class);

	/**
	 * Returns a map with one entry. Its key lists the station ids that have qualifying rights and
	 * its value lists the station ids with recordings in progress, both as decimal strings. A
	 * failing query is logged and its SQLException rethrown; a non-numeric rmId throws
	 * NumberFormatException before the first query executes.
	 */
	public HashMap<ArrayList<String>, ArrayList<String>> validateRecordNowForStations(final String rmId) {
		final HashMap<ArrayList<String>, ArrayList<String>> validStationMap = new HashMap<ArrayList<String>, ArrayList<String>>();
		
		getSession().doWork(new Work() {
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					ArrayList<String> stationsWithRightsList = new ArrayList<String>();
					ArrayList<String> stationsHavingRecordingsList = new ArrayList<String>();
					try {
						// Stations covered by active, currently valid rights on an unexpired contract
						// that are not restricted to specific programs or series.
						pstmt = connection.prepareStatement(
								"select distinct rl_station_id from "+
								" (select nvl (rsm.station_id, rl.station_id) resultStation_id, rl.station_id as rl_station_id "+
								" from right_ rights "+
								" join right_rm_map rrm on (rights.right_id = rrm.right_id and rights.state=1 and now() between nvl(rights.start_date,now()) and nvl(rights.end_date,now())) "+
								" left join right_station_map rsm on (rrm.right_id = rsm.right_id) "+
								" join rm_lineup rl on (rl.rm_id = rrm.rm_id) "+
								" join contract ctr on (rights.contract_id = ctr.contract_id) "+
								" join dual on ( ctr.EXPIRY_DATE > now() ) "+ 
								" where rrm.rm_id =? "+
								" and not( exists (select 1 from right_program_map rpp where rpp.right_id=rights.right_id) "+
								" or exists (select 1 from right_series_map rsp where rsp.right_id=rights.right_id)))"+
								" where resultStation_id = rl_station_id");
						// The nvl over the left-joined station map makes a right with no station
						// mapping apply to every lineup station of the rm. A right mapped to
						// station 7 passes only for lineup station 7. Null right start or end
						// dates count as open, and rights tied to any program or series are
						// excluded.
						pstmt.setLong(1, Long.parseLong(rmId));
						rs = pstmt.executeQuery();
						// Because i always equals the list size, add(i, ...) appends and keeps
						// database order.
						int i = 0;
						while (rs.next()) {
							stationsWithRightsList.add(i, Long.toString(rs.getLong(1)));
							i++;
						}
						
						// The first result set and statement go to DBUtils.close before pstmt and
						// rs are reassigned; the finally block only sees the last pair.
						DBUtils.close(rs, pstmt);
						// Stations having currently active recordings
						pstmt = connection.prepareStatement(
								"select distinct rl.station_id "+
								"from recording rec, schedule sc, rm rm , rm_lineup rl, rtc_pool rp  "+
								"where  rec.status !=1 and rec.pool_id = rp.pool_id "+
								"and rp.rm_id = rm.rm_id and rl.station_id = sc.station_id "+
								"and sc.schedule_id = rec.schedule_id "+
								"and  rm.rm_id=?  "+
								"and (rec.ADJUSTED_START_TIME - ('''' || nvl(rm.pre_provisioning_interval,0)||' SECOND' || '''')::interval) < current_timestamp "+
								"and rec.ADJUSTED_END_TIME > current_timestamp "+
								"and rec.status !=5 "+
								"and rec.status !=2");
						// A recording counts as in progress when its status is not 1, 2 or 5 and
						// now lies between its adjusted start minus the rm's
						// pre_provisioning_interval in seconds (null as 0) and its adjusted end.
						// For example, with an interval of 30 and an adjusted start of 10:00:20,
						// the recording already counts at 09:59:55.
						pstmt.setLong(1, Long.parseLong(rmId));
						rs = pstmt.executeQuery();
						i = 0;
						while (rs.next()) {
							stationsHavingRecordingsList.add(i, Long.toString(rs.getLong(1)));
							i++;
						}
						validStationMap.put(stationsWithRightsList, stationsHavingRecordingsList);
					} finally {
						DBUtils.close(rs, pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error validateRecordNowForStations", sqlEx);
					throw sqlEx;
				}
			}
		});
		return validStationMap;
	}

	/**
	 * Returns a list holding the new schedule id. The list is empty when the station has no
	 * rm_lineup row; in that case the program row is still inserted. duration is in seconds and
	 * must parse as an int.
	 */
	public ArrayList createScheduleAndProgramEntries(final String title,final String program,final String duration,final String selectedStation,final long rmId) {

		final ArrayList<String> lstObj = new ArrayList<String>();
		getSession().doWork(new Work() {
			private int scheduleId;
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {
						//time buffer added to start time of recording before it occurs.
						final String startTimeBuffer="5";

						// The rm is loaded for its headend time zone. c1 is the current time in
						// that zone and serves both as the program id suffix and as the base of
						// the schedule start.
						Rm rm = (Rm) RCSDaoFactory.getDaoFactory().getRmDao().getOne(Rm.class, Long.valueOf(rmId));
						Calendar c = Calendar.getInstance();
						Calendar c1 = CommonUtils.getCalendarByTimeZone(c, rm.getHeadend().getTimeZone());

						String programId = "RecordNow"+ CommonUtils.formatCalendarDateTime(c1,"UTC");
						String sqlString ="insert into program(PROGRAM_ID, LANGUAGE, TITLE, REDUCED_TITLE1, DESCRIPTION1, ORG_STUDIO, CREATED_BY, UPDATED_BY, CREATE_DATE, UPDATE_DATE)"+
						" values (	?, 'English', ?, ?, ?, 'ORG_STUDIO', 'SYSTEM', 'SYSTEM', sysdate, sysdate)";
						pstmt = connection.prepareStatement(sqlString);
						pstmt.setString(1, programId);
						// The title fills both TITLE and REDUCED_TITLE1; the program text goes to
						// DESCRIPTION1.
						pstmt.setString(2, title);
						pstmt.setString(3, title);
						pstmt.setString(4, program);
						
						pstmt.executeUpdate();

						DBUtils.close(rs, pstmt);
						sqlString = "select rm.pre_provisioning_interval, rl.off_set from rm, rm_lineup rl where rm.rm_id=rl.rm_id and station_id=?";
						pstmt = connection.prepareStatement(sqlString);
						pstmt.setString(1, selectedStation);
						rs = pstmt.executeQuery();
							if(rs.next()){
							StringBuilder queryBuilder = new StringBuilder();
							queryBuilder.append("insert into schedule(SCHEDULE_LANGUAGE, STATION_ID, PROGRAM_ID, START_TIME,END_TIME,");
							queryBuilder.append("DURATION, RECORDABLE, CC, CREATED_BY, UPDATED_BY, CREATE_DATE, UPDATE_DATE)");
							queryBuilder.append("values ( 'English', ?, ?,");
							Calendar startTimeCalendar = (Calendar) c1.clone();
							// Start is now plus pre_provisioning_interval plus the lineup off_set
							// plus the 5-second buffer, all in seconds. With 30 and 10 the start
							// is 45 seconds from now, and a duration of "3600" puts the end 3645
							// seconds from now. A SQL NULL in either column reads as 0 through
							// getInt.
							startTimeCalendar.add(Calendar.SECOND, rs.getInt(1)
									+ rs.getInt(2)
									+ Integer.parseInt(startTimeBuffer));

							Calendar endTimeCalendar = (Calendar) startTimeCalendar.clone();
							endTimeCalendar.add(Calendar.SECOND, Integer.parseInt(duration));
							
							// Both times are moved to the JVM's default zone before formatting.
							// They are then written into the SQL text, where the database parses
							// them with the mask 'mm-dd-yyyy hh24:mi:ss'.
							String startTime = CommonUtils.formatCalendarDateTime(CommonUtils.getCalendarByTimeZone(startTimeCalendar, java.util.Calendar.getInstance().getTimeZone().getID()));
							String endTime = CommonUtils.formatCalendarDateTime(CommonUtils.getCalendarByTimeZone(endTimeCalendar, java.util.Calendar.getInstance().getTimeZone().getID()));

							if (startTimeCalendar != null) {
								queryBuilder.append("to_timestamp('").append(startTime).append(" ").append("'").append(", ").append(" 'mm-dd-yyyy hh24:mi:ss') ");
							}
							queryBuilder.append(",");
							if (endTimeCalendar != null) {
								queryBuilder.append("to_timestamp('").append(endTime).append(" ").append("'").append(", ").append(" 'mm-dd-yyyy hh24:mi:ss') ");
							}
							queryBuilder.append(",");
							queryBuilder.append("?, ?, 'n', 'SYSTEM', 'SYSTEM', sysdate, sysdate)");
							DBUtils.close(rs, pstmt);
							// Placeholders in order: station, program id, duration as text, and
							// RECORDABLE as "1"; CC is fixed to 'n'.
							pstmt = connection.prepareStatement(queryBuilder.toString());
							pstmt.setString(1, selectedStation);
							pstmt.setString(2, programId);
							pstmt.setString(3, duration);
							pstmt.setString(4, "1");
							pstmt.executeUpdate();

							queryBuilder = new StringBuilder();
							// The new schedule id is found again by program, station and the same
							// start timestamp text. If several rows match, the loop keeps the
							// last; if none match, an empty string is added.
							queryBuilder.append("select schedule_id from schedule where program_id=? and station_id=? and start_time=");
							if (startTimeCalendar != null) {
								queryBuilder.append("to_timestamp('").append(startTime).append(" ").append("'").append(", ").append(" 'mm-dd-yyyy hh24:mi:ss') ");
							}
							DBUtils.close(rs, pstmt);
							pstmt = connection.prepareStatement(queryBuilder.toString());
							pstmt.setString(1, programId);
							pstmt.setString(2, selectedStation);
							rs = pstmt.executeQuery();

							String scheduleId = "";
							while(rs.next()){
								scheduleId = Long.toString(rs.getLong(1));
							}
							lstObj.add(scheduleId);
						}
					} finally {
						DBUtils.close(rs, pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error createScheduleAndProgramEntries", sqlEx);
					throw sqlEx;
				}
			}
		});
		return lstObj;
	}
	
	/**
	 * Returns title, description and duration of every schedule on the station that starts
	 * strictly before now and ends strictly after now, flattened as consecutive triples. Two
	 * overlapping rows give six elements, and a program starting exactly now is left out.
	 */
	public ArrayList retrieveCurrentScheduleAndProgramAtNowOnSelectedChannel(final String stationId,final Long rmId) {
		final ArrayList<String> lstObj = new ArrayList<String>();
		getSession().doWork(new Work() {
			public void execute(Connection connection) throws SQLException {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try {
					Rm rm = (Rm) RCSDaoFactory.getDaoFactory().getRmDao().getOne(Rm.class, rmId);
					Calendar c = Calendar.getInstance();
					Calendar c1 = CommonUtils.getCalendarByTimeZone(c, rm.getHeadend().getTimeZone());
					StringBuilder queryBuilder = new StringBuilder();
					queryBuilder.append("select prg.title,prg.description1,sch.duration from program prg, schedule sch where prg.program_id=sch.program_id and sch.start_time<");

					// The headend-zone time passes through the same default-zone conversion that
					// createScheduleAndProgramEntries applies to the start and end times it
					// writes.
					String time = CommonUtils.formatCalendarDateTime(CommonUtils.getCalendarByTimeZone(c1, java.util.Calendar.getInstance().getTimeZone().getID()));
					if (c1 != null) {
						queryBuilder.append("to_timestamp('").append(time).append(" ").append("'").append(", ").append(" 'mm-dd-yyyy hh24:mi:ss') ");
					}
					queryBuilder.append("and sch.end_time>");
					if (c1 != null) {
						queryBuilder.append("to_timestamp('").append(time).append(" ").append("'").append(", ").append(" 'mm-dd-yyyy hh24:mi:ss') ");
					}
					queryBuilder.append("and sch.station_id=?");

					pstmt = connection.prepareStatement(queryBuilder.toString());
					pstmt.setString(1, stationId);
					rs = pstmt.executeQuery();
					while(rs.next()){
						lstObj.add(rs.getString(1));
						lstObj.add(rs.getString(2));
						lstObj.add(rs.getString(3));
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error getCurrentScheduleAndProgramAtNowOnSelectedChannel", sqlEx);
					throw sqlEx;
				}finally {
					DBUtils.close(rs, pstmt);
				}
			}
		});
		return lstObj;
	}

	/**
	 * Returns the pre_provisioning_interval of the rm whose lineup contains the station, taking
	 * the first row if several match, or -1 when no row matches. A NULL column reads as 0 from
	 * getLong, so it comes back as 0, not -1.
	 */
	public long getRMPreprocessingInterval(final String stationId) {
		final ArrayList<Long> result = new ArrayList<Long>();
		getSession().doWork(new Work() {
			public void execute(Connection connection) throws SQLException {
				try {
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					try {

						String sqlString = "select rm.pre_provisioning_interval from rm, rm_lineup where rm.rm_id=rm_lineup.rm_id and rm_lineup.station_id=?";
						pstmt = connection.prepareStatement(sqlString);
						pstmt.setString(1, stationId);
						rs = pstmt.executeQuery();
						if(rs.next()) {
							result.add(rs.getLong(1));
						}
					} finally {
						DBUtils.close(rs, pstmt);
					}
				} catch (SQLException sqlEx) {
					log.fatal("Error createScheduleAndProgramEntries", sqlEx);
					throw sqlEx;
				}
			}
		});
		return result.size() > 0 && result.get(0) != null ? result.get(0) : -1;
	}
}
