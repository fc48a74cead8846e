/*
 * Reusable WHERE-clause pieces for native SQL that matches broadcast schedules against rights and
 * rules criteria. Each method adds one or two conditions through the inherited where call, each
 * with a named parameter. Most return without adding anything when empty reports the criterion
 * blank, so an unset criterion matches every row. The conditions refer to the aliases schedule,
 * station, program, series, headend and recording, which a subclass must bring into its from
 * clause. The current time is read from the date-time helper when a condition is added, not when
 * the query runs.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.query.QueryBuilder;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RightsAndRulesQueryBuilder extends QueryBuilder {
	private static final Log log = LogFactory.getLog(RightsAndRulesQueryBuilder.class);

	protected void whereScheduleIsInTheFuture() {
		where("schedule.start_time >= :now ", RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
	}

	/**
	 * Unlike whereScheduleIsInTheFuture, this also keeps a schedule already airing: at 10:30, one
	 * running from 10:00 to 11:00 passes because it has started but not ended.
	 */
	protected void whereScheduleEndIsInTheFuture() {
		where("((schedule.start_time <= :now AND schedule.end_time >= :now)" +
				" OR (schedule.start_time >= :now))",
				RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
	}

	protected void whereStationsIn(Collection<String> stationIds) {
		if (empty(stationIds)) {
			return;
		}

		where("station.station_id in (:stationIds)", stationIds);
	}

    /**
     * Together with whereEndDateIsBefore, this keeps only schedules lying wholly inside the
     * window: starting no earlier than startDate and ending no later than endDate.
     */
    protected void whereStartDateIsAfter(Calendar startDate) {
        if (empty(startDate)) {
            return;
        }
        where("schedule.start_time >= :startDate " , startDate);
    }



	protected void whereEndDateIsBefore(Calendar endDate) {
		if (empty(endDate)) {
			return;
		}

		where("schedule.end_time <= :endDate ", endDate);
	}

	protected void whereProgramsIn(Collection<String> programIds) {
		if (empty(programIds)) {
			return;
		}

		where("program.program_id IN (:programIds)", programIds);
	}

	protected void whereSeriesIn(Collection<String> seriesIds) {
		if (empty(seriesIds)) {
			return;
		}

		where("series.series_id IN (:seriesIds)", seriesIds);
	}

	protected void whereStartDateIsBefore(Calendar maxStartDate) {
		if (empty(maxStartDate)) {
			return;
		}

		where("schedule.start_time <= :maxStartDate", maxStartDate);
	}

	protected void whereDaysOfWeekIs(String daysOfWeek) {
		if (empty(daysOfWeek)) {
			return;
		}

		List<Integer> dow = new ArrayList<Integer>();
		// The string is split on commas only. Any entry the helper maps to a negative index is
		// logged and dropped.
		for (String dayOfWeek : daysOfWeek.split(",")) {
			int i = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getIndexOfDayOfWeek(dayOfWeek);
			if (i < 0) {
				log.warn("Invalid day of week: " + daysOfWeek);
			} else {
				dow.add(i);
			}
		}

		// If no entry is valid, no condition is added and every day matches. PostgreSQL's
		// date_part('dow') numbers Sunday 0 to Saturday 6 in the headend's time zone, so the
		// helper's indexes must use the same numbering.
		if(dow.size() > 0) {
			where("date_part('dow', timezone(headend.time_zone, schedule.start_time)) in (:daysOfWeek)", dow);
		}
	}

	/**
	 * Both the start and the end, as HH24:MI text in the headend's time zone, must be at or after
	 * the given time. Zero padding makes text order follow time order, so '09:30' sorts before
	 * '10:00'. A schedule crossing midnight, such as 23:00 to 01:00, fails a 22:00 limit because
	 * its end text '01:00' is smaller.
	 */
	protected void whereStartTimeIs(String startTime) {
		if (!empty(startTime)) {
			String hoursAndMinutes = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getHoursAndMinutes(startTime);
			where("to_char(timezone(headend.time_zone, schedule.start_time), 'HH24:MI') >= :startTime", hoursAndMinutes);
			where("to_char(timezone(headend.time_zone, schedule.end_time), 'HH24:MI') >= :startTime", hoursAndMinutes);
		}
	}

	/**
	 * Mirror of whereStartTimeIs: both the local start and the local end must be at or before the
	 * given time, by the same HH24:MI text comparison.
	 */
	protected void whereEndTimeIs(String endTime) {
		if (!empty(endTime)) {
			String hoursAndMinutes = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getHoursAndMinutes(endTime);
			where("to_char(timezone(headend.time_zone, schedule.start_time), 'HH24:MI') <= :endTime", hoursAndMinutes);
			where("to_char(timezone(headend.time_zone, schedule.end_time), 'HH24:MI') <= :endTime", hoursAndMinutes);
		}
	}

	/**
	 * Upper-casing both sides makes the match case-insensitive; whereHdIs does the same.
	 */
	protected void whereRepeatIs(String repeat) {
		if (!empty(repeat)) {
			where("upper(schedule.repeat) = :repeat", repeat.toUpperCase());
		}
	}

	protected void whereHdIs(String hd) {
		if (!empty(hd)) {
			where("upper(schedule.hd_tv) = :hdtv ", hd.toUpperCase());
		}
	}

	protected void whereLiveIs(String live) {
		if (!empty(live)) {
			List<String> liveTapeDelay = new ArrayList<String>();
			liveTapeDelay.add(live.toUpperCase());
			// A value of Tape, in any case, also accepts schedules marked Delay. 'tape' yields the
			// list TAPE, DELAY, while 'Live' yields only LIVE.
			if ("Tape".toUpperCase().equals(live.toUpperCase())) {
				liveTapeDelay.add("Delay".toUpperCase());
			}
			where("upper(schedule.live_tape_delay) in (:liveTapeDelay)", liveTapeDelay);
		}
	}

	/**
	 * This is a standard piece of the where clause to eliminate recordings that already exist unless
	 * they have been previously deleted.
	 */
	protected void whereRecordingDoesNotExist() {
		where("(recording.recording_id is null or recording.status = :recordingStatus)", RCSConstants.RecordingStatus.Deleted.getIntValue());
	}
}
