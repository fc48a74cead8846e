package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dao.MetadataConfigDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RtcPoolDao;
import com.sysavio.tstv.rcs.dao.ScheduleDao;
import com.sysavio.tstv.rcs.dto.RulesRecordingSummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.ApproveRecordingForm;
import com.sysavio.tstv.rcs.model.MetadataConfig;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.Program;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.RecordingTrialUseFields;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.RightTrialUseFields;
import com.sysavio.tstv.rcs.model.RtcPool;
import com.sysavio.tstv.rcs.model.Schedule;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.OptionItem;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The helper class for Approve Recording Rules
 * 
 */
public class ApproveRecordingHelper extends BaseHelper {
	/**
	 * Gets the rtc pool object for the given pool id
	 * 
	 * @param poolId RTC pool object id.
	 */
	public RtcPool getPool(Long poolId) {
		RtcPoolDao rtcPoolDao = (RtcPoolDao) getDao(RtcPoolDao.class);
		return rtcPoolDao.findById(poolId);
	}

	/**
	 * This is to list non auto approved reordering rules summary.
	 * 
	 * @param rmIds Logged in user rm idss.
	 */
	public List<OptionItem> listNonAutoApproveRecRulesSummary(List<Long> rmIds) {
		return getDaoFactory().getRecordingRulesDao().listNonAutoApproveRecRulesSummary(rmIds);
	}
	
	/**
	 * This is to search recordings.
	 * 
	 * @param form ApproveRecordingForm 
	 * @param userRmIds Logged in user rm idss.
	 * @param paginationInfo pagination infor obj
	 */
	public List<RulesRecordingSummary> searchRecording(ApproveRecordingForm form,List<Long> userRmIds,PaginationInfo paginationInfo){
		return getDaoFactory().getRecordingRulesDao().searchRecording(form, userRmIds,paginationInfo);		
	}
	
	/**
	 * This is to get search recording count.
	 * 
	 * @param form ApproveRecordingForm 
	 * @param userRmIds Logged in user rm idss.
	 */
	public int getRecordingCount(ApproveRecordingForm form,List<Long> userRmIds){
		return getDaoFactory().getRecordingRulesDao().getRecordingCount(form, userRmIds);		
	}
	
	/**
	 * This is to get the schedule for quick approved.
	 * 
	 * @param scheduleId for the schedule which is to be approved.
	 */
	public Schedule getSchedule(long scheduleId) {
		ScheduleDao scheduleDao = (ScheduleDao) getDao(ScheduleDao.class);
		return scheduleDao.findById(scheduleId);
	}

	
	/**
	 * This is to quick approve schedule recording for non auto approved schedules.
	 * 
	 * @return List In case of any errors a list of error message key are retured, otherwise a null value is returned.
	 * @throws RCSException In case of any unexpected errors Error got logged and throws exception.
	 */
	public List<String> quickApproveRecording(Schedule schedule, Long poolId,
			Long userId, boolean recordNowFlg,long stationId) throws RCSException {
		try {
			List<String> errorMessageList = new ArrayList<String>();
			Recording rec = null;
			// The RM is found through the pool, then access is checked before anything is created.
			// If access is denied, the result is a one-key error list.
			long rmId=getHelperFactory().getRtcPoolHelper().getRmIdByPoolId(poolId);		
			if(!UserArmPlugIn.rmAccessible(userId, rmId)){
				errorMessageList.add("error.approveRecording.noRMAccessForUser");
				return errorMessageList;
			}	
			
			// The same right is used both to build the recording and to re-add its trial-use
			// fields below.
			Right right = getHelperFactory().getRightsHelper().getOldestRight(
					schedule, poolId);
			ApproveProgramHelper helper = getHelperFactory()
					.getApproveProgramHelper();
			Recording recording = createRecording(schedule, poolId, right, true);
			if (recording == null) {
				return null;
			}

			// Trial-use fields are taken off before validation and re-added from the right only
			// after validation passes. Moving the re-add above validation would validate with them
			// in place.
			helper.removeTrialUseFields(recording);
			errorMessageList.addAll(helper.validateRecording(recording));
			// The list is empty when validation raised nothing. Only then is the recording
			// scheduled and saved. Otherwise the error keys are returned.
			if (errorMessageList == null || errorMessageList.size() <= 0) {
				
				recording.setStatus(RCSConstants.RecordingStatus.Scheduled
						.getIntValue());
				initTrialUseFields(recording, right);
				helper.validateOffsetAdjustedTime(recording, null, null, false);
				// Record-now first deletes every recording of this station in this pool within the
				// schedule's start and end time.
				if(recordNowFlg)
				{

					/**
					 * Delete all recordings of the station within the schedule's time range for the pool.
					 */
					
					ArrayList<String> objLst =getDaoFactory().getRecordingDao().findAllRecordings(stationId, schedule.getStartTime(),schedule.getEndTime(), poolId);
					ManageRecordingHelper manageRecHelper = RCSHelperFactory.getHelperFactory().getManageRecordingHelper();
					
					if(objLst != null && objLst.size() != 0){
					for(int i=0;i<objLst.size();i++){
					// The ids come back as strings and are parsed here. A non-numeric id throws
					// NumberFormatException, and the catch below does not roll that back.
					rec = manageRecHelper.getRecording(Long.parseLong(objLst.get(i)));
					manageRecHelper.deleteRecording(Long.parseLong(objLst.get(i)));
					// The session is flushed after each delete, so every delete is written before
					// the new recording is saved.
					getHibernateHelper().getSession().flush();
					
					}
				}
				
			}
				
				helper.saveRecording(recording, false, null, null);
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper()
				.addActivityLog(
								CommonUtils.getMessage("Recording_QuickApproveSucceeded",
										new String[] {
												schedule.getProgram()
														.getTitle(),
												CommonUtils.formatCalendarDateTimeWithTimeZone(schedule
						.getStartTime(),schedule.getStartTime().getTimeZone()),
												schedule.getStation()
														.getCallSign(),
												recording.getRtcPool().getRm()
														.getName() }),
								RCSConstants.EventNameKey.RECORDINGS);
				// A successful save also returns null, so callers treat null as "no errors".
				return null;
			}
			return errorMessageList;
		} catch (RCSException rcsEx) {
			// Only an RCSException rolls back the transaction, and it is then rethrown.
			getHelperFactory().getHibernateHelper().rollback();
			throw rcsEx;
		}
	}

	/**
	 * This is to create recording assuming the oldest right is assigned.
	 * 
	 * @return Recording The recording object is returned.
	 * @throws RCSException
	 *             RCS exception with proper message and error code.
	 */
	public Recording createRecording(Schedule schedule, Long poolId,
			boolean quickApprove) throws RCSException {
		Right right = getHelperFactory().getRightsHelper().getOldestRight(
				schedule, poolId);
		return createRecording(schedule, poolId, right, quickApprove);
	}

	/**
	 * This is to create recording for approve recording page.
	 * 
	 * @return Recording The recording object is returned.
	 * @throws RCSException
	 *             RCS exception with proper message and error code.
	 */
	public Recording createRecording(Schedule schedule, Long poolId,
			Right right, boolean quickApprove) throws RCSException {
		// Checks run in a fixed order: station lock ("Y" in any case), pool, recordable, start
		// time, existing recording. The first failure throws.
		if (schedule.getStation().getStationLocked().equalsIgnoreCase(RCSConstants.StationLock.LOCKED)
				) {
			throw new RCSException("Station is currently locked.",
					"errors.approveRecording.stationLocked");
		}
		Long scheduleId = schedule.getScheduleId();
		RtcPool rtcPool = getPool(poolId);
		if (null == rtcPool) {
			throw new RCSException("Invalid pool id.",
					"errors.approveRecording.invalidHeadend",
					new Object[] { poolId });
		}

		String programTitle = schedule.getProgram().getTitle();
		if (!schedule.getRecordable()) {
			String errorMessage = "Schedule [id:" + scheduleId + ", Title:"
					+ programTitle
					+ "] is not having enough rights to scheule recording.";
			throw new RCSException(errorMessage,
					"errors.approveRecording.noRights", new Object[] {
							scheduleId, programTitle });
		}
		if (quickApprove) {
			Calendar currentTime = Calendar.getInstance();
			// The pre-provisioning interval is in seconds. For example, with 300, a schedule
			// starting less than 5 minutes from now is rejected.
			currentTime.add(Calendar.SECOND, rtcPool.getRm()
					.getPreProvisioningInterval());
			if (schedule.getStartTime().before(currentTime)) {
				throw new RCSException(
						"Cannot create recording. Schedule start time is in past / with-in pre-provision interval for schedule [id:"
								+ scheduleId + "].",
						"errors.approveRecording.pastSchedule", new Object[] {
								scheduleId, programTitle });
			}
		}

		boolean recordingExists = false;
		Recording recording = getDaoFactory().getRecordingDao()
				.findRecording(scheduleId, poolId);
		if (recording != null) {
			// A recording with Deleted status is replaced. Any other existing recording for this
			// schedule and pool is an error.
			if (recording.getStatus().intValue() == RCSConstants.RecordingStatus.Deleted
					.getIntValue()) {
				recordingExists = true;
			} else {
				throw new RCSException(
						"Recording already exists for schedule [id:"
								+ scheduleId + "], rtc pool [id:" + poolId
								+ "] combination.",
						"errors.approveRecording.recordingAlreadyExists",
						new Object[] { scheduleId, programTitle, poolId });
			}
		}
		if (recordingExists) {
			// a deleted recording exists; remove it before creating a new one
			Recording newRecording = null;
			// The deleted row is removed before the new recording is built. If building then
			// throws, only a transaction rollback restores the row.
			RCSDaoFactory.getDaoFactory().getRecordingDao()
					.deleteExistingRecording(recording.getRecordingId());
			
			   newRecording = createRecording(schedule, right, rtcPool,
					   quickApprove);
			return newRecording;
		}
		recording = createRecording(schedule, right, rtcPool, quickApprove);
		return recording;
	}

	private Recording createRecording(Schedule schedule, Right right,
			RtcPool rtcPool,boolean quickApprove) throws RCSException {
		Recording recording = new Recording();
		initRecording(recording, schedule, right, rtcPool, quickApprove);
		recording.setStatus(RCSConstants.RecordingStatus.Scheduled.getIntValue());
		return recording;
	}

	/**
	 * This will initialize the attributes for the Recording object.
	 * 
	 * @param recording
	 *            Recording obj to be initialized.
	 * @param schedule
	 *            Schedule for which recording is to be created.
	 * @param right
	 *            Right associated to recording.
	 * @param rtcPool
	 *            RTC pool for which recording is to be assigned.
	 * @param isApproveJob flag indicating whether it is from approved or not.
	 * @throws RCSException generated exception.
	 */
	private void initRecording(Recording recording, Schedule schedule,
								 Right right, RtcPool rtcPool, boolean isApproveJob) throws RCSException {
		// Any exception here, such as a null right field, is wrapped in an RCSException.
		try {
			recording.setSchedule(schedule);
			recording.setRtcPool(rtcPool);
			recording.setRightId(right.getRightId());
			// metadata is copied from Right
			recording.setMetadataModel(right.getMetadataModel().clone());
			initPlaybackWindowRestriction(recording, right);

			// update the tvrating and mpaarating from Program and Metadata
			// if tvrating and mpaarating configured at metadata
			MetadataConfigDao metadataConfigDao = getDaoFactory()
					.getMetadataConfigDao();
			// tvrating from schedule / airings
			String tvRating = recording.getSchedule().getTvRating();

			// The schedule's rating replaces the right's rating only when a TVRating config exists
			// for that value.
			if (tvRating != null) {
				// if tv rating is configured in metadata, update the value
				MetadataConfig tvRatingConfig = metadataConfigDao
						.getMetadataConfig(tvRating, "TVRating");
				if (tvRatingConfig != null)
					recording.getMetadataModel().setTvRating(tvRating);
			}

			// mpaarating from program
			String mpaaRating = recording.getSchedule().getProgram()
					.getMpaaRating();
			// The program's MPAA rating is applied only when an MPAARating config exists for it.
			if (mpaaRating != null) {
				// if mpaa rating is configured in metadata, update the value
				MetadataConfig mpaaRatingConfig = metadataConfigDao
						.getMetadataConfig(mpaaRating, "MPAARating");
				if (mpaaRatingConfig != null)
					recording.getMetadataModel().setMpaaRating(mpaaRating);
			}
			// A null offset counts as 0 seconds.
			int offsetStartTime = 0;
			if (right.getOffsetStartTime() != null)
				offsetStartTime = right.getOffsetStartTime().intValue();

			int offsetEndTime = 0;
			if (right.getOffsetEndTime() != null) {
				offsetEndTime = right.getOffsetEndTime().intValue();
			}

			// This value is seconds from the schedule start. For example, a window start of 60 and
			// an offset of 30 gives a licence start 90 s after airing begins.
			int licenseStart = schedule.getLicenseWindowStart(right)
					+ offsetStartTime;

			// The start time is cloned so that adding seconds does not move the schedule's own
			// start time.
			Calendar licenseStartCalendar = (Calendar) schedule.getStartTime().clone();
			licenseStartCalendar.add(Calendar.SECOND, licenseStart); // Add
			// license
			// start
			// window
			// seconds
			// to
			// start
			// time
			recording.setLicenceStartDate(licenseStartCalendar);

			// The end is also measured from the schedule start, not from the licence start. For
			// example, a duration of 3600 and an end offset of 300 gives an end 65 minutes after
			// the start.
			int duration = schedule.getLicenseWindowDuration(right)
					+ offsetEndTime;
			Calendar licenseEndCalendar = (Calendar) schedule.getStartTime().clone();
			licenseEndCalendar.add(Calendar.SECOND, duration); // Add license
			// window
			// duration
			// to
			// start
			// time
			recording.setLicenseEndDate(licenseEndCalendar);

			recording.setOffsetStartTime(right.getOffsetStartTime());
			recording.setOffsetEndTime(right.getOffsetEndTime());
			recording.setPriority(right.getPriority());

			Program program = schedule.getProgram();
			recording.setProgramDescription(program.getDescription());
			recording.setProgramTitle(program.getTitle());

			// Every recording built here is marked MANUAL with status code 200, including quick
			// approvals.
			recording.setApprovalType("MANUAL");
			recording.setStatusCode(200);
			// The offset-adjusted time is calculated first, then the channel offset is added to
			// it, so this order matters.
			recording.calculateOffsetAdjustedTime();
			recording.addChannelOffsetToAdjustedTime();
			initTrialUseFields(recording, right);
		} catch (Exception e) {
			throw new RCSException(e);
		}
	}

	private void initTrialUseFields(Recording recording, Right right) {
		// Adds one field per right trial-use field to the recording's own set, without clearing
		// existing ones. quickApproveRecording removes them before calling this again.
		Set<RecordingTrialUseFields> trialUseFieldSet = recording
				.getTrialUseFields();
		RightTrialUseFields rightTrialUseFields = null;
		RecordingTrialUseFields recTrialUseField = null;
		Iterator<RightTrialUseFields> rightTrialUseIterator = right.getTrialUseFields().iterator();
		while (rightTrialUseIterator.hasNext()) {
			rightTrialUseFields = (RightTrialUseFields) rightTrialUseIterator.next();
			recTrialUseField = new RecordingTrialUseFields(rightTrialUseFields,
					recording);
			trialUseFieldSet.add(recTrialUseField);
		}
	}

	private void initPlaybackWindowRestriction(Recording recording, Right right) {
		// The mode must match exactly and case-sensitively. Any other value sets no mode and
		// copies no restriction. A null mode throws, and initRecording wraps that.
		String recordingMode = right.getRecordingMode();

		if (recordingMode.equals("VOD")) {
			recording.setVODRecordingMode();
			PlaybackWindowRestrictions rtVODPbRestriction = right
					.getVODPlaybackWindowRestriction();
			PlaybackWindowRestrictions recVODPbRestriction = recording
					.getVODPlaybackWindowRestriction();
			// The values are copied into the recording's existing restriction object rather than
			// replacing it.
			recVODPbRestriction.setStartTime(rtVODPbRestriction.getStartTime());
			recVODPbRestriction.setDuration(rtVODPbRestriction.getDuration());
			recVODPbRestriction.setType(rtVODPbRestriction.getType());
			recVODPbRestriction.setRestrictions(rtVODPbRestriction
					.getRestrictions());
		} else if (recordingMode.equals("RTI")) {
			recording.setRTIRecordingMode();
			PlaybackWindowRestrictions rtRTIPbRestriction = right
					.getRTIPlaybackWindowRestriction();
			PlaybackWindowRestrictions recRTIPbRestriction = recording
					.getRTIPlaybackWindowRestriction();
			recRTIPbRestriction.setStartTime(rtRTIPbRestriction.getStartTime());
			recRTIPbRestriction.setDuration(rtRTIPbRestriction.getDuration());
			recRTIPbRestriction.setType(rtRTIPbRestriction.getType());
			recRTIPbRestriction.setRestrictions(rtRTIPbRestriction
					.getRestrictions());
		} else if (recordingMode.equals("QC")) {
			recording.setQCRecordingMode();
			PlaybackWindowRestrictions rtPbRestriction = right
					.getQCPlaybackWindowRestriction();
			PlaybackWindowRestrictions recPbRestriction = recording
					.getQCPlaybackWindowRestriction();
			recPbRestriction.setStartTime(rtPbRestriction.getStartTime());
			recPbRestriction.setDuration(rtPbRestriction.getDuration());
			recPbRestriction.setType(rtPbRestriction.getType());
			recPbRestriction.setRestrictions(rtPbRestriction.getRestrictions());
		} else if (recordingMode.equals("RTI & VOD")) {
			// pull the value
			recording.setRTIAndVODRecordingMode();
			PlaybackWindowRestrictions rtRTIPbRestriction = right
					.getRTIPlaybackWindowRestriction();
			PlaybackWindowRestrictions recRTIPbRestriction = recording
					.getRTIPlaybackWindowRestriction();
			recRTIPbRestriction.setStartTime(rtRTIPbRestriction.getStartTime());
			recRTIPbRestriction.setDuration(rtRTIPbRestriction.getDuration());
			recRTIPbRestriction.setType(rtRTIPbRestriction.getType());
			recRTIPbRestriction.setRestrictions(rtRTIPbRestriction
					.getRestrictions());

			PlaybackWindowRestrictions rtVODPbRestriction = right
					.getVODPlaybackWindowRestriction();
			PlaybackWindowRestrictions recVODPbRestriction = recording
					.getVODPlaybackWindowRestriction();
			recVODPbRestriction.setStartTime(rtVODPbRestriction.getStartTime());
			recVODPbRestriction.setDuration(rtVODPbRestriction.getDuration());
			recVODPbRestriction.setType(rtVODPbRestriction.getType());
			recVODPbRestriction.setRestrictions(rtVODPbRestriction
					.getRestrictions());
		}
	}

}
