/*
 * Runs one EPG file ingest from start to finish. Headends, stations and lineups are diffed against
 * the database and saved. Schedules and then programs are streamed from the file into incoming
 * staging tables, and a fixed sequence of DAO operations then merges that staging data into the
 * live tables inside one transaction. Rights and rules and the conflicting-recording update run
 * afterwards, and the result is written to the alarm activity log. The station and headend id sets
 * gathered during the general merge are used for lineup validation and for deleting recordings,
 * and the program ids gathered while loading schedules are passed to the program filter.
 */
package com.sysavio.tstv.rcs.epg.sync;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.epg.parser.EPGParser;
import com.sysavio.tstv.rcs.epg.parser.EPGScheduleInterval;
import com.sysavio.tstv.rcs.epg.parser.filter.EPGElementNotNullFilter;
import com.sysavio.tstv.rcs.epg.parser.filter.EPGProgramFilter;
import com.sysavio.tstv.rcs.epg.parser.filter.EPGScheduleFilter;
import com.sysavio.tstv.rcs.epg.parser.filter.IEPGElementFilter;
import com.sysavio.tstv.rcs.epg.parser.model.ProgramElement;
import com.sysavio.tstv.rcs.epg.parser.model.ScheduleElement;
import com.sysavio.tstv.rcs.epg.sync.diff.EPGDiff;
import com.sysavio.tstv.rcs.epg.sync.diff.EPGDiffResult;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.Headend;
import com.sysavio.tstv.rcs.model.Lineup;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Transaction;

/**
 * Every field except the flags is replaced at the start of run(), so two runs in parallel on one
 * instance would share parser, diff and id sets.
 */
public class EPGSynchronizer {

    private EPGParser parser;
    private EPGDiff diff;
    private String epgFileName;
    /**
     * Filled by mergeStations from every incoming station, then used to validate new lineups and
     * passed to deleteRecordingsOfRemovedSchedules.
     */
    private Set<String> stationIds;
    private Set<String> headendIds;

    private static final Log log = LogFactory.getLog(EPGSynchronizer.class);

    /**
     * Defaults to false, in which case createScheduleFilter builds an EPGScheduleFilter from the
     * current time instead of the not-null filter.
     */
    private boolean ingestPastSchedules = false;
    /**
     * When true, executeRightsAndRules does nothing.
     */
    private boolean skipRightsAndRules = false;

    /**
     * Same as run(epgFileName, false), meaning the caller does not already hold the
     * rights-and-rules lock.
     */
    public void run(String epgFileName) throws Exception {
        run(epgFileName, false);
    }

    /**
     * Executes the EPG sync process.
     *
     * @param epgFileName path and name of epg file
     * @param parentHasLock whether the caller already holds the lock, passed on to rights and rules
     * @throws Exception
     */
    public void run(String epgFileName, boolean parentHasLock) throws Exception {
        this.epgFileName = epgFileName;
        stationIds = new HashSet<String>();
        headendIds = new HashSet<String>();
        // A new parser and diff per run, so no parsed data carries over between files.
        parser = new EPGParser(epgFileName);
        diff = new EPGDiff();

        // Taken before any work so that both the success and the failure log report the whole
        // ingest duration.
        Calendar ingestStartTime = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar();

        try {

            // A session is opened only if none is bound; every later step fetches it with
            // getSession(), so this must come before mergeGeneralData.
            if (HibernateSessionFactory.getSession() == null) {
                HibernateSessionFactory.openNewSession();
            }

            // merge headends, stations, and lineups
            mergeGeneralData();

            // load schedules and programs from file into the incoming (temporary) tables
            loadSchedulesAndPrograms();

            // Find conflicting recordings before the existing data is modified in the next step.
            RCSDaoFactory.getDaoFactory().getRecordingDao().findConflictingRecordings();

            // The merge-started entry is written after staging is complete and conflicting
            // recordings are captured.
            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logEpgMergeStarted(epgFileName);

            // The interval comes from the incoming schedule table; with zero incoming schedules,
            // for example when every schedule failed the filter, the merge is skipped but rights
            // and rules still run.
            EPGScheduleInterval interval = RCSDaoFactory.getDaoFactory().getScheduleDao().getIncomingEpgInterval();

            if (interval.getScheduleCount() > 0) {
                mergeSchedulesAndPrograms(interval);
            }

            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logEpgMergeEnded(epgFileName);

            //Flush the session before running rights and rules
            RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession().flush();

            //execute rights and rules
            executeRightsAndRules(parentHasLock);

            //Update the conflicting recordings after the epg ingest
            RCSHelperFactory.getHelperFactory().getRecordingHelper().updateConflictingRecording();

            // The same end time feeds the activity log entry and the stored completion setting, so
            // the two agree.
            Calendar ingestEndTime = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar();

            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                .logEpgIngestEnded(epgFileName, ingestStartTime, ingestEndTime, "Succeeded",
                        interval.getStartTime(), interval.getEndTime());

            //Store the time of last epg completion
            RCSHelperFactory.getHelperFactory().getConfigSettingHelper()
                .setLastEPGCompletionTimeSetting(CommonUtils.getEPGCompletionDateTimeFormatter()
                .format(ingestEndTime.getTime()));

        } catch (Exception e) {
            // The parser is assigned before the try block, so it is non-null here even when the
            // first step fails.
            log.error("Could not import epg from file " + parser.getFileName(), e);

            // Log the date of the failed ingest
            logIngestFailure(epgFileName, ingestStartTime);

            // throw the exception again so the caller knows there's a problem
            throw e;

        }
    }

    /**
     * Logs a failed epg ingest in the alarm activity log.
     *
     * @param epgFileName epg file name
     * @param ingestStartTime time when ingest started
     */
    private void logIngestFailure(String epgFileName, Calendar ingestStartTime) {
        // The failure entry gets its own transaction on the current session; a RuntimeException
        // rolls it back and is rethrown, otherwise finally commits it.
        Transaction tx = HibernateSessionFactory.getSession().beginTransaction();
        try {
            Calendar ingestEndTime = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar();
            String ingestEndTimeString = RCSHelperFactory.getHelperFactory().getDateTimeHelper()
                .formatDate(ingestEndTime.getTime());
            String ingestStartTimeString = RCSHelperFactory.getHelperFactory().getDateTimeHelper()
                .formatDate(ingestStartTime.getTime());

            // Uses the epg_ingest_ended message with status Failed, null interval bounds and
            // Critical severity, since the failing step may have occurred before the interval was
            // read.
            RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
                .addAlarmActivityLog(1, RCSConstants.AlarmSeverity.Critical.getCode(),
                    CommonUtils.getMessage("epg_ingest_ended", epgFileName, ingestStartTimeString,
                            ingestEndTimeString, "Failed", null, null), RCSConstants.EventNameKey.EPG_DOWNLOAD, "RCS");
        } catch (RuntimeException ex) {
            if (tx != null) {
                tx.rollback();
            }
            throw ex;
        } finally {
            if (tx.isActive()) {
                tx.commit();
            }
        }

    }

    /**
     * Merges schedules and programs in the interval defined by the minimum and
     * maximum schedule airing time loaded from the incoming epg file.
     */
    private void mergeSchedulesAndPrograms(EPGScheduleInterval interval) throws RCSException {

        // All merge steps share one transaction: a RuntimeException rolls back every step and is
        // rethrown, otherwise finally commits the whole merge.
        Transaction tx = HibernateSessionFactory.getSession().beginTransaction();
        try {

            // Existing programs and schedules are updated from the incoming tables before new ones
            // are created, and programs are handled before schedules.
            RCSDaoFactory.getDaoFactory().getProgramDao().updateProgramsFromIncomingEpg();
            RCSDaoFactory.getDaoFactory().getProgramDao().createNewProgramsFromIncomingEpg();
            RCSDaoFactory.getDaoFactory().getScheduleDao().updateSchedulesFromIncomingEpg();
            RCSDaoFactory.getDaoFactory().getScheduleDao().createNewSchedulesFromIncomingEpg();

            RCSDaoFactory.getDaoFactory().getCastCreditsDao().createNewCastCreditsFromIncomingEpg();

            // Removed generics are deleted before the new generics are created further down.
            RCSDaoFactory.getDaoFactory().getProgramDao().deleteRemovedProgramGenericsFromIncomingEpg();
            RCSDaoFactory.getDaoFactory().getScheduleDao().deleteRemovedScheduleGenericsFromIncomingEpg();

            // Relies on stationIds filled by mergeStations earlier in run(), together with the
            // interval of the incoming schedules.
            RCSHelperFactory.getHelperFactory().getRecordingHelper()
                .deleteRecordingsOfRemovedSchedules(interval, stationIds);

            RCSDaoFactory.getDaoFactory().getCastCreditsDao().deleteRemovedCastCreditsFromIncomingEpg();

            RCSDaoFactory.getDaoFactory().getProgramDao().createNewProgramGenericsFromIncomingEpg();
            RCSDaoFactory.getDaoFactory().getScheduleDao().createNewScheduleGenericsFromIncomingEpg();

            // New series are created first, then series-to-program mappings, then title updates,
            // so the mappings and titles operate on the full series set.
            RCSDaoFactory.getDaoFactory().getSeriesDao().createNewSeriesFromIncomingEpg();
            RCSDaoFactory.getDaoFactory().getSeriesProgramMappingDao().createNewSeriesAndProgramMappings();
            RCSDaoFactory.getDaoFactory().getSeriesDao().updateSeriesTitles();

            // Entity Mappings
            RCSDaoFactory.getDaoFactory().getEntityMappingDao().createMissingEntityMappingsForProgramGenerics();
            // Missing entity mappings are created before existing ones are updated, for program
            // generics and then for schedule generics.
            RCSDaoFactory.getDaoFactory().getEntityMappingDao().updateProgramGenericEntityMappings();

            RCSDaoFactory.getDaoFactory().getEntityMappingDao().createMissingEntityMappingsForScheduleGenerics();
            RCSDaoFactory.getDaoFactory().getEntityMappingDao().updateScheduleGenericEntityMappings();

        } catch (RuntimeException e) {
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        } finally {
            if (tx.isActive()) {
                tx.commit();
            }
        }
    }

    /**
     * Loads programs and schedules found in the file into different staging
     * tables.
     *
     * @throws Exception
     */
    private void loadSchedulesAndPrograms() throws Exception {

        // The load-started entry is committed on its own, so it is stored even if loading fails
        // afterwards.
        Transaction tx = HibernateSessionFactory.getSession().beginTransaction();
        RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logEpgLoadStarted(epgFileName);
        tx.commit();

        // Staging tables are emptied first so that rows from an earlier ingest do not mix with
        // this file's rows.
        cleanTempTables();

        // Schedules must load before programs because the program filter is built from the program
        // ids the schedule listener collected.
        Set<String> programIds = loadSchedules();

        //  pass the set of inserted programIds to filter
        loadPrograms(programIds);

        tx = HibernateSessionFactory.getSession().beginTransaction();
        RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logEpgLoadEnded(epgFileName);
        tx.commit();

        // Clears the first-level cache of the main session after the staging load, which ran
        // through separate stateless sessions.
        HibernateSessionFactory.getSession().clear();
    }

    /**
     * Cleans temporary tables and flush the session.
     */
    private void cleanTempTables() {
        Transaction tx = null;
        try {
            tx = HibernateSessionFactory.getSession().beginTransaction();
            RCSDaoFactory.getDaoFactory().getProgramDao().cleanIncomingProgramsTable();
            RCSDaoFactory.getDaoFactory().getProgramDao().cleanIncomingProgramGenericsTable();
            RCSDaoFactory.getDaoFactory().getScheduleDao().cleanIncomingSchedulesGenericsTable();
            RCSDaoFactory.getDaoFactory().getScheduleDao().cleanIncomingSchedulesTable();
            RCSDaoFactory.getDaoFactory().getSeriesDao().cleanIncomingSeriesTable();
            RCSDaoFactory.getDaoFactory().getCastCreditsDao().cleanIncomingCastCredits();
            // Also empties the conflicting-recordings table, which run() refills through
            // findConflictingRecordings once loading is done.
            RCSDaoFactory.getDaoFactory().getRecordingDao().cleanConflictingRecordingsTable();
            // Flushes the pending deletes before the commit in finally.
            RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession().flush();
        } finally {
            if (tx != null) {
                if (tx.isActive()) {
                    tx.commit();
                }
            }
        }
    }

    /**
     * Loads the programs of the EPG file that pass the program filter into the
     * temporary program, cast credits and program generics tables.
     * 
     * @param programIds - program identifiers of the schedule events inserted into
     *        the temporary schedule table.
     */
    private void loadPrograms(Set<String> programIds) throws Exception {
        // Built from the program ids of the schedules already loaded into the staging table.
        EPGProgramFilter filter = new EPGProgramFilter(programIds);

        EPGProgramLoadingListener listener = new EPGProgramLoadingListener();
        long start = logStart("loadPrograms");
        try {
            // Because close() is in the finally block, the listener's sessions are committed and
            // closed even when parsing throws.
            listener.open();
            // The parser hands each PROGRAM row that passes the filter to listener.listen, which
            // commits every 10,000 rows.
            parser.parseRows("PROGRAM", ProgramElement.class, filter, listener);
        } finally {
            listener.close();
        }
        logFinish("loadPrograms", start);
    }

    private Set<String> loadSchedules() throws Exception {
        IEPGElementFilter<ScheduleElement> filter = createScheduleFilter();

        EPGScheduleLoadingListener listener = new EPGScheduleLoadingListener();
        long start = logStart("loadSchedules");
        try {
            listener.open();
            parser.parseRows("SCHEDULE", ScheduleElement.class, filter, listener);
        } finally {
            listener.close();
        }
        logFinish("loadSchedules", start);
        // Read after close(), so the set holds the program id of every schedule passed to save().
        return listener.getInsertedProgramIds();
    }

    /**
     * Create the ScheduleFilter which filters schedule elements based on certain criteria.
     * 
     * @return the schedule filter.
     */
    private IEPGElementFilter<ScheduleElement> createScheduleFilter() {
        IEPGElementFilter<ScheduleElement> filter = null;
        // EPGElementNotNullFilter is used when past schedules are wanted; otherwise
        // EPGScheduleFilter is given the current time.
        if (ingestPastSchedules) {
            filter = new EPGElementNotNullFilter<ScheduleElement>();
        } else {
            Calendar now = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar();
            filter = new EPGScheduleFilter(now);
        }
        return filter;
    }

    /**
     * Executes rights and rules
     *  @param parentHasLock
     * @throws RCSException
     * @throws LockNotObtainedException
     */
    private void executeRightsAndRules(boolean parentHasLock) throws RCSException, LockNotObtainedException {
       if (!skipRightsAndRules)    {
           // The second argument is always 0 here; parentHasLock is passed through from run().
           RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper().processRightsAndRules(parentHasLock, 0);
       }
    }

    /**
     * Parses the incoming EPG file and merges headends, stations and lineups
     *
     * @throws Exception
     */
    private void mergeGeneralData() throws Exception {
        long start = System.currentTimeMillis();
        log.info("Merge of headends, station and lineups started");
        // An exception from any merge step is rolled back and rethrown, so run() stops and logs
        // the ingest as failed.
        Transaction tx = HibernateSessionFactory.getSession().beginTransaction();
        try {
            mergeHeadends();
            mergeStations();
            mergeLineups();
        } catch (Exception e) {
            // Unlike the other handlers, this one catches checked exceptions too, so any merge
            // failure rolls back headends, stations and lineups together before the exception is
            // rethrown.
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        } finally {
            if (tx != null) {
                if (tx.isActive()) {
                    tx.commit();
                }
            }
        }
        log.info("Merge of headends, station and lineups completed. Duration=" + (System.currentTimeMillis() - start));
    }

    /**
     * Merges incoming headends from parsed file with existing ones by
     * headendId field.
     *
     * @throws Exception
     */
    private void mergeHeadends() throws Exception {
        // Ids are recorded for every incoming headend, whether added, changed or unchanged, so
        // that lineups can refer to headends that already exist.
        List<Headend> incomingHeadends = parser.getHeadends();

        for (Headend h : incomingHeadends) {
            headendIds.add(h.getHeadendId());
        }

        List<Headend> existingHeadends = RCSDaoFactory.getDaoFactory().getHeadendDao().getAll(Headend.class);

        // Only the added and changed items returned by compare are written; headends present only
        // in the database are left untouched.
        EPGDiffResult<Headend> headends = diff.compare(incomingHeadends, existingHeadends);
        for (Headend h : headends.getAdded()) {
            RCSDaoFactory.getDaoFactory().getHeadendDao().save(h);
        }
        for (Headend h : headends.getChanged()) {
            RCSDaoFactory.getDaoFactory().getHeadendDao().update(h);
        }
    }

    /**
     * Merges incoming stations from parsed file with existing ones by
     * stationId.
     *
     * @throws Exception
     */
    private void mergeStations() throws Exception {
        List<Station> incomingStations = parser.getStations();

        for (Station station : incomingStations) {
            stationIds.add(station.getStationId());
        }

        List<Station> existingStations = RCSDaoFactory.getDaoFactory().getStationDao().getAll(Station.class);

        EPGDiffResult<Station> stations = diff.compare(incomingStations, existingStations);

        for (Station station : stations.getAdded()) {
            // Every newly added station starts unlocked; changed stations are updated as they come
            // from the file.
            station.setStationLocked(RCSConstants.StationLock.UNLOCKED);
            RCSDaoFactory.getDaoFactory().getStationDao().save(station);
        }

        for (Station station : stations.getChanged()) {
            RCSDaoFactory.getDaoFactory().getStationDao().update(station);
        }
    }

    /**
     * Merges incoming lineups from parsed file with existing ones by lineupId.
     *
     * @throws Exception
     */
    private void mergeLineups() throws Exception {

        // Must run after mergeHeadends and mergeStations, because validation reads the headendIds
        // and stationIds they fill.
        List<Lineup> incomingLineups = parser.getLineups();
        List<Lineup> existingLineups = RCSDaoFactory.getDaoFactory().getLineupDao().getAll(Lineup.class);

        EPGDiffResult<Lineup> lineups = diff.compare(incomingLineups, existingLineups);

        for (Lineup lineup : lineups.getAdded()) {
            // For example, a new lineup with an unknown station and a known headend logs only the
            // invalid-station warning, while one with both unknown logs the combined warning once;
            // the lineup is skipped in every such case.
            if (!stationIds.contains(lineup.getStationId()) && !headendIds.contains(lineup.getHeadendId())) {
                log.warn("Lineup " + lineup.getLineupId() + " references invalid station " + lineup.getStationId()
                    + " and invalid headend " + lineup.getHeadendId());
                continue;
            }
            if (!stationIds.contains(lineup.getStationId())) {
                log.warn("Lineup " + lineup.getLineupId() + " references invalid station " + lineup.getStationId());
                continue;
            }
            if (!headendIds.contains(lineup.getHeadendId())) {
                log.warn("Lineup " + lineup.getLineupId() + " references invalid headend " + lineup.getHeadendId());
                continue;
            }

            RCSDaoFactory.getDaoFactory().getLineupDao().save(lineup);
        }
        // Changed lineups are updated without the station and headend check applied to added ones.
        for (Lineup lineup : lineups.getChanged()) {
            RCSDaoFactory.getDaoFactory().getLineupDao().update(lineup);
        }
    }

    public boolean isIngestPastSchedules() {
        return ingestPastSchedules;
    }

    public boolean isSkipRightsAndRules() {
        return skipRightsAndRules;
    }

    /**
     * Returns the start timestamp that logFinish subtracts to report the duration in milliseconds.
     */
    private long logStart(String msg) {
        log.info(msg + " started.");
        return System.currentTimeMillis();
    }

    private void logFinish(String msg, long startTime) {
        long duration = System.currentTimeMillis() - startTime;
        log.info(msg + " finished. Duration=" + duration + "ms");
    }

}
