/*
 * Drives one EPGParser over the sample EPG file in the order the import needs: stations first,
 * then schedules through a filter given the current time, then programs through a filter built
 * from the kept schedule's program ID. The program pass therefore depends on the schedule pass
 * having run first. Each pass hands its elements to an EPGElementCollectorListener. The test
 * checks both the raw parsed elements (event IDs, series attributes, ratings, audio components)
 * and the models they convert to through getModel.
 */
package com.sysavio.tstv.rcs.epg.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.epg.parser.filter.EPGProgramFilter;
import com.sysavio.tstv.rcs.epg.parser.filter.EPGScheduleFilter;
import com.sysavio.tstv.rcs.epg.parser.listener.EPGElementCollectorListener;
import com.sysavio.tstv.rcs.epg.parser.model.ProgramElement;
import com.sysavio.tstv.rcs.epg.parser.model.ScheduleElement;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.BaseCastCredits;
import com.sysavio.tstv.rcs.model.BaseProgramGeneric;
import com.sysavio.tstv.rcs.model.BaseScheduleGeneric;
import com.sysavio.tstv.rcs.model.IncomingCastCredits;
import com.sysavio.tstv.rcs.model.IncomingProgram;
import com.sysavio.tstv.rcs.model.IncomingSchedule;
import com.sysavio.tstv.rcs.model.Station;

/**
 * Reads the test EPG file as the EPG import (EPGSynchronizer) does: stations as models, schedules
 * kept by the schedule filter, then only the programs those schedules name.
 */
public class EPGParserTest {

    @BeforeClass
    public static void setUp() {
        // JUnit runs this before it creates the test instance, so the helper factory is
        // initialised before the parser field below is built.
        RCSHelperFactory.getHelperFactory().initialize();
    }

    /**
     * The path is relative, so the test must run with the project root as its working directory;
     * JUnit builds a new instance, and with it a new parser, for each test method.
     */
    private final EPGParser parser = new EPGParser(new File("src/test/resources/epg/sample_epg.xml").getPath());

    @Test
    public void readsStationsSchedulesAndProgramsWithTheirNestedElements() throws Exception {
        List<Station> stations = parser.getStations();
        assertEquals(1, stations.size());
        assertEquals("10001", stations.get(0).getStationId());
        assertEquals("TST1", stations.get(0).getCallSign());

        EPGElementCollectorListener<ScheduleElement> schedules = new EPGElementCollectorListener<ScheduleElement>();
        // The filter is given the moment the test runs; the assertion expects exactly one schedule
        // to be kept, the one aired in 2000 being left out.
        parser.parseRows("SCHEDULE", ScheduleElement.class, new EPGScheduleFilter(Calendar.getInstance()), schedules);
        assertEquals("the schedule aired in 2000 is dropped", 1, schedules.getResult().size());
        ScheduleElement scheduleElement = schedules.getResult().get(0);
        assertEquals("EV1", scheduleElement.getEventId().get(0).getValue());
        assertEquals("TMS", scheduleElement.getEventId().get(0).getType());
        assertEquals("1", scheduleElement.getSerieslink().getSeriesAttribute().get(0).getValue());

        // getModel turns the parsed element into the IncomingSchedule model; the checks below
        // cover derived fields such as the end time as well as copied ones.
        IncomingSchedule schedule = scheduleElement.getModel();
        assertEquals("10001", schedule.getStationId());
        assertEquals("EP000000010001", schedule.getProgramId());
        assertEquals(Long.valueOf(5400), schedule.getDuration());
        // End minus start must equal the duration: 5400 seconds times 1000 gives 5,400,000
        // milliseconds, an hour and a half.
        assertEquals(5400 * 1000L, schedule.getEndTime().getTimeInMillis() - schedule.getStartTime().getTimeInMillis());
        assertEquals("SH000000010000", schedule.getSeriesId());
        assertEquals("user data goes in the slot its Order names", "first", schedule.getUserData1());
        assertEquals("second", schedule.getUserData2());
        assertEquals(1, schedule.getScheduleGenerics().size());
        BaseScheduleGeneric scheduleGeneric = schedule.getScheduleGenerics().iterator().next();
        assertEquals("BlackoutRegion", scheduleGeneric.getName());
        assertEquals("north", scheduleGeneric.getValue());
        assertEquals("VOD", scheduleGeneric.getAsset());

        EPGElementCollectorListener<ProgramElement> programs = new EPGElementCollectorListener<ProgramElement>();
        // Only the kept schedule's program ID is passed in, so any program the file holds under
        // another ID is filtered out.
        parser.parseRows("PROGRAM", ProgramElement.class,
                new EPGProgramFilter(Collections.singleton(schedule.getProgramId())), programs);
        assertEquals("only the program of the kept schedule", 1, programs.getResult().size());
        ProgramElement programElement = programs.getResult().get(0);
        assertEquals("PG", programElement.getProgramRating().get(0).getValue());
        assertEquals("MPAA", programElement.getProgramRating().get(0).getType());
        assertEquals("Stereo", programElement.getAudioComponent().get(0).getType());
        assertEquals("2", programElement.getAudioComponent().get(0).getComponentAttribute().get(0).getValue());

        IncomingProgram program = programElement.getModel();
        assertEquals("Test Programme", program.getTitle());
        assertEquals("Test Prog", program.getReducedTitle1());
        assertEquals("Drama", program.getGenreDesc1());
        assertEquals("u1", program.getUserData1());
        // The expected program carries user data only in its first slot.
        assertNull(program.getUserData2());
        // Credits are keyed by type, so a later credit of the same type would replace an earlier
        // one; the size check therefore counts distinct types, here CAST and CREDITS.
        Map<String, BaseCastCredits> castCredits = new HashMap<String, BaseCastCredits>();
        for (BaseCastCredits credit : program.getCastCreditses()) {
            castCredits.put(credit.getType(), credit);
        }
        assertEquals(2, castCredits.size());
        assertEquals("Actor", castCredits.get("CAST").getLastName());
        assertEquals("Lead", castCredits.get("CAST").getDescription());
        assertEquals("Director", castCredits.get("CREDITS").getDescription());
        // The cast shows that each credit model also records the ID of the program it belongs to.
        assertEquals("EP000000010001", ((IncomingCastCredits) castCredits.get("CREDITS")).getProgramId());
        assertEquals(1, program.getProgramGenerics().size());
        BaseProgramGeneric programGeneric = program.getProgramGenerics().iterator().next();
        assertEquals("Franchise", programGeneric.getName());
        assertEquals("Test Franchise", programGeneric.getValue());
        assertEquals("VOD", programGeneric.getAsset());
    }
}
