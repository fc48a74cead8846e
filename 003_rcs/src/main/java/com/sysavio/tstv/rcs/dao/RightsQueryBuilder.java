/*
 * Builds an INSERT ... SELECT that fills recordable_rights_match with one row for each schedule
 * and RM pair a right allows. The constructor does all the work, so a caller only has to fetch and
 * execute the query. It sets the target and select list, then joins each schedule through station,
 * lineup and headend to every RM whose rm_lineup carries that lineup. It then adds filters from
 * the right's mappings and attributes. An empty mapping set adds no filter, so a right with no
 * station mappings covers all stations.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.RightProgramMap;
import com.sysavio.tstv.rcs.model.RightRmMap;
import com.sysavio.tstv.rcs.model.RightSeriesMap;
import com.sysavio.tstv.rcs.model.RightStationMap;
import com.sysavio.tstv.rcs.model.Schedule;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.SQLQuery;

public class RightsQueryBuilder extends RightsAndRulesQueryBuilder { 
	public RightsQueryBuilder(Right right, boolean filterCurrentAndFutureSchedules) {
		insertInto("recordable_rights_match");
		select("schedule.schedule_id");
		// The right id and the system user are bound as parameters, so every inserted row carries
		// the same values.
		select(":rightId as right_id", right.getRightId());
		select("rm.rm_id");
		select(":systemUser as created_by", RCSConstants.SYSTEM_USER);
		select(":systemUser as updated_by", RCSConstants.SYSTEM_USER);
		select("current_timestamp as create_date");
		select("current_timestamp as update_date");

		from("schedule");
		from("inner join station on (schedule.station_id = station.station_id)");
		from("inner join program on (schedule.program_id = program.program_id)");
		from("inner join lineup on (station.station_id = lineup.station_id)");
		from("inner join headend on (lineup.headend_id = headend.headend_id)");
		from("inner join rm on (headend.headend_id = rm.headend_id)");
		from("inner join rm_lineup on (rm.rm_id = rm_lineup.rm_id AND lineup.lineup_id = rm_lineup.lineup_id AND lineup.station_id = rm_lineup.station_id)");
		// A left join, so schedules without a series still match when the right has no series
		// mappings. With series mappings, the IN condition drops them because series.series_id is
		// null.
		from("left  join series on (schedule.series_id = series.series_id)");

		whereStationsIn(getStationIdsForRight(right));
		whereProgramsIn(getProgramIdsForRight(right));
		whereSeriesIn(getSeriesIdsForRight(right));
		whereRmsIn(getRmIdsForRight(right));

		// True also admits schedules airing now; false admits only those not yet started.
		if (filterCurrentAndFutureSchedules) {
			whereScheduleEndIsInTheFuture();
		} else {
			whereScheduleIsInTheFuture();
		}

		whereStartDateIsAfter(right.getEffectiveStartDate());
		whereEndDateIsBefore(right.getEffectiveEndDate());

		whereRepeatIs(right.getRepeat());
		whereHdIs(right.getHd());
		whereLiveIs(right.getLive());
		whereDaysOfWeekIs(right.getDayOfWeek()); 
		whereStartTimeIs(right.getStartTime());
		whereEndTimeIs(right.getEndTime());
	}

	/**
	 * With no RM mappings, the query spans every RM reached through rm_lineup.
	 */
	public void whereRmsIn(Collection<Long> rmIds) {
		if (empty(rmIds)) {
			return;
		}

		where("rm.rm_id in (:rmIds)", rmIds);
	}

	/**
	 * Adds Schedule as the result entity on top of the inherited query.
	 */
	@Override
	public SQLQuery getSQLQuery() {
		return super.getSQLQuery().addEntity(Schedule.class);
	}

	private Collection<String> getSeriesIdsForRight(Right right) {
		// A set collapses duplicate ids when several mappings point to the same series; the other
		// three collectors do the same.
		Set<String> result = new HashSet<String>();
		for (RightSeriesMap mapping : right.getRightSeriesMappings()) {
			result.add(mapping.getSeries().getSeriesId());
		}

		return result;
	}

	private Collection<String> getProgramIdsForRight(Right right) {
		Collection<String> result = new HashSet<String>();
		for (RightProgramMap mapping : right.getRightProgramMappings()) {
			result.add(mapping.getProgram().getProgramId());
		}

		return result;
	}

	private Collection<Long> getRmIdsForRight(Right right) {
		Collection<Long> result = new HashSet<Long>();
		for (RightRmMap mapping : right.getRightRmMappings()) {
			result.add(mapping.getRm().getRmId());
		}

		return result;
	}

	private Collection<String> getStationIdsForRight(Right right) {
		Collection<String> result = new HashSet<String>();

		if (right.getRightStationMappings().size() > 0) {
			for (RightStationMap rightStationMap : right.getRightStationMappings()) {
				result.add(rightStationMap.getStation().getStationId());
			}
		}

		return result;
	}
}
