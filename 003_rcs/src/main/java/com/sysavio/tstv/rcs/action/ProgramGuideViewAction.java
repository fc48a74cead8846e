/*
 * Struts dispatch actions behind the program guide screen: one builds the guide grid and can start
 * a record-now request, and three others stop, delete or quick-approve a recording. Building the
 * guide checks, in order, that primary RMs exist, that the user can be identified, that the user
 * can reach some RMs and that search criteria can be set up; whenever a check fails it returns the
 * "success" view early with a flag set on the form. A valid record-now request redirects to the
 * "quick_approve_path" forward with scheduleId, poolId, recordNowFlg and stationId parameters, the
 * same names quickApproveRecordable reads. The recording actions load the recording or schedule
 * before acting, so that if the operation fails a critical alarm can name the program title, start
 * time and station call sign. On success they add a global message and a "PopupMessages" entry
 * whose wording depends on whether the RM is offline.
 */
package com.sysavio.tstv.rcs.action;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RmDao;
import com.sysavio.tstv.rcs.dto.PGSearchCriteria;
import com.sysavio.tstv.rcs.dto.PGStation;
import com.sysavio.tstv.rcs.dto.SchedulingProgramGuide;
import com.sysavio.tstv.rcs.dto.StationSummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ProgramGuideViewForm;
import com.sysavio.tstv.rcs.helper.ApproveRecordingHelper;
import com.sysavio.tstv.rcs.helper.ManageRecordingHelper;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.Schedule;
import com.sysavio.tstv.rcs.quartzjob.EpgDataDownloadManager;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.OptionItem;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionRedirect;

/**
 * Action class that handles the program guide screen.
 */
public final class ProgramGuideViewAction extends BaseDispatchAction {

    /**
     * The Logger to log this class.
     */
    private static final Log log = LogFactory.getLog(ProgramGuideViewAction.class);

    /**
     * Accepts the HTTP request and constructs the Program Guide.
     * @param mapping is the action mapping corresponding to this action
     * @param form is the action form
     * @param request is the HTTP request
     * @param response is the HTTP response
     * @return an ActionForward object indicating where the control should go next
     * @throws IOException I/O exception while reading the request
     * @throws ServletException if any exception during processing
     */
    public ActionForward constructProgramGuide(ActionMapping mapping,
                                               ActionForm form,
                                               HttpServletRequest request,
                                               HttpServletResponse response)
            throws IOException, ServletException {

        log.debug("Start - Constructing the Program Guide");

        // One error collection is shared by the time-zone check, the overlap check and the
        // record-now step, so each later saveErrors call also carries the messages added before
        // it.
        ActionErrors errors = new ActionErrors();

        // Get the form object and fill it with the required data
        ProgramGuideViewForm pgform = (ProgramGuideViewForm) form;

        // Cleaning the form.
        pgform.clean();

        // The default is set before the configuration lookup, so "60" stays in place whenever that
        // lookup throws.
        pgform.setRefreshRate("60");

        // will get configured refresh rate
        try {
            pgform.setRefreshRate(ConfigReader.getConfigProperty("PROGRAM_GUIDE_REFRESH_PERIOD"));
        }
        catch (Throwable ex) {
            // Catching Throwable means any failure of the configuration reader, not only a checked
            // exception, leaves the default rate and lets the guide build go on.
            log.error("Error while retreiving refresh rate from property file, set it to default (60 seconds)", ex);
        }

        // Check if there are any configured RMs.
        RmDao rmDao = RCSDaoFactory.getDaoFactory().getRmDao();
        // Only primary RMs are counted here; a count of zero ends the request before the user is
        // even looked up.
        int rmCount = rmDao.getPrimaryRmCount();

        // No RMs configured, return with the error message
        if (rmCount == 0) {
            // The view reads this flag to show its message, and the rest of the form stays as
            // clean() left it.
            pgform.setNoconfiguredRMs(true);
            return mapping.findForward("success");
        }

        // RMs are configured now, fill the search default
        if (pgform.isNoconfiguredRMs()) {
            // If the form still carries the flag from an earlier early return, it is cleared and
            // the search criteria are reset to their default, so the guide does not rebuild from
            // stale criteria.
            pgform.setNoconfiguredRMs(false);
            pgform.getSearchCriteria().setDefaultSearch(true);
        }

        // Retreive the user login id
        Long userId = null;
        try {
            // Any exception from the user lookup, not just a checked one, is treated as an invalid
            // user and ends the request with the flag set.
            userId = getUserId(request);
        }
        catch (Exception e) {
            log.error("Exception while retrieving the user credentials", e);
            pgform.setInvalidUser(true);
            return mapping.findForward("success");
        }

        // User is successfully logged in, fill the search default
        if (pgform.isInvalidUser()) {
            // This mirrors the RM flag above: recovering from an earlier invalid-user state forces
            // the default search.
            pgform.setInvalidUser(false);
            pgform.getSearchCriteria().setDefaultSearch(true);
        }

        // Get the list of accessible rms
        List<Rm> rMList = null;
        
        // Users who may reach every RM get all parent RMs; everyone else gets only the RMs whose
        // ids their session grants.
        if (UserArmPlugIn.allRmsAreAccessible(userId)) {
            rMList = rmDao.getAllParentRm();
        }
        else {
            // Retrieve the ids of the RMs the user can access.
            List<Long> rmIdList = new ArrayList<Long>();
            try { 
                // A failure here is only logged and leaves the empty list in place, so the user is
                // then reported as having no accessible RMs rather than seeing an exception.
                rmIdList = getUserRmIdList(request); 
            }
            catch (Exception rme) {
                log.error("Unable to get rm list.", rme);
            }

            // No RMs in the list, return with the error message
            if (rmIdList.isEmpty()) {
                pgform.setNoAccessibleRMs(true);
                return mapping.findForward("success");
            }
            // The id list is turned into an array because the DAO takes a Long[] of RM ids.
            rMList = rmDao.getRmsListByIds(rmIdList.toArray(new Long[0]));
        }

        // Have RMs to which the user can access, fill search default
        if (pgform.isNoAccessibleRMs()) {
            pgform.setNoAccessibleRMs(false);
            // This is the third recovery path; any one of the three flags being cleared makes the
            // next guide build use the default search.
            pgform.getSearchCriteria().setDefaultSearch(true);
        }

        // User have configured and accessible RM, construct the program guide

        // Get the search criteria
        boolean isNowSelectedByUser = false;
        try {
            // The helper fills the search criteria from the form and the accessible RMs, and
            // returns true when the user picked "Now" as the start time; that value is used again
            // near the end of this method.
            isNowSelectedByUser =
                RCSHelperFactory.getHelperFactory().getProgramGuideHelper().setUpSearchCriteria(pgform, rMList);
        }
        catch (RCSException ex) {
            // When the criteria cannot be set up, the view is shown without a guide, RM drop-down
            // or time options, because those steps come after this one.
            log.error(ex);
            return mapping.findForward("success");
        }

        // Fill the RM names in to drop-down
        for (Rm rm : rMList) {
            // For an RM named "North" with id 12 whose default RTC pool id is 3, the label becomes
            // "North - 12" and the option value "12_3", so the value carries both the RM id and
            // its pool id.
            String value = rm.getName() + " - " + rm.getRmId().longValue();
            
            OptionItem item = new OptionItem(rm.getRmId() + "_" + rm.getDefaultRtcPool().getPoolId(), value);
            // Items are appended to the form's list, so the list must have been emptied earlier
            // (for example by clean()) or entries would repeat on every request.
            pgform.getRMItems().add(item);
        }

        // Get the time display format
        // Default is 24
        int timeDisplayFormat = RCSConstants.ProgramGuide.DEFAULT_TIME_DISPLAY_FORMAT;
        try {
            // A missing setting or a value that does not parse as an integer lands in the
            // Throwable catch and keeps the default format.
            timeDisplayFormat = Integer.parseInt(ConfigSettingCache.getConfigSettingCache().getSetting(
                "timeDisplayFormat").getValue());
        }
        catch (Throwable ex) {
            log.error("Using the default time display format due to error while retreiving time display format", ex);
        }

        // Sets the time display options only when there is a change in the time display format.
        if (timeDisplayFormat != pgform.getTimeDisplayFormat()) {

            pgform.setTimeDisplayFormat(timeDisplayFormat);

            // Fill time drop-down
            pgform.getTimeItems().clear();

            if (timeDisplayFormat == RCSConstants.ProgramGuide.TIME_DISPLAY_FORMAT_12_HOURS) {
                // The 12-hour and 24-hour option lists are read from servlet context attributes
                // "pg12HoursKey" and "pg24HoursKey", which must be in place before this action
                // runs, because addAll needs a non-null list.
                ArrayList<OptionItem> pgGuide12HoursOptionList =
                    (ArrayList) request.getSession().getServletContext().getAttribute("pg12HoursKey");
                pgform.getTimeItems().addAll(pgGuide12HoursOptionList);
            }
            else {
                ArrayList<OptionItem> pgGuide24HoursOptionList =
                    (ArrayList) request.getSession().getServletContext().getAttribute("pg24HoursKey");
                pgform.getTimeItems().addAll(pgGuide24HoursOptionList);
            }
        }

        // Get the Program guide download status
        pgform.setGuideStatus(EpgDataDownloadManager.getInstance().isJobRunning());

        // Construct the program guide for the given search alternative.

        // Get the selected RM 
        PGSearchCriteria searchCriteria = pgform.getSearchCriteria();

        // An RM id of -1 means no RM is selected, so no selected RM or RM time zone is set on the
        // form for this request.
        if (searchCriteria.getRMId() != -1L) {
            // The RM is loaded again by id from the criteria rather than taken from rMList, and it
            // becomes the form's selected RM.
            Rm rm = (Rm) RCSDaoFactory.getDaoFactory().getRmDao().getOne(Rm.class, Long.valueOf(searchCriteria.getRMId()));
            pgform.setSelectedRm(rm);

            // The time zone comes from the RM's headend; only a string that CommonUtils accepts is
            // turned into a TimeZone.
            String timezoneString = rm.getHeadend().getTimeZone();

            if (CommonUtils.isValidTimeZone(timezoneString)) {
                pgform.getSearchCriteria().setRMTimeZone(TimeZone.getTimeZone(timezoneString));
            }
            else {
                // Invalid Time Zone Stored
                ActionMessage message = new ActionMessage("programguide.headendInvalidTimeZone");
                errors.add(ActionMessages.GLOBAL_MESSAGE, message);
                saveErrors(request, errors);
                // With an invalid zone the error is saved at once and the criteria time zone is
                // set to null, so the guide helper below runs without an RM time zone.
                pgform.getSearchCriteria().setRMTimeZone(null);
            }
        }

        // The helper builds the station and timeslot grid from the criteria and also receives the
        // form, so it may read or fill form state as it works.
        SchedulingProgramGuide schedulingProgramGuide =
            RCSHelperFactory.getHelperFactory().getProgramGuideHelper().getProgramGuide(searchCriteria, pgform);

        // Validate Timeslots
        for (PGStation pgStation : schedulingProgramGuide.getProgramGuideStationsColl()) {
            // Each station whose timeslots overlap adds its own error naming its call sign, so two
            // overlapping stations give two messages.
            if (pgStation.hasOverlappedTimeslots()) {
                ActionMessage error = new ActionMessage("programguide.overlappingschedule", pgStation.getCallSign());
                errors.add(ActionMessages.GLOBAL_MESSAGE, error);
            }
        }

        // Did we encounter Time Slots overlap ?
        if (errors.size() > 0) {
            // This save also carries any time-zone error added earlier, because both use the same
            // errors object.
            saveErrors(request, errors);
        }
        pgform.setSchedulingProgramGuide(schedulingProgramGuide);

        // Fresh construction then the search criteria is set to the first page.
        pgform.getSearchCriteria().setGotoPage(0);

        // Set the Start Time to "Now"
        if (isNowSelectedByUser) { 
            // The criteria keep the literal "Now" so the view shows the choice the user made
            // instead of the resolved clock time.
            pgform.getSearchCriteria().setStartTime("Now");
        }
        
        // Record Now Start
        boolean recordNowRequested = false;
        // This flag separates failures that happen while loading record-now status, which are only
        // logged, from failures of an actual record-now request, which are also shown to the user.
        try {
            log.info("Inside Try block of Record Now Starting");
            // The helper is passed the selected RM's id as text; if no RM was selected, any
            // exception this raises is only logged by the catch below.
            HashMap<ArrayList<String>, ArrayList<String>> mapforEnableDisableLogicForRecordNow =
                RCSHelperFactory.getHelperFactory().getRecordNowHelper().validateRecordNowForStations(
                    pgform.getSelectedRm().getRmId().toString());
            Set<Map.Entry<ArrayList<String>, ArrayList<String>>> set = mapforEnableDisableLogicForRecordNow.entrySet();
            Iterator<Map.Entry<ArrayList<String>, ArrayList<String>>> itr = set.iterator();

            ArrayList<String> stationWithRightList = null;
            ArrayList<String> stationHavingRecordingList = null;
            // The loop keeps only the last entry it visits: when the map holds several entries,
            // that entry supplies both lists, and when it is empty both lists stay null.
            while (itr.hasNext()) {
                Map.Entry me = (Map.Entry) itr.next();
                stationWithRightList = (ArrayList<String>) me.getKey();
                stationHavingRecordingList = (ArrayList<String>) me.getValue();

            }

            pgform.setStationWithRightList(stationWithRightList);
            pgform.setStationHavingRecordingList(stationHavingRecordingList);

            // Record-now runs only when "title", "program" and "duration" are all present and
            // non-blank after trimming; otherwise the request is a plain guide view.
            if (request.getParameter("title") != null && request.getParameter("program") != null
                && request.getParameter("duration") != null && request.getParameter("title").trim().length() != 0
                && request.getParameter("program").trim().length() != 0
                && request.getParameter("duration").trim().length() != 0) {
                recordNowRequested = true;
                // The preprocessing interval is looked up from the selected station id sent with
                // the request.
                long configuredPPInterval =
                    RCSHelperFactory.getHelperFactory().getRecordNowHelper().getRMPreprocessingInterval(
                        request.getParameter("selectedStation"));

                // Intervals below 60 reject the request with an error and return the guide view
                // before any schedule or program entry is created.
                if (configuredPPInterval < 60) {
                    ActionMessage message = new ActionMessage("recordNow.preprocessingInterval.lessthan.preprocessingInterval");
                    errors.add(ActionMessages.GLOBAL_MESSAGE, message);
                    saveErrors(request, errors);
                    return mapping.findForward("success");
                }
                else {
                    // The helper creates the schedule and program entries for the selected station
                    // on the criteria's RM and returns a list whose first element is the schedule
                    // id used in the redirect.
                    ArrayList<String> lstObj =
                        RCSHelperFactory.getHelperFactory().getRecordNowHelper().createScheduleAndProgramEntries(
                            request.getParameter("title"), request.getParameter("program"),
                            request.getParameter("duration"), request.getParameter("selectedStation"), searchCriteria.getRMId());

                    // Redirecting rather than forwarding makes the browser issue a new request
                    // carrying these four parameters; recordNowFlg "true" tells the approval step
                    // that it comes from record-now.
                    ActionRedirect redirect = new ActionRedirect(mapping.findForward("quick_approve_path"));
                    redirect.addParameter("scheduleId", lstObj.get(0));
                    redirect.addParameter("poolId", pgform.getSearchCriteria().getPoolId());
                    redirect.addParameter("recordNowFlg", "true");
                    redirect.addParameter("stationId", request.getParameter("selectedStation"));

                    // Returning here skips the closing log line and the normal "success" forward.
                    return redirect;
                }
            }
            log.info("Inside Try block of Record Now Ending");
        }
        catch (Exception e) {
            log.error("Exception while retrieving record Now functionality information", e);
            // Errors are shown to the user only when record-now was actually requested; otherwise
            // the guide still renders and the failure appears only in the log.
            if (recordNowRequested) {
                ActionMessage error = new ActionMessage("invalid.recording.operation", new Object[] { e.getMessage() });
                errors.add(ActionMessages.GLOBAL_MESSAGE, error);
                saveErrors(request, errors);
            }
        }
        // Record Now End

        // Now construction of the program guide is done!!!
        log.debug("End - Constructing the Program Guide");
        return mapping.findForward("success");
    }

    /**
     * Event to stop the active recording on the program guide screen.
     * @param mapping struts mapping
     * @param form form for which request is caught
     * @param request HTTP Request
     * @param response http response
     * @return struts action forward
     * @throws Exception if any exception during processing
     */
    @SuppressWarnings("unchecked")
    public ActionForward stopRecording(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {

        // A missing parameter gives null, which Long.parseLong rejects, so it is handled like a
        // malformed id in the outer catch.
        String recordingIdStr = request.getParameter("recordingId");

        ActionErrors errors = new ActionErrors();
        ActionMessages messages = new ActionMessages();
        
        long recordingId = 0;
        Recording rec = null;

        try {

            recordingId = Long.parseLong(recordingIdStr);

            if (errors.size() > 0) {
                saveErrors(request, errors);
                return mapping.findForward("success");
            }

            ManageRecordingHelper manageRecHelper = RCSHelperFactory.getHelperFactory().getManageRecordingHelper();

            try {
                // The recording is loaded before it is stopped so that its schedule details are at
                // hand for the alarm text if stopping fails.
                rec = manageRecHelper.getRecording(recordingId);
                // model: stop recording
                manageRecHelper.stopRecording(recordingId);
                // Flushing the Hibernate session pushes the stop's changes to the database here,
                // so a flush failure reaches the outer catch as well.
                getHibernateHelper().getSession().flush();
            }
            catch (RCSException e) {
                // Only RCSException is handled here; any other exception from the helper skips to
                // the outer catch and is reported as an invalid recording.
                log.error("Error while stopping the recording: ", e);
                ActionMessage error = new ActionMessage("invalid.recording.operation", new Object[] { e.getMessage() });
                errors.add(ActionMessages.GLOBAL_MESSAGE, error);
                // model: stop recording failed. Raise Alarm.
                if (rec != null) {
                    // The alarm has code 2082 and critical severity, and its text is built from
                    // the exception message and the "Recording_StopFailed_Params" key with the
                    // program title, the start time formatted in its own time zone, and the
                    // station call sign.
                    RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
                        2082,
                        RCSConstants.AlarmSeverity.Critical.getCode(),
                        CommonUtils.getErrorMessage(
                            e.getLocalizedMessage(),
                            "Recording_StopFailed_Params",
                            rec.getSchedule().getProgram().getTitle(),
                            CommonUtils.formatCalendarDateTimeWithTimeZone(rec.getSchedule().getStartTime(), rec.getSchedule().getStartTime().getTimeZone()),
                            rec.getSchedule().getStation().getCallSign()),
                        RCSConstants.EventNameKey.RECORDINGS);
                }
            }

            // Did we encounter errors ?
            if (errors.size() > 0) {
                // A failed stop saves only errors, with no success message or popup message.
                saveErrors(request, errors); // Save Errors
            }
            else {
                
                // The global message confirms the stop, while the entry under "PopupMessages"
                // carries the follow-up notice.
                messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("programguide.stopRecording.success"));
                
                ActionMessage message = null;
                // When the recording's RM is offline the popup uses the warning text instead of
                // the success text.
                if (getHelperFactory().getRmHelper().isRmOffline(rec)) {
                    message = new ActionMessage("programguide.stopRecording.postWarning");
                }
                else {
                    message = new ActionMessage("programguide.stopRecording.postSuccess");
                }
                messages.add("PopupMessages", message);
                
                // Save the flash message
                saveMessages(request, messages); // Save messages
            }
        }
        catch (Exception ex) {
            // This catch handles a bad id and also any non-RCSException raised while stopping or
            // flushing; in the bad-id case rec is still null, so no alarm is raised.
            log.error("Error while parsing the recordingId: ", ex);
            ActionMessage error = new ActionMessage("invalid.recording");
            errors.add(ActionMessages.GLOBAL_MESSAGE, error);
            if (rec != null) {
                // Error while parsing the recordingId. Raise Alarm.
                RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
                    2082,
                    RCSConstants.AlarmSeverity.Critical.getCode(),
                    CommonUtils.getErrorMessage(
                        ex.getLocalizedMessage(),
                        "Recording_StopFailed_Params",
                        rec.getSchedule().getProgram().getTitle(),
                        CommonUtils.formatCalendarDateTimeWithTimeZone(rec.getSchedule().getStartTime(), rec.getSchedule().getStartTime().getTimeZone()),
                        rec.getSchedule().getStation().getCallSign()),
                    RCSConstants.EventNameKey.RECORDINGS);
            }
            // Did we encounter errors ?
            if (errors.size() > 0) {
                // Since the error was added just above, this branch always saves it before the
                // "success" forward.
                saveErrors(request, errors); // Save Errors
            }
        }
        
        return mapping.findForward("success");
    }

    /**
     * Event to delete the recording on the program guide screen.
     * @param mapping struts mapping
     * @param form form for which request is caught
     * @param request HTTP Request
     * @param response http response
     * @return struts action forward
     * @throws Exception if any exception during processing
     */
    @SuppressWarnings("unchecked")
    public ActionForward deleteRecording(ActionMapping mapping,
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {

        log.debug("Start - In the deleteRecording method");
        // A missing or non-numeric id fails to parse and is reported through the outer catch as an
        // invalid recording.
        String recordingIdStr = request.getParameter("recordingId");

        ActionErrors errors = new ActionErrors();
        ActionMessages messages = new ActionMessages();
        
        long recordingId = 0;
        Recording rec = null;

        try {
            recordingId = Long.parseLong(recordingIdStr);
            if (errors.size() > 0) {
                saveErrors(request, errors);
                return mapping.findForward("success");
            }

            ManageRecordingHelper manageRecHelper = RCSHelperFactory.getHelperFactory().getManageRecordingHelper();

            try {
                // Execution.
                // model: delete recording
                rec = manageRecHelper.getRecording(recordingId);
                manageRecHelper.deleteRecording(recordingId);
                // The flush sends the delete to the database inside this try, so flush failures
                // are handled like the other errors of this method.
                getHibernateHelper().getSession().flush();
            }
            catch (RCSException e) {
                log.error("Error while stopping the recording: ", e);
                ActionMessage error = new ActionMessage("invalid.recording.operation", new Object[] { e.getMessage() });
                errors.add(ActionMessages.GLOBAL_MESSAGE, error);
                if (rec != null) {
                    // Delete failures raise alarm code 2081 with critical severity, using the same
                    // message parameters as the stop action: title, zoned start time and call
                    // sign.
                    RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
                        2081,
                        RCSConstants.AlarmSeverity.Critical.getCode(),
                        CommonUtils.getErrorMessage(
                                e.getLocalizedMessage(),
                                "Recording_StopFailed_Params",
                                rec.getSchedule().getProgram().getTitle(),
                                CommonUtils.formatCalendarDateTimeWithTimeZone(rec.getSchedule().getStartTime(), rec.getSchedule().getStartTime().getTimeZone()),
                                rec.getSchedule().getStation().getCallSign()),
                        RCSConstants.EventNameKey.RECORDINGS);
                }
            }

            // Did we encounter errors ?
            if (errors.size() > 0) {
                saveErrors(request, errors); // Save Errors
            }
            else {
                ActionMessage message = new ActionMessage("programguide.deleteRecording.success");
                
                ActionMessage message1 = null;
                // The popup text depends on whether the deleted recording's RM is offline, as in
                // the stop action.
                if (getHelperFactory().getRmHelper().isRmOffline(rec)) {
                    message1 = new ActionMessage("programguide.deleteRecording.postWarning");
                }
                else {
                    message1 = new ActionMessage("programguide.deleteRecording.postSuccess");
                }

                messages.add(ActionMessages.GLOBAL_MESSAGE, message);
                messages.add("PopupMessages", message1);
                
                // Save the flash message
                saveMessages(request, messages); // Save messages
            }
        }
        catch (Exception ex) {
            // A bad id, or any exception from deleting or flushing that is not an RCSException,
            // ends up here and is reported as "invalid.recording".
            log.error("Error while parsing the recordingId: ", ex);
            ActionMessage error = new ActionMessage("invalid.recording");
            errors.add(ActionMessages.GLOBAL_MESSAGE, error);
            // An alarm is raised only when the recording was loaded before the failure.
            if (rec != null) {
                RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
                    2081,
                    RCSConstants.AlarmSeverity.Critical.getCode(),
                    CommonUtils.getErrorMessage(
                            ex.getLocalizedMessage(),
                            "Recording_StopFailed_Params",
                            rec.getSchedule().getProgram().getTitle(),
                            CommonUtils.formatCalendarDateTimeWithTimeZone(rec.getSchedule().getStartTime(), rec.getSchedule().getStartTime().getTimeZone()),
                            rec.getSchedule().getStation().getCallSign()),
                    RCSConstants.EventNameKey.RECORDINGS);
            }
            // Did we encounter errors ?
            if (errors.size() > 0) {
                saveErrors(request, errors); // Save Errors
            }
        }
        
        log.debug("End - In the deleteRecording method");
        return mapping.findForward("success");
    }

    /**
     * Event to quick approve recording on the program guide screen.
     * @param mapping struts mapping
     * @param form form for which request is caught
     * @param request HTTP Request
     * @param response http response
     * @return struts action forward
     * @throws Exception if there is any exception during processing
     */
    @SuppressWarnings("unchecked")
    public ActionForward quickApproveRecordable(ActionMapping mapping,
                                                ActionForm form,
                                                HttpServletRequest request,
                                                HttpServletResponse response) throws Exception {
        log.debug("Start - In the quickApproveRecordable method");

        ActionErrors errors = new ActionErrors();
        ActionMessages messages = new ActionMessages();
        
        Schedule schedule = null; // For logging

        try {

            // These parameter names match the ones the record-now redirect in
            // constructProgramGuide adds.
            String scheduleIdStr = request.getParameter("scheduleId");
            // poolId is required: a missing or non-numeric value throws right away and is handled
            // by the outer catch.
            long poolId = Long.parseLong(request.getParameter("poolId"));
            // -1 stands for no station when the parameter is absent, and that value is passed on
            // unchanged to the approval helper.
            long stationId = -1;
            if (request.getParameter("stationId") != null) {
                stationId = Long.parseLong(request.getParameter("stationId"));
            }
            boolean recordNowFlg = false;

            if (request.getParameter("recordNowFlg") != null) {
                // Boolean.parseBoolean returns true only for "true" in any letter case; any other
                // value leaves the flag false.
                recordNowFlg = Boolean.parseBoolean(request.getParameter("recordNowFlg"));
            }
            long scheduleId = 0;

            scheduleId = Long.parseLong(scheduleIdStr);

            if (errors.size() > 0) {
                saveErrors(request, errors);
                return mapping.findForward("success");
            }

            ApproveRecordingHelper approveRecHelper = RCSHelperFactory.getHelperFactory().getApproveRecordingHelper();

            // model: get schedule for logging
            schedule = approveRecHelper.getSchedule(scheduleId);

            List<String> errorMessageList = null;
            boolean isLocked = false;
            try {
                // isLocked records whether the lock was really acquired, so the finally block
                // releases only a lock this call holds.
                isLocked = approveRecHelper.acquireRecordablesRecordingsResourceLock(); 
                // The user id is read while the lock is held; if this throws something other than
                // RCSException, the finally still releases the lock before the outer catch runs.
                Long userId = getUserId(request); // model: userid
                
                // model: quick approve the recording.
                errorMessageList = approveRecHelper.quickApproveRecording(schedule, poolId, userId, recordNowFlg, stationId);

                if (errorMessageList != null && errorMessageList.size() > 0) {
                    // Throwing here routes validation failures into the same catch as helper
                    // errors, so a single place adds the messages and raises the alarm.
                    throw new RCSException("Recording validation is failed.");
                }
                
                // The flush runs only after validation passes, still under the lock.
                getHibernateHelper().getSession().flush();
            }
            catch (RCSException e) {
                log.error("Error while doing quickApproval of the recording: ", e);
                // The first message combines the program title with the exception text on a new
                // line; the keys from the validation list are added after it as separate messages.
                ActionMessage error = new ActionMessage("quickApprove.failed", new Object[] {
                        schedule.getProgram().getTitle(), "\n" + e.getLocalizedMessage() });
                errors.add(ActionMessages.GLOBAL_MESSAGE, error);
                
                if (errorMessageList != null && errorMessageList.size() > 0) {
                    Iterator<String> errorMessageIterator = errorMessageList.iterator();
                    while (errorMessageIterator.hasNext()) {
                        String errorMessage = errorMessageIterator.next();
                        // Each returned string is used as a message resource key, not as finished
                        // text.
                        errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(errorMessage));
                    }
                }

                // model: quick approve recording failed. Raise alarm.
                if (schedule != null) {
                    // Quick-approve failures raise alarm code 2080 with critical severity, built
                    // from the "Recording_QuickApproveFailed_Params" key with title, zoned start
                    // time and call sign.
                    RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
                        2080,
                        RCSConstants.AlarmSeverity.Critical.getCode(),
                        CommonUtils.getErrorMessage(
                                e.getLocalizedMessage(),
                                "Recording_QuickApproveFailed_Params",
                                schedule.getProgram().getTitle(),
                                CommonUtils.formatCalendarDateTimeWithTimeZone(schedule.getStartTime(), schedule.getStartTime().getTimeZone()),
                                schedule.getStation().getCallSign()),
                        RCSConstants.EventNameKey.RECORDINGS);
                }
            }
            finally {
                // Releasing in finally frees the lock on every path out of the try block,
                // including exceptions that the catch does not handle.
                if (isLocked) approveRecHelper.releaseRecordablesRecordingsResourceLock();
            }

            // Did we encounter errors ?
            if (errors.size() > 0) { 
                saveErrors(request, errors); // Save Errors
                // Any error sends the request to the "failure" forward instead of the "success"
                // one.
                return mapping.findForward("failure");
            }
            else {
                
                ActionMessage message = new ActionMessage("programguide.quickApprove.success");
                
                ActionMessage message1 = null;
                // The offline check here takes the pool id from the request rather than a
                // recording, because no recording object is loaded in this method.
                if (getHelperFactory().getRmHelper().isRmOffline(poolId)) {
                    message1 = new ActionMessage("programguide.quickApprove.postWarning");
                }
                else {
                    message1 = new ActionMessage("programguide.quickApprove.postSuccess");
                }

                messages.add(ActionMessages.GLOBAL_MESSAGE, message);
                messages.add("PopupMessages", message1);
                
                // Save the success flash message
                saveMessages(request, messages); // Save messages
            }

        }
        catch (Exception ex) {
            // The helper reports whether it added a server-busy message for this exception; only
            // when it did not is the generic "invalid.schedule" error added.
            boolean errorAdded= addServerBusyErrorMessage(request, ex, errors);
            if(!errorAdded){
            log.error("Error while parsing the scheduleId: ", ex);
            ActionMessage error = new ActionMessage("invalid.schedule");
            errors.add(ActionMessages.GLOBAL_MESSAGE, error);
            }
            // model: raise alarm quick approve recording failed
            if (schedule != null) {
                // An alarm is raised only when the schedule was loaded before the failure, so a
                // bad scheduleId or poolId produces no alarm.
                RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addAlarmActivityLog(
                    2080,
                    RCSConstants.AlarmSeverity.Critical.getCode(),
                    CommonUtils.getErrorMessage(
                            ex.getLocalizedMessage(),
                            "Recording_QuickApproveFailed_Params",
                            schedule.getProgram().getTitle(),
                            CommonUtils.formatCalendarDateTimeWithTimeZone(schedule.getStartTime(), schedule.getStartTime().getTimeZone()),
                            schedule.getStation().getCallSign()),
                    RCSConstants.EventNameKey.RECORDINGS);
            }
            // Did we encounter errors ?
            if (errors.size() > 0) {
                saveErrors(request, errors); // Save Errors
                // If no error ended up in the list, control falls through to the closing log line
                // and the "success" forward.
                return mapping.findForward("failure");
            }
        }
          
        log.debug("End - In the quickApproveRecordable method");
        return mapping.findForward("success");
    }

    /**
     * Stores a sorted station summary list in the session.
     * @param request A javax.servlet.http package HttpServletRequest object to get the session for storing the station
     *            summary list
     */
    @SuppressWarnings("unchecked")
    private void fillStationList(HttpServletRequest request) {
        List<StationSummary> stationSummaryList = new ArrayList<StationSummary>(5);

        // Collections.sort uses StationSummary's natural ordering, which it must define through
        // Comparable for this call to compile; setAttribute then replaces any earlier
        // STATIONS_LIST value in the session.
        Collections.sort(stationSummaryList);
        // Save the station list in the session
        request.getSession().setAttribute("STATIONS_LIST", stationSummaryList);
    }

}
