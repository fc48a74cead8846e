/*
 * Builds quoted, comma-separated lists of selected RM and RTC components, reads alarms and event
 * logs through the alarm/activity DAO, and records alarms and informational activity entries.
 * Selections flow from getSelectedRm and getSelectedRtc into getAllSelectedComponents, which trims
 * each part's trailing comma and joins the parts. The write methods build an Activity with
 * Information severity or an Alarm with a looked-up ErrorCode, and save it through a DAO fetched
 * on each call. The log* methods format a message key with CommonUtils.getMessage and pass the
 * text on with a component label. logEpgIngestEnded is the one method here that opens its own
 * Hibernate transaction around its write.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dao.AlarmActivityLogDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dto.EventQuerySummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.Activity;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.model.ErrorCode;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.RightsRulesParentModel;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Transaction;

public class AlarmActivityLogHelper extends BaseHelper implements IAlarmActivityLogHelper {
    /**
     * The field is named Log, like the logging type, so calls such as Log.fatal in this class go
     * through this field.
     */
    private final static Log Log = LogFactory.getLog(AlarmActivityLogHelper.class);

    /**
     * Lists every RTC of one RM as quoted "rmId-rtcId" pairs, each followed by a comma. For
     * example, rmId 3 with RTCs 7 and 9 gives "'3-7','3-9',". The caller removes the trailing
     * comma. An empty RTC list gives "". Any exception from the lookup or the loop is logged at
     * fatal level and rethrown as an RCSException.
     */
    private String getAllRtcIdsForRm(int rmId) throws RCSException {
        RtcHelper rtcHelper = new RtcHelper();
        List<Long> rtcList = null;
        StringBuilder selectedRtc = new StringBuilder();
        try {
            rtcList = rtcHelper.getAllRtcIdsForRm(rmId);

            Iterator<Long> rtcWithRmList = rtcList.iterator();
            while (rtcWithRmList.hasNext()) {
                Long rtcId = rtcWithRmList.next();
                String rm_rtc = rmId + "-" + rtcId;
                selectedRtc.append("'");
                selectedRtc.append(rm_rtc);
                selectedRtc.append("'");
                selectedRtc.append(",");
            }
        } catch (Exception rcs) {
            Log.fatal("Error while getting RTC ID for RM", rcs);
            throw new RCSException("Error while getting RTC ID for RM", rcs);
        }
        return selectedRtc.toString();
    }

    /**
     * Resolves each RTC id through RtcHelper.getRtcAndRmId and quotes the result. A
     * case-insensitive "ALL" stops the loop, so entries read before it stay. The RTCs of every
     * selected RM are then appended. A null RTC array gives "". A non-numeric RTC value throws
     * NumberFormatException from Long.valueOf unwrapped, because the first loop is outside the
     * try.
     */
    private String getSelectedRtc(String[] rtcNameValues, String[] rmNameValues) throws NumberFormatException, RCSException {
        StringBuilder rtc = new StringBuilder();
        if (rtcNameValues != null) {
            Boolean isAllRtcSelected = new Boolean(false);
            for (int index = 0; index < rtcNameValues.length; index++) {
                if (rtcNameValues[index].equalsIgnoreCase("ALL")) {
                    isAllRtcSelected = true;
                    break;
                }
                // Entries are only resolved for values before any "ALL"; values after it are never
                // read.
                String rmrtc = RCSHelperFactory.getHelperFactory()
                        .getRtcHelper().getRtcAndRmId(Long.valueOf(rtcNameValues[index]));
                Log.debug("RM RTC: " + rmrtc);
                rtc.append(("'" + rmrtc + "'") + ",");
            }

            try {
                // With "ALL" but no RM values, nothing is added for "ALL". Any failure here,
                // including an RM value of "ALL", is logged and thrown on as an RCSException.
                if (isAllRtcSelected && rmNameValues != null) {
                    for (int index = 0; index < rmNameValues.length; index++) {
                        Log.debug("RMID: " + rmNameValues[index]);
                        int rmId = (Integer.valueOf(rmNameValues[index])).intValue();
                        String allRtc = getAllRtcIdsForRm(rmId);
                        rtc.append(allRtc);
                    }
                }
            } catch (Exception e) {
                Log.fatal("Error while getting selected RTC", e);
                throw new RCSException("Error while getting selected RTC", e);
            }
        }
        Log.debug("Selected RTCs: " + rtc.toString());
        return rtc.toString();
    }

    /**
     * Parses each RM value as an int and appends it quoted with a trailing comma, so {"4","5"}
     * gives "'4','5',". A case-insensitive "ALL" switches to listing every RM known to
     * RmHelper.getAllRm. A null array gives "". A non-numeric value throws NumberFormatException,
     * which is not wrapped in RCSException.
     */
    private String getSelectedRm(String[] rmNameValues) throws RCSException {
        StringBuilder selectedRm = new StringBuilder();

        if (rmNameValues != null) {
            Boolean isAllRmSelected = new Boolean(false);
            for (int index = 0; index < rmNameValues.length; index++) {
                if (rmNameValues[index].equalsIgnoreCase("ALL")) {
                    isAllRmSelected = true;
                    break;
                }
                int rmId = Integer.parseInt(rmNameValues[index]);
                selectedRm.append(("'" + rmId + "'") + ",");
            }
            // The builder is replaced, so ids parsed before "ALL" (such as "4" in {"4","ALL"}) are
            // not listed twice.
            if (isAllRmSelected) {
                selectedRm = new StringBuilder();
                List<Rm> rmList = getHelperFactory().getRmHelper().getAllRm();
                Iterator<Rm> iter = rmList.iterator();
                while (iter.hasNext()) {
                    Rm rm = iter.next();
                    selectedRm.append(("'" + rm.getRmId() + "'") + ",");
                }
            }
        }
        return selectedRm.toString();
    }

    /**
     * Joins the RM part and the RTC part into one comma-separated string. The "ALL" handling is
     * driven by the values inside the arrays. Worked example: rm {"1"}, rtc {"ALL"}, and RM 1 has
     * RTCs 5 and 6. The RM part is "'1'," trimmed to "'1'", the RTC part is "'1-5','1-6',", and
     * the result is "'1','1-5','1-6'". If both arrays are null the result is "".
     */
    public String getAllSelectedComponents(String[] rmNameValues, String[] rtcNameValues, Boolean isAllRmSelected, Boolean isAllRtcSelected) throws RCSException {
        StringBuilder components = new StringBuilder();

        Log.debug("Find RM");
        if (rmNameValues != null) {
            String selectedRm = getSelectedRm(rmNameValues);
            if (selectedRm.length() >= 1) {
                // Every non-empty list ends with a comma, so cutting at the last comma removes
                // only that trailing separator.
                selectedRm = selectedRm.substring(0, selectedRm.lastIndexOf(','));
            }
            components.append(selectedRm);
        }

        Log.debug("Find RTC");
        if (rtcNameValues != null) {
            String selectedRtc = getSelectedRtc(rtcNameValues, rmNameValues);
            if (selectedRtc != null && selectedRtc.length() >= 1) {
                selectedRtc = selectedRtc.substring(0, selectedRtc.lastIndexOf(','));
            }

            // A separator is added only when both parts are non-empty, which prevents a leading
            // comma or a doubled comma.
            if (components.length() >= 1 && !selectedRtc.isEmpty()) {
                components.append(",");
            }

            components.append(selectedRtc);
        }

        Log.debug("Search Complete");
        return components.toString();
    }

    /**
     * Pagination and any filtering by user are left to the DAO; this method only passes its
     * arguments through.
     */
    public List<Alarm> getAllAlarms(PaginationInfo paginationInfo, Long userId) throws RCSException {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        return alarmActivityLogDAO.getAllAlarms(paginationInfo, userId);
    }

    /**
     * Count companion to getAllAlarms, taking the same pagination and user arguments, so a paged
     * list can report its total.
     */
    public long searchAlarmCount(PaginationInfo paginationInfo, Long userId) throws RCSException {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        return alarmActivityLogDAO.searchAlarmCount(paginationInfo, userId);
    }

    /**
     * Event-log search driven by the query summary; the DAO builds and runs the query.
     */
    public List<Alarm> searchEventLog(EventQuerySummary eqSummary, PaginationInfo paginationInfo, Long userId)
            throws RCSException {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        return alarmActivityLogDAO.searchEventLog(eqSummary, paginationInfo, userId);
    }

    /**
     * Total for searchEventLog. Unlike the search, it takes no pagination info, so it counts
     * across all pages.
     */
    public long searchEventLogCount(EventQuerySummary eqSummary, Long userId) throws RCSException {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        return alarmActivityLogDAO.searchEventLogCount(eqSummary, userId);
    }

    /**
     * Writes an Activity rather than an Alarm, with fixed Information severity, component "RCS"
     * and no error code.
     */
    public void addActivityLog(String description, String eventName) {
        AlarmActivityLog activityLog = new Activity();
        activityLog.setDescription(description);
        activityLog.setSeverity(RCSConstants.AlarmSeverity.Information.getCode());
        activityLog.setComponent("RCS");
        activityLog.setEventName(eventName);
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.save(activityLog);
    }

    /**
     * Same as the two-argument form, but the component label comes from the caller; every log*
     * helper below goes through this one.
     */
    public void addActivityLog(String description, String eventName, String component) {
        AlarmActivityLog activityLog = new Activity();
        activityLog.setDescription(description);
        activityLog.setSeverity(RCSConstants.AlarmSeverity.Information.getCode());
        activityLog.setComponent(component);
        activityLog.setEventName(eventName);
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.save(activityLog);
    }

    /**
     * Saves an already built alarm or activity exactly as given, without setting any field.
     */
    public void addAlarmActivityLog(AlarmActivityLog alarmActivityLog) {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.save(alarmActivityLog);
    }

    /**
     * Resolves the numeric error code to its ErrorCode entity via getOne before saving, and labels
     * the alarm with component "RCS".
     */
    public void addAlarmActivityLog(int errorCode, byte severity, String description, String eventName) {
        AlarmActivityLog alarm = new Alarm();
        ErrorCode code = (ErrorCode) getDaoFactory().getAlarmActivityLogDao().getOne(ErrorCode.class, errorCode);
        alarm.setErrorCode(code);
        alarm.setDescription(description);
        alarm.setSeverity(severity);
        alarm.setEventName(eventName);
        alarm.setComponent("RCS");
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.save(alarm);
    }

    /**
     * Variant that takes the component label from the caller;
     * logRecordingViolationOfRightBoundaries uses it.
     */
    public void addAlarmActivityLog(int errorCode, byte severity, String description, String eventName, String component) {
        AlarmActivityLog alarm = new Alarm();
        ErrorCode code = (ErrorCode) getDaoFactory().getAlarmActivityLogDao().getOne(ErrorCode.class, errorCode);
        alarm.setErrorCode(code);
        alarm.setDescription(description);
        alarm.setSeverity(severity);
        alarm.setEventName(eventName);
        alarm.setComponent(component);
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.save(alarm);
    }

    public Alarm findByAlarmId(Long id) {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        return alarmActivityLogDAO.findByAlarmId(id);
    }

    /**
     * An id that findByAlarmId does not resolve is ignored. A found alarm is marked acknowledged
     * and written back through save.
     */
    public void acknowledgeAlarm(Long id) {
        Alarm alarm = findByAlarmId(id);
        if(alarm != null) {
            alarm.setAcknowledged(true);
            save(alarm);
        }
    }

    public void save(AlarmActivityLog liveObject) {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.save(liveObject);
    }

    /**
     * Removes the alarms and activity logs stored under the given RTC component string; the
     * matching is done in the DAO.
     */
    public void deleteRtcAlarmAndActivityLog(String component) {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.deleteRtcAlarmAndActivityLog(component);
    }

    /**
     * RM counterpart of deleteRtcAlarmAndActivityLog.
     */
    public void deleteRmAlarmAndActivityLog(String component) {
        AlarmActivityLogDao alarmActivityLogDAO = (AlarmActivityLogDao) getDao(AlarmActivityLogDao.class);
        alarmActivityLogDAO.deleteRmAlarmAndActivityLog(component);
    }

    /**
     * The component and message key depend on the type of rightRule. A Right gives "RIGHTS" and
     * "rights_auto_approved_recording"; any other subtype gives "RECORDING_RULES" and
     * "rules_auto_approved_recording". The six message arguments are passed in a fixed order:
     * recording id, rule name, RM, title, call sign, start time. Any null link in the recordable's
     * schedule chain throws NullPointerException before anything is saved.
     */
    public void logRecordingCreation(Recording recording, RecordableRightsMap recordable, RightsRulesParentModel rightRule) {
        String recordingId = String.valueOf(recording.getRecordingId());
        String rightRuleName = rightRule.getName();
        String rmName = recordable.getRm().getName();
        String programTitle = recordable.getSchedule().getProgram().getTitle();
        String stationCallSign = recordable.getSchedule().getStation().getCallSign();
        String scheduleStartTime = RCSHelperFactory.getHelperFactory()
                .getDateTimeHelper().formatDate(recordable.getSchedule().getStartTime().getTime());

        String component = (rightRule instanceof Right) ? "RIGHTS" : "RECORDING_RULES";

        String message = (rightRule instanceof Right) ? "rights_auto_approved_recording" : "rules_auto_approved_recording";

        addActivityLog(CommonUtils.getMessage(message,
                recordingId, rightRuleName, rmName, programTitle, stationCallSign,
                scheduleStartTime), component);
    }

    /**
     * Reaches the RM through the recording's RTC pool rather than a recordable map. It passes five
     * arguments in the order id, RM, title, call sign, start time.
     */
    public void logRecordingDeletion(Recording recording, Right right) {
        String recordingId = String.valueOf(recording.getRecordingId());
        String rmName = recording.getRtcPool().getRm().getName();
        String programTitle = recording.getSchedule().getProgram().getTitle();
        String stationCallSign = recording.getSchedule().getStation().getCallSign();
        String scheduleStartTime = RCSHelperFactory.getHelperFactory()
                .getDateTimeHelper().formatDate(recording.getSchedule().getStartTime().getTime());

        String component = "RECORDINGS";

        String message = "recording_delete_submission_succeeded";

        addActivityLog(CommonUtils.getMessage(message,
                recordingId, rmName, programTitle, stationCallSign,
                scheduleStartTime), component);
    }

    /**
     * Logs one Information entry under "RIGHTS" carrying the deleted right's name.
     */
    public void logRightsDeletion(Right right) {
        String rightName = right.getName();

        String message = "right_delete";

        addActivityLog(CommonUtils.getMessage(message, rightName), "RIGHTS");
    }

    /**
     * This and the following start/end helpers each write one Information activity that marks the
     * boundary of a processing run. Their message keys take no arguments.
     */
    public void logRightsProcessingEnd() {
        addActivityLog(CommonUtils.getMessage("rights_process_ended"), "RIGHTS");
    }

    public void logRightsProcessingStart() {
        addActivityLog(CommonUtils.getMessage("rights_process_started"), "RIGHTS");
    }

    public void logRulesProcessingEnd() {
        addActivityLog(CommonUtils.getMessage("rules_process_ended"), "RECORDING_RULES");
    }

    public void logRulesProcessingStart() {
        addActivityLog(CommonUtils.getMessage("rules_process_started"), "RECORDING_RULES");
    }

    /**
     * The auto-approve markers mirror the plain rights and rules markers, with their own message
     * keys.
     */
    public void logAutoApproveRightsProcessingStart() {
        addActivityLog(CommonUtils.getMessage("auto_approve_rights_process_started"), "RIGHTS");
    }

    public void logAutoApproveRightsProcessingEnd() {
        addActivityLog(CommonUtils.getMessage("auto_approve_rights_process_ended"), "RIGHTS");
    }

    public void logAutoApproveRulesProcessingStart() {
        addActivityLog(CommonUtils.getMessage("auto_approve_rules_process_started"), "RECORDING_RULES");
    }

    public void logAutoApproveRulesProcessingEnd() {
        addActivityLog(CommonUtils.getMessage("auto_approve_rules_process_ended"), "RECORDING_RULES");
    }

    /**
     * Recorded as an Alarm, not an Activity, with the fixed error code 14 and Major severity under
     * "RECORDING_RULES". The rule name comes before the right name in the message arguments.
     */
    public void logRecordingViolationOfRightBoundaries(RecordableRightsMap recordable, RecordingRules rule) {
        String rightName = recordable.getRight().getName();
        String ruleName = rule.getName();
        String rmName = recordable.getRm().getName();
        String programTitle = recordable.getSchedule().getProgram().getTitle();
        String stationCallSign = recordable.getSchedule().getStation().getCallSign();
        String scheduleStartTime = RCSHelperFactory.getHelperFactory()
                .getDateTimeHelper().formatDate(recordable.getSchedule().getStartTime().getTime());

        addAlarmActivityLog(14, RCSConstants.AlarmSeverity.Major.getCode(),
                CommonUtils.getMessage("recording_violates_right_boundaries",
                        ruleName, rightName, rmName, programTitle, stationCallSign,
                        scheduleStartTime), "RECORDING_RULES");
    }

    /**
     * The EPG helpers below each log one Information activity under "EPG_DOWNLOAD", with the file
     * name as the single message argument.
     */
    public void logEpgMergeEnded(String epgFileName) {
        addActivityLog(CommonUtils.getMessage("epg_file_merging_ended", epgFileName), "EPG_DOWNLOAD");
    }

    public void logEpgMergeStarted(String epgFileName) {
        addActivityLog(CommonUtils.getMessage("epg_file_merging_started", epgFileName), "EPG_DOWNLOAD");
    }

    public void logEpgLoadStarted(String epgFileName) {
        addActivityLog(CommonUtils.getMessage("epg_file_loading_started", epgFileName), "EPG_DOWNLOAD");
    }

    public void logEpgLoadEnded(String epgFileName) {
        addActivityLog(CommonUtils.getMessage("epg_file_loading_ended", epgFileName), "EPG_DOWNLOAD");
    }

    /**
     * Begins a transaction on the current Hibernate session before writing. A missing
     * first-schedule start or end time is shown as "|". The ingest start and end times must be
     * non-null, or getTime throws inside the try, which triggers the rollback.
     */
    public void logEpgIngestEnded(String epgFileName, Calendar ingestStartTime,
                                  Calendar ingestEndTime, String status,
                                  Calendar firstScheduleStartTime, Calendar firstScheduleEndTime) {
        Transaction tx = HibernateSessionFactory.getSession().beginTransaction();
        try {
            String firstScheduleStartTimeString = (firstScheduleStartTime != null) ? RCSHelperFactory.getHelperFactory().
                    getDateTimeHelper().formatDate(firstScheduleStartTime.getTime()) : "|";
            String firstScheduleEndTimeString = (firstScheduleEndTime != null) ? RCSHelperFactory.getHelperFactory().
                    getDateTimeHelper().formatDate(firstScheduleEndTime.getTime()) : "|";
            String ingestStartTimeString = RCSHelperFactory.getHelperFactory().
                    getDateTimeHelper().formatDate(ingestStartTime.getTime());
            String ingestEndTimeString = RCSHelperFactory.getHelperFactory().
                    getDateTimeHelper().formatDate(ingestEndTime.getTime());
            addActivityLog(CommonUtils.getMessage("epg_ingest_ended", epgFileName,
                    ingestStartTimeString, ingestEndTimeString, status, firstScheduleStartTimeString,
                    firstScheduleEndTimeString), "EPG_DOWNLOAD");
        } catch(RuntimeException e) {
            if(tx != null) {
                tx.rollback();
            }
            throw e;
        } finally {
            // A successful write is committed here. After a rollback the transaction is no longer
            // active, so a failed write is not committed.
            if(tx.isActive()) {
                tx.commit();
            }
        }
    }

    /**
     * Records that a recording was updated to resolve a conflict, logged under "EPG_DOWNLOAD" with
     * only the recording id.
     */
    public void logRecordingUpdatedForConflictResolution(Recording updatedRecording) {
        String recordingId = String.valueOf(updatedRecording.getRecordingId());
        addActivityLog(CommonUtils.getMessage("recording_updated_conflict_resolution", recordingId),
                "EPG_DOWNLOAD");
    }

    /**
     * Unlike the other helpers, this builds no message here. It hands the component and right name
     * to the DAO's createLogForNewRecordingsCreation, reached through RCSDaoFactory instead of
     * getDao.
     */
    public void logCreationOfNewRecordingsByRight(Right right) {
        RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao()
                .createLogForNewRecordingsCreation("RIGHTS", right.getName());
    }

    /**
     * Rule counterpart of logCreationOfNewRecordingsByRight, using component "RECORDING_RULES".
     */
    public void logCreationOfNewRecordingsByRule(RecordingRules rule) {
        RCSDaoFactory.getDaoFactory().getAlarmActivityLogDao()
                .createLogForNewRecordingsCreation("RECORDING_RULES", rule.getName());
    }
}
