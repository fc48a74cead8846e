/*
 * Writes each parsed schedule element into staging tables through three stateless sessions
 * registered with the base listener: one for schedules, one for series and one for schedule
 * generics. It also collects the program ids the schedules refer to. Series are inserted at most
 * once per series id for the life of one listener. The collected program ids are read by the
 * caller after parsing.
 */
package com.sysavio.tstv.rcs.epg.sync;

import com.sysavio.tstv.rcs.epg.parser.model.ScheduleElement;
import com.sysavio.tstv.rcs.model.BaseScheduleGeneric;
import com.sysavio.tstv.rcs.model.IncomingSchedule;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.StatelessSession;

public class EPGScheduleLoadingListener extends EPGElementLoadingListener<ScheduleElement> {

    Set<String> insertedSeries;
    Set<String> programIds;
    StatelessSession scheduleSession;
    StatelessSession seriesSession;
    StatelessSession genericsSession;

    public EPGScheduleLoadingListener() {
        super();
        insertedSeries = new HashSet<String>();
        programIds = new HashSet<String>();
        scheduleSession = newSession();
        seriesSession = newSession();
        genericsSession = newSession();
    }

    public void save(ScheduleElement element) {
        IncomingSchedule schedule = element.getModel();

        // Schedule
        scheduleSession.insert(schedule);

        // Series
        if (schedule.getSeries() != null && !insertedSeries.contains(schedule.getSeriesId())) {
            // The check is on the series object but duplicates are tracked by the schedule's
            // series id; for example, ten schedules with series id S insert one series row.
            seriesSession.insert(schedule.getSeries());
            insertedSeries.add(schedule.getSeriesId());
        }

        // Schedule's generics
        if (schedule.getScheduleGenerics() != null) {
            for (BaseScheduleGeneric scheduleGeneric : schedule.getScheduleGenerics()) {
                genericsSession.insert(scheduleGeneric);
            }
        }

        // Maintain programId list that will be used later in the program filter
        programIds.add(schedule.getProgramId());
    }

    /**
     * Returns the live set rather than a copy, holding each distinct program id passed to save().
     */
    public Set<String> getInsertedProgramIds() {
        return programIds;
    }
}
