package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RecordingLogDao;
import com.sysavio.tstv.rcs.dao.RecordingQueueDao;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.BaseAuditableModel;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.Program;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.RecordingLog;
import com.sysavio.tstv.rcs.model.RecordingQueue;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.RmLineup;
import com.sysavio.tstv.rcs.model.RtcPool;
import com.sysavio.tstv.rcs.model.Schedule;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.RMCache;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This is the helper class that manages all the worker methods for fulfilling business needs in regards to the Recording Queue
 * management.
 * 
 * @see Recording
 * @see RecordingQueue
 * @see MetadataModel
 */
public class RecordingQueueHelper extends BaseHelper {

    public void dispatchNewRecordingRequest(final Recording recording, final Right right) throws RCSException {

        // A new recording is sent as an UPDATE_REQUEST, using the contract of the given right.
        dispatchRecordingQueueMessage(recording, right.getContract().getContractId(), RCSConstants.RecordingRequestType.UPDATE_REQUEST);
    }

    public void dispatchDeleteRecordingRequest(final Recording recording, final Right right) throws RCSException {

        // A deletion is sent as a DELETE_REQUEST. Those rows get no recording log entry in
        // saveRecordingQueue.
        dispatchRecordingQueueMessage(recording, right.getContract().getContractId(), RCSConstants.RecordingRequestType.DELETE_REQUEST);
    }

    /**
     * Builds the recording queue message for the given recording.
     * 
     * @return the RecordingQueue, or null if the station is no longer in the RM lineup
     */
    public RecordingQueue createRecordingQueueMessage(final Recording recording,
                                                      final long contractId,
                                                      final Byte requestType) throws RCSException {

        Schedule schedule = recording.getSchedule();
        Program program = schedule.getProgram();
        Rm rm = recording.getRtcPool().getRm();

        // Verify that Rm lineup is still valid
        String stationID = schedule.getStation().getStationId();
        // If there is no lineup entry for this station on the recording's RM, no message is built.
        // Callers must handle the null return.
        RmLineup rmLineup = rm.getRmLineup(stationID);
        // If no longer valid raise an alarm and do not save the recording just return back to caller.
        if (rmLineup == null) {
            // Raise and alarm
            raiseAlarmForDeletedChannel(recording, rm);
            // The alarm is the only trace of the skipped request, because nothing is saved on this
            // path.
            return null;
        }

        //
        // Start the population of the Recording Queue object
        //
        RecordingQueue recordingQueue = new RecordingQueue();
        recordingQueue.setRecordingId(recording.getRecordingId());
        recordingQueue.setScheduleId(schedule.getScheduleId());
        recordingQueue.setPoolId(recording.getRtcPool().getPoolId());
        recordingQueue.setRmId(rm.getRmId());
        recordingQueue.setRmName(rm.getName());
        // The RM address goes through the RMCache mapping rather than being copied as stored on
        // the RM.
        recordingQueue.setRmIpAddress(RMCache.getInstance().getMappedIPAddress(rm.getIpAddress()));
        recordingQueue.setRmPort(rm.getPort());
        recordingQueue.setPackageAssetId(recording.getPackageAssetId());
        recordingQueue.setTitleAssetId(recording.getTitleAssetId());
        recordingQueue.setMovieAssetId(recording.getMovieAssetId());

        recordingQueue.setOffsetStartTime(recording.getOffsetStartTime());
        recordingQueue.setOffsetEndTime(recording.getOffsetEndTime());
        recordingQueue.setRecordingMode(recording.getRecordingMode());

        recordingQueue.setPriority(recording.getPriority());
        recordingQueue.setProgramTitle(recording.getProgramTitle());
        recordingQueue.setProgramDescription(recording.getProgramDescription());

        // Data to populate MetadataModel
        MetadataModel metadataModel = recording.getMetadataModel();

        recordingQueue.setProviderQaContact(metadataModel.getProviderQaContact());
        recordingQueue.setCatalogEntry(metadataModel.getCatalogEntry());
        recordingQueue.setBillingId(metadataModel.getBillingId());
        recordingQueue.setMpaaRating(metadataModel.getMpaaRating());
        recordingQueue.setTvRating(metadataModel.getTvRating());
        recordingQueue.setProviderId(metadataModel.getProviderId());
        recordingQueue.setProviderName(metadataModel.getProviderName());
        recordingQueue.setProduct(metadataModel.getProduct());
        recordingQueue.setCategory(metadataModel.getCategory());
        recordingQueue.setAudioType(metadataModel.getAudioType());
        recordingQueue.setMaxCopies(metadataModel.getMaxCopies());
        recordingQueue.setPreviewPeriod(metadataModel.getPreviewPeriod());
        recordingQueue.setRedundancyCount(metadataModel.getRedundancyCount());
        // The license dates are cloned so the queue row does not share mutable Calendar instances
        // with the recording. Both dates must be non-null, or clone() throws.
        recordingQueue.setLicenceStartDate((Calendar) recording.getLicenceStartDate().clone());
        recordingQueue.setLicenseEndDate((Calendar) recording.getLicenseEndDate().clone());
        recordingQueue.setRequestType(requestType);
        // Every new message starts in the initial queue state, whether it is an update, stop or
        // delete.
        recordingQueue.setState(RCSConstants.RecordingQueueState.INITIAL_STATE);

        // Data to populate Schedule. You may assume you get data from Program as well.
        recordingQueue.setScheduleStartTime(schedule.getStartTime());
        recordingQueue.setScheduleEndTime(schedule.getEndTime());
        recordingQueue.setScheduleDuration(schedule.getDuration());
        recordingQueue.setStationId(schedule.getStation().getStationId());
        recordingQueue.setProgramId(program.getProgramId());
        recordingQueue.setEpisodeTitle(program.getEpisodeTitle());
        recordingQueue.setHdTv(schedule.getHdTv());
        recordingQueue.setCc(schedule.getCc());
        recordingQueue.setRepeat(schedule.getRepeat());
        recordingQueue.setYearProgram(program.getYearProgram());

        // RMLIneup from RM
        recordingQueue.setStationOffset(rm.getRmLineup(schedule.getStation().getStationId()).getOffset());

        // data from the headend
        recordingQueue.setHeadendName(rm.getHeadend().getHeadendLocation());
        recordingQueue.setContractId(contractId);

        // Set playback window restrictions
        setPlaybackWindow(recording, recordingQueue);

        // Setting advisories
        setAdvisories(recording, recordingQueue);

        setPosterFields(recording, recordingQueue);

        // RecordingQueue goes through the BaseAuditableModel overload, which stamps
        // getCurrentDate() for both create and update.
        setBaseAuditableFields(recordingQueue);

        return recordingQueue;
    }

    /**
     * Sends the message to recording queue for the given rm and all the mirror rms
     * 
     * @param recording
     * @param contractId
     * @throws RCSException
     */
    public void dispatchRecordingQueueMessage(final Recording recording,
                                              final long contractId,
                                              final Byte requestType) throws RCSException {
        // Builds and saves the primary RM's row first. A null result means the channel left the
        // lineup. The alarm has already been raised once, and neither the primary nor any mirror
        // is sent.
        RecordingQueue recordingQueue = createRecordingQueueMessage(recording, contractId, requestType);
        // Nothing to send when the channel is no longer in the RM lineup
        if (recordingQueue == null) {
            return;
        }
        // Save the recording queue
        saveRecordingQueue(recording, recordingQueue);

        // find the rm and pool for the mirrors
        List<Rm> mirrorRmList = null;
        // Mirrors are looked up by the primary RM id stored on the saved message.
        mirrorRmList = RCSHelperFactory.getHelperFactory().getRmHelper().getAllMirrorRms(recordingQueue.getRmId());
        // A null or empty mirror list leaves only the primary row.
        if (mirrorRmList != null && mirrorRmList.size() > 0) {

            // Each mirror gets a freshly built message instead of reusing the one just saved, so
            // the saved primary row is never changed. Only the RM id, address, port, name and pool
            // are replaced. Station offset, headend name and lineup check still come from the
            // recording's own RM.
            for (Rm mirrorRm : mirrorRmList) {
                // populate the the recording queue for the mirror rm
                recordingQueue = createRecordingQueueMessage(recording, contractId, requestType);
                recordingQueue.setRmId(mirrorRm.getRmId());
                recordingQueue.setRmIpAddress(RMCache.getInstance().getMappedIPAddress(mirrorRm.getIpAddress()));
                recordingQueue.setRmPort(mirrorRm.getPort());
                recordingQueue.setRmName(mirrorRm.getName());

                // Find the pool of the mirror rm
                RtcPool mirrorRtcPool = RCSHelperFactory.getHelperFactory()
                                                        .getRtcPoolHelper()
                                                        .getRtcPoolByRmId(mirrorRm.getRmId());
                // The mirror's own pool id replaces the recording's pool, so each row points at
                // the pool of the RM it is sent to.
                recordingQueue.setPoolId(mirrorRtcPool.getPoolId());

                // Save the recording queue for the mirror rm
                saveRecordingQueue(recording, recordingQueue);
            }
        }

    }

    /**
     * Sends the message to recording queue for the given rm and its mirror RMs, using the contract of the oldest right
     * 
     * @param recording
     * @throws RCSException
     */
    public void dispatchRecordingQueueMessage(final Recording recording, final Byte requestType) throws RCSException {
        // get the oldest right for the schedule and pool
        Right right = getHelperFactory().getRightsHelper()
                                        .getOldestRight(recording.getSchedule(), recording.getRtcPool().getPoolId());

        // The contract id comes from the oldest right for this schedule and pool. Every primary
        // and mirror row sent here carries that contract.
        dispatchRecordingQueueMessage(recording, right.getContract().getContractId(), requestType);
    }

    /**
     * Raises the alarm for the rm when the rm lineup is deleted.
     * 
     * @param recording
     * @param rm
     */
    private void raiseAlarmForDeletedChannel(final Recording recording, final Rm rm) {
        // 2083 is the alarm code for a channel missing from the RM lineup
        RCSHelperFactory.getHelperFactory()
                        .getAlarmActivityLogHelper()
                        .addAlarmActivityLog(2083, RCSConstants.AlarmSeverity.Critical.getCode(),
                                             CommonUtils.getErrorMessage(CommonUtils.getMessage("Channel_Not_In_RMLineup",
                                                                                                rm.getName()),
                                                                         "Recording_ApproveFailed_Params",
                                                                         recording.getSchedule()
                                                                                  .getProgram()
                                                                                  .getTitle(),
                                                                         CommonUtils.formatCalendarDateTimeWithTimeZone(recording.getSchedule()
                                                                                                                                 .getStartTime(),
                                                                                                                        recording.getSchedule()
                                                                                                                                 .getStartTime()
                                                                                                                                 .getTimeZone()),
                                                                         recording.getSchedule()
                                                                                  .getStation()
                                                                                  .getCallSign()),
                                             RCSConstants.EventNameKey.RECORDINGS);
    }

    private void setLicenseEndDate(final Recording recording, final RecordingQueue recordingQueue) {

        int licenseEndTimeOffset = recording.getLicenseWindowDuration();

        // now clone the adjusted start time and add the offset to it and set as the license end date here...
        Calendar cal = (Calendar) recording.getAdjustedStartTime().clone();

        cal.add(Calendar.SECOND, recording.getOffsetEndTime() == null ? 0 : recording.getOffsetEndTime().intValue());

        // now add the license end offset to it for the final license end date
        cal.add(Calendar.SECOND, licenseEndTimeOffset);

        recordingQueue.setLicenseEndDate(cal);
    }

    private void setLicenseStartDate(final Recording recording, final RecordingQueue recordingQueue) {

        int licenseStartTime = recording.getLicenseWindowStart();

        // now clone the adjusted start time and add the offset to it and set as the license start date here...
        Calendar cal = (Calendar) recording.getAdjustedStartTime().clone();

        // now add the license start offset to it for the final license start date
        cal.add(Calendar.SECOND, licenseStartTime);

        recordingQueue.setLicenceStartDate(cal);
    }

    /*
     * Set the poster fields.
     * @param recording
     * @param recordingQueue
     */
    private void setPosterFields(final Recording recording, final RecordingQueue recordingQueue) {

        // Now if recording have poster information then set it.
        if (StringUtils.isNotEmpty(recording.getPosterAssetId())) {
            // Poster description and image name are copied only when a poster asset id is present.
            // With a null or empty id, all three poster fields stay unset.
            recordingQueue.setPosterAssetId(recording.getPosterAssetId());
            recordingQueue.setPosterDescription(recording.getPosterDescription());
            recordingQueue.setPosterImageName(recording.getPosterImageName());
        }
    }

    /**
     * This method creates advisory description from different description fields.
     * 
     * @param recording
     * @param recordingQueue
     */
    private void setAdvisories(final Recording recording, final RecordingQueue recordingQueue) {

        StringBuilder advisories = new StringBuilder();

        if (recording.getSchedule().getProgram().getAdvisoryDesc1() != null) {
            advisories.append("|").append(recording.getSchedule().getProgram().getAdvisoryDesc1().trim());
        }
        if (recording.getSchedule().getProgram().getAdvisoryDesc2() != null) {
            advisories.append("|").append(recording.getSchedule().getProgram().getAdvisoryDesc2().trim());
        }
        if (recording.getSchedule().getProgram().getAdvisoryDesc3() != null) {
            advisories.append("|").append(recording.getSchedule().getProgram().getAdvisoryDesc3().trim());
        }
        if (recording.getSchedule().getProgram().getAdvisoryDesc4() != null) {
            advisories.append("|").append(recording.getSchedule().getProgram().getAdvisoryDesc4().trim());
        }
        if (recording.getSchedule().getProgram().getAdvisoryDesc5() != null) {
            advisories.append("|").append(recording.getSchedule().getProgram().getAdvisoryDesc5().trim());
        }
        if (recording.getSchedule().getProgram().getAdvisoryDesc6() != null) {
            advisories.append("|").append(recording.getSchedule().getProgram().getAdvisoryDesc6().trim());
        }

        // Each advisory is written with a leading "|", and substring(1) drops the first one. For
        // example, advisory 1 " PG " and advisory 3 "V" give "PG|V". An empty but non-null
        // advisory still adds a separator, so "" then "X" gives "|X". If all six are null, the
        // advisories field is left unset.
        if (advisories.length() > 0) {
            recordingQueue.setAdvisories(advisories.substring(1));
        }
    }

    /**
     * This method will set the playbackwindow restrictions i.e. vod, rti and qc.
     * 
     * @param recording
     * @param recordingQueue
     */
    private void setPlaybackWindow(final Recording recording, final RecordingQueue recordingQueue) {

        // Get the playback window restriction set
        Set<PlaybackWindowRestrictions> playbackRestrictionSet = recording.getPlaybackWindowRestrictionses();

        Iterator<PlaybackWindowRestrictions> playbackRestrIterator = playbackRestrictionSet.iterator();

        while (playbackRestrIterator.hasNext()) {
            PlaybackWindowRestrictions playbackRestriction = playbackRestrIterator.next();

            String type = playbackRestriction.getType();

            // Each restriction type must be non-null, or equals() throws. When the set holds two
            // restrictions that land in the same branch, the last one the iterator returns wins,
            // and a HashSet gives no fixed order.
            if (type.equals("RTI")
                || type.equals("RTI & VOD")) {
                recordingQueue.setRtiStartTime(playbackRestriction.getStartTime());
                recordingQueue.setRtiDuration(playbackRestriction.getDuration());
                recordingQueue.setRtiRestrictions(playbackRestriction.getRestrictions());
            }
            if (type.equals("VOD")
                     || type.equals("RTI & VOD")) {
                recordingQueue.setVodStartTime(playbackRestriction.getStartTime());
                recordingQueue.setVodDuration(playbackRestriction.getDuration());
                recordingQueue.setVodRestrictions(playbackRestriction.getRestrictions());
            }
            else if (type.equals("QC")) {
                recordingQueue.setQcStartTime(playbackRestriction.getStartTime());
                recordingQueue.setQcDuration(playbackRestriction.getDuration());
                recordingQueue.setQcRestrictions(playbackRestriction.getRestrictions());
            }
        }
    }

    /**
     * Save the given recording queue with the recording
     * 
     * @param recording
     * @param recordingQueue
     */
    private void saveRecordingQueue(final Recording recording, final RecordingQueue recordingQueue) {
        // Create the Recording queue Dao.
        RecordingQueueDao recordingQueueDao = (RecordingQueueDao) getDao(RecordingQueueDao.class);
        RecordingLogDao recordingLogDao = getDaoFactory().getRecordingLogDao();

        // now finally save the Recording Queue.
        recordingQueueDao.save(recordingQueue);

        // Delete requests are saved to the queue without a recording log row. Update and stop
        // requests get one.
        if (!(recordingQueue.getRequestType() == RCSConstants.RecordingRequestType.DELETE_REQUEST)) {
            RecordingLog recordingLog = createRecordingLog(recording, recordingQueue);
            recordingLogDao.save(recordingLog);
        }

    }

    /**
     * This method creates the RecordingLog for the current recording. We are just going to add data to the fields and assume this
     * object will be saved by the caller.
     * 
     * @return The RecordingLog
     */
    private RecordingLog createRecordingLog(final Recording recording, final RecordingQueue recordingQueue) {

        RecordingLog recordingLog = new RecordingLog();

        // Now populate the fields
        long recordingId = recordingQueue.getRecordingId();

        recordingLog.setRecordingId(recordingId);

        String logMessage = null;
        // If the type matches none of the three branches, the log message stays null and is saved
        // that way.
        Byte requestType = recordingQueue.getRequestType();
        if (requestType.equals(RCSConstants.RecordingRequestType.UPDATE_REQUEST)) {
            logMessage = ConfigReader.getResourceProperty("approveProgram.sentRecordingRequestToQueueManager");
        }
        else if (requestType.equals(RCSConstants.RecordingRequestType.STOP_REQUEST)) {
            logMessage = ConfigReader.getResourceProperty("approveProgram.stopRecordingRequestToQueueManager");
        }
        else if (requestType.equals(RCSConstants.RecordingRequestType.DELETE_REQUEST)) {
            logMessage = ConfigReader.getResourceProperty("approveProgram.deleteRecordingRequestToQueueManager");
        }
        recordingLog.setLogMessage(logMessage);
        recordingLog.setRecording(recording);
        // Both dates use the same instance, so create and update start out equal.
        Calendar currentTime = Calendar.getInstance();
        recordingLog.setCreateDate(currentTime);
        recordingLog.setUpdateDate(currentTime);
        // Because the static type is RecordingLog, this calls the RecordingLog overload. It
        // replaces the create and update dates set just above with getCurrentCalendar() and sets
        // the system user.
        setBaseAuditableFields(recordingLog);

        return recordingLog;
    }

    /**
     * This method populates the given auditable model with standard system information.
     */
    private void setBaseAuditableFields(final BaseAuditableModel baseAuditableModel) {
        baseAuditableModel.setCreatedBy(RCSConstants.SYSTEM_USER);
        baseAuditableModel.setUpdatedBy(RCSConstants.SYSTEM_USER);
        // The create and update dates come from two separate calls, so they can differ slightly.
        baseAuditableModel.setCreateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentDate());
        baseAuditableModel.setUpdateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentDate());
    }

    /**
     * This method populates the Recording Log object with standard system information.
     */
    private void setBaseAuditableFields(final RecordingLog recordingLog) {
        recordingLog.setCreatedBy(RCSConstants.SYSTEM_USER);
        recordingLog.setUpdatedBy(RCSConstants.SYSTEM_USER);
        // The create and update dates come from two separate calls, so they can differ slightly.
        recordingLog.setCreateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
        recordingLog.setUpdateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
    }

    /**
     * dispatches the recording message for all the new recordings. After dispatching the messages it creates the recording log entry
     */
    public void dispatchRecordingRequestForNewRecordings() {
        // The bulk dispatch runs before the log entries are created, so logs are written only
        // after the queue rows exist in the same flow. The message matches the one used for single
        // UPDATE_REQUEST logs.
        RCSDaoFactory.getDaoFactory().getRecordingQueueDao().dispatchRecordingRequestForNewRecordings();
        String logMessage = ConfigReader.getResourceProperty("approveProgram.sentRecordingRequestToQueueManager");
        RCSDaoFactory.getDaoFactory().getRecordingLogDao().createLogForNewRecordings(logMessage);
    }

    /**
     * dispatches the delete recording message for all the recordings of invalid recordables
     */
    public void dispatchDeleteRecordingRequestOfInvalidRecordables() {
        // The delete rows are dispatched before the log entries are written. Unlike the
        // single-recording path, this bulk path logs deletes.
        RCSDaoFactory.getDaoFactory().getRecordingQueueDao().dispatchDeleteRecordingRequestOfInvalidRecordables();
        String logMessage = ConfigReader.getResourceProperty("approveProgram.deleteRecordingRequestToQueueManager");
        RCSDaoFactory.getDaoFactory().getRecordingLogDao().createLogForRecordingsOfInvalidRecordables(logMessage);
    }
}
