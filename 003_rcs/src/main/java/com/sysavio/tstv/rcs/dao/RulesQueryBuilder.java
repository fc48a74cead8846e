/*
 * Builds native SQL for a recording rule through the fluent insertInto/select/from/where/orderBy
 * calls inherited from RightsAndRulesQueryBuilder. The first constructor turns the match into an
 * INSERT ... SELECT into auto_approved_recordable_rights_map, carrying the rule id as a bound
 * column. The second returns the matching rows, ordered by start time, and chooses a recording
 * filter. Both constructors start from the same derived table, apply the same joins and add the
 * same rule filters. The private helpers collect the rule's mapped ids into sets for those
 * filters.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.model.RecRulesProgramMap;
import com.sysavio.tstv.rcs.model.RecRulesRmMap;
import com.sysavio.tstv.rcs.model.RecRulesSeriesMap;
import com.sysavio.tstv.rcs.model.RecRulesStationMap;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.SQLQuery;

/**
 * Builds a native SQL query that selects recordables matching the
 * provided recording rule.
 * 
 * The produced SQLQuery returns objects of {@link RecordableRightsMap}.
 */
public class RulesQueryBuilder extends RightsAndRulesQueryBuilder {
	
	public RulesQueryBuilder(RecordingRules rule, Calendar maxStartDate) {
		insertInto("auto_approved_recordable_rights_map(right_id, rm_id, schedule_id, rule_id)");

		// The constant :ruleId column fills the rule_id column of each inserted row.
		select("distinct recordable.right_id, recordable.rm_id, recordable.schedule_id, :ruleId", rule.getRuleId());
		
		// row_number() numbers the active rights (state 1) of each schedule/rm pair by
		// create_date, and only row 1 is kept. For example, if R1 was created before R2 for the
		// same schedule and rm, only R1's row survives, so each pair yields at most one
		// recordable.
		String select_recordable_with_oldest_right = "select rrmouter.* from (                                                                                           select row_number() over (partition by rrm.schedule_id, rrm.rm_id order by r.create_date ) as rownumber, rrm.*   from recordable_rights_map rrm , right_ r                                                                        where r.right_id = rrm.right_id and r.state=1) rrmouter                                                        where rrmouter.rownumber = 1                                                                                     ";
		from("( " + select_recordable_with_oldest_right + " ) recordable");
		
		
		from("inner join rm on (recordable.rm_id = rm.rm_id)");
		from("inner join schedule on (schedule.schedule_id = recordable.schedule_id)");
		from("inner join station on (schedule.station_id = station.station_id)");
		from("inner join program on (schedule.program_id = program.program_id)");
		from("left  join series on (schedule.series_id = series.series_id)");
		from("inner join lineup on (lineup.station_id = station.station_id)");
		from("inner join rm_lineup on (rm.rm_id = rm_lineup.rm_id AND lineup.lineup_id = rm_lineup.lineup_id)");
		from("inner join headend on (headend.headend_id = lineup.headend_id)");
		from("left join rtc_pool on (recordable.rm_id = rtc_pool.rm_id)");
		
		// This is a left join, so the recording columns are null when the schedule has no
		// recording in this rm's pool. The recording filters at the end of each constructor rely
		// on that.
		from("left join recording on (recordable.schedule_id = recording.schedule_id AND rtc_pool.pool_id = recording.pool_id)");
		
		// Each rule mapping becomes an "in" filter. A rule with no mappings of one kind passes an
		// empty set.
		whereStationsIn(getStationIdsForRule(rule));
		whereProgramsIn(getProgramIdsForRule(rule));
		whereSeriesIn(getSeriesIdsForRule(rule));
		whereRms(getRmIdsForRule(rule));
		
		whereStartDateIsAfter(rule.getStartDate());
		whereScheduleIsInTheFuture();
		whereStartDateIsBefore(maxStartDate);
		whereEndDateIsBefore(rule.getEndDate());
		whereRepeatIs(rule.getRepeat());
		whereHdIs(rule.getHd());
		whereLiveIs(rule.getLive());
		whereDaysOfWeekIs(rule.getDayOfWeek());
		whereStartTimeIs(rule.getStartTime());
		whereEndTimeIs(rule.getEndTime());

		// The rule's free-form condition is added as raw SQL. It can only refer to the aliases
		// joined above, such as recordable, schedule, station, program, series, lineup, headend
		// and recording.
		whereDynamicExpression(rule.getDynamicExpression());
		
		whereRecordingDoesNotExist();
		
	}
	
	public RulesQueryBuilder(RecordingRules rule, Calendar maxStartDate, boolean filterByNoRecordings) {		
		// schedule.start_time is selected together with the distinct recordable columns so that
		// the distinct result can be ordered by it.
		select("distinct recordable.*, schedule.start_time");
		
		StringBuilder select_recordable_with_oldest_right = new StringBuilder();
		
		select_recordable_with_oldest_right.append("(select rrmouter.* from  ");
		select_recordable_with_oldest_right.append("(select row_number() over (partition by rrm.schedule_id, rrm.rm_id order by r.create_date ) as rownumber, rrm.*");
		select_recordable_with_oldest_right.append("from recordable_rights_map rrm , right_ r where ");
		select_recordable_with_oldest_right.append("r.right_id = rrm.right_id and r.state=1) rrmouter where rrmouter.rownumber = 1) recordable ");
		
		from(select_recordable_with_oldest_right.toString());
		
		from("inner join rm on (recordable.rm_id = rm.rm_id)");
		from("inner join schedule on (schedule.schedule_id = recordable.schedule_id)");
		from("inner join station on (schedule.station_id = station.station_id)");
		from("inner join program on (schedule.program_id = program.program_id)");
		from("left  join series on (schedule.series_id = series.series_id)");
		from("inner join lineup on (lineup.station_id = station.station_id)");
		from("inner join rm_lineup on (rm.rm_id = rm_lineup.rm_id AND lineup.lineup_id = rm_lineup.lineup_id)");
		from("inner join headend on (headend.headend_id = lineup.headend_id)");
		from("left join rtc_pool on (recordable.rm_id = rtc_pool.rm_id)");
		from("left join recording on (recordable.schedule_id = recording.schedule_id AND rtc_pool.pool_id = recording.pool_id)");
		
		whereStationsIn(getStationIdsForRule(rule));
		whereProgramsIn(getProgramIdsForRule(rule));
		whereSeriesIn(getSeriesIdsForRule(rule));
		whereRms(getRmIdsForRule(rule));
		
		whereStartDateIsAfter(rule.getStartDate());
		whereScheduleIsInTheFuture();
		whereStartDateIsBefore(maxStartDate);
		whereEndDateIsBefore(rule.getEndDate());
		whereRepeatIs(rule.getRepeat());
		whereHdIs(rule.getHd());
		whereLiveIs(rule.getLive());
		whereDaysOfWeekIs(rule.getDayOfWeek());
		whereStartTimeIs(rule.getStartTime());
		whereEndTimeIs(rule.getEndTime());

		whereDynamicExpression(rule.getDynamicExpression());
		
		// either no recording may exist yet, or the existing recording must be in deleted state
		if (filterByNoRecordings)
		{
			// Keeps schedules with no recording in the rm's pool, because the left join then
			// leaves recording_id null.
			whereRecordingNotExists();
		}
		else
		{
			// Keeps only schedules whose recording in the pool has the Deleted status, bound as
			// its integer value.
			whereRecordingExistsInDeletedState();
		}
		
		orderBy("schedule.start_time");
	}

    protected void whereRecordingNotExists() {
        where("recording.recording_id is null");
    }
    
    protected void whereRecordingExistsInDeletedState() {
			where("recording.status = :recordingStatus",RCSConstants.RecordingStatus.Deleted.getIntValue());
	}
    

	/**
	 * Adds no condition when empty() reports the expression empty.
	 */
	private void whereDynamicExpression(String dynamicExpression) {
		if (!empty(dynamicExpression)) {
			where(dynamicExpression);
		}
	}
	
	/**
	 * The same id set is bound to both the recordable's rm id and the joined rm's id. An empty set
	 * adds no filter, so every rm passes.
	 */
	public void whereRms(Collection<Long> rmIds) {
		if (!empty(rmIds)) {
			where("recordable.rm_id in (:rmIds) and rm.rm_id in (:rmIds)", rmIds);
		}
	}
	
	/**
	 * Maps each result row onto RecordableRightsMap, so the select list must supply that entity's
	 * columns.
	 */
	@Override
	public SQLQuery getSQLQuery() {
		// map the native query result onto the RecordableRightsMap class
		return super.getSQLQuery().addEntity(RecordableRightsMap.class);
	}
    
	/**
	 * A set removes duplicates: two mappings to the same series give one id. The other helpers
	 * below work the same way for programs, rms and stations.
	 */
	private Collection<String> getSeriesIdsForRule(RecordingRules rule) {
		Set<String> result = new HashSet<String>();
		for (RecRulesSeriesMap mapping : rule.getRecRulesSeriesMaps()) {
			result.add(mapping.getSeries().getSeriesId());
		}
		return result;
	}


	private Collection<String> getProgramIdsForRule(RecordingRules rule) {
		Collection<String> result = new HashSet<String>();
		for (RecRulesProgramMap mapping : rule.getRecRulesProgramMaps()) {
			result.add(mapping.getProgram().getProgramId());
		}
		return result;
	}


	private Collection<Long> getRmIdsForRule(RecordingRules rule) {
		Collection<Long> result = new HashSet<Long>();
		for (RecRulesRmMap mapping : rule.getRecRulesRmMappings()) {
			result.add(mapping.getRm().getRmId());
		}
		return result;
	}


	private Collection<String> getStationIdsForRule(RecordingRules rule) {
		Collection<String> result = new HashSet<String>();
		for (RecRulesStationMap ruleStationMap : rule.getRecRulesStationMaps()) {
			result.add(ruleStationMap.getStation().getStationId());
		}
		return result;
	}
}
