/*
 * Builds Recording entities from a recordable (a schedule paired with a right and an RM),
 * optionally adjusted by a recording rule, and saves, updates, deletes or bulk-creates them
 * through the DAO and helper factories. For a single recording, createRecordingInstance copies
 * schedule, pool, right values, playback restrictions, ratings and trial-use fields, and the rule
 * variant then overrides priority, poster, offsets, license dates, metadata and trial-use fields
 * before saveRecording persists it and links the rule. Bulk auto-approval builds a prototype with
 * only right- or rule-level values and hands it to a fixed sequence of DAO match, cleanup and
 * create calls. Conflict resolution rebuilds existing recordings in one transaction, and EPG
 * cleanup dispatches deletes before removing the schedules.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.MetadataConfigDao;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.epg.parser.EPGScheduleInterval;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.log.SNMPAgentLogger;
import com.sysavio.tstv.rcs.model.BaseAuditableModel;
import com.sysavio.tstv.rcs.model.MetadataConfig;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.RecRulesTrialUseFields;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.RecordingRecRulesMap;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.model.RecordingTrialUseFields;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.RightTrialUseFields;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.HibernateSessionFactory;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Transaction;

/**
 * Extends BaseHelper, which supplies the getDaoFactory() call that the rating lookups use.
 */
public class RecordingHelper extends BaseHelper {
	/**
	 * Used only by logStart and logFinish to time the auto-approve runs.
	 */
	private static final Log log = LogFactory.getLog(RecordingHelper.class);
	
	/**
	 * Creates a recording from the right alone and saves it without any rule mapping; the instance
	 * passed to the DAO is the one returned.
	 */
	public Recording createRecording(RecordableRightsMap recordable)
			throws RCSException {
		Recording recording = createRecordingInstance(recordable);
		return saveRecording(recording);
	}

	/**
	 * The rule must be non-null, because the rule variant of createRecordingInstance reads its
	 * priority directly; saving also writes a RecordingRecRulesMap that links the recording to the
	 * rule.
	 */
	public Recording createRecording(RecordableRightsMap recordable, 
			RecordingRules rule) throws RCSException {
		Recording recording = createRecordingInstance(recordable, rule);
		return saveRecording(recording, rule);
	}
	
	/**
	 * Rebuilds the recording from current right (and rule) values, then takes the id of the stored
	 * recording for the same schedule and pool so merge overwrites that row. A recording must
	 * already exist for that key, or reading its id throws.
	 */
	public Recording updateExistingRecording(RecordableRightsMap recordable, RecordingRules rule) throws RCSException {
		Recording recording = new Recording();
		if (rule != null) 
			recording = createRecordingInstance(recordable, rule);
		else
			recording = createRecordingInstance(recordable);
		
		Recording existingRecording = RCSDaoFactory.getDaoFactory().getRecordingDao().findRecording(recording.getSchedule().getScheduleId(), recording.getRtcPool().getPoolId());
		recording.setRecordingId(existingRecording.getRecordingId());
		// Replaces the current timestamp set by setBaseAuditableFields with the stored update
		// date.
		recording.setUpdateDate(existingRecording.getUpdateDate());
		Recording updatedRecording = RCSDaoFactory.getDaoFactory().getRecordingDao().merge(recording);
		// The instance returned by merge, not the freshly built one, is saved and returned.
		RCSDaoFactory.getDaoFactory().getRecordingDao().saveRecording(updatedRecording);
		return updatedRecording;
	}

	private Recording saveRecording(Recording recording, RecordingRules rule)
			throws RCSException {
		// The recording is saved before the map is built, so the map refers to a recording the DAO
		// has already stored.
		RCSDaoFactory.getDaoFactory().getRecordingDao().saveRecording(recording);
		if (rule != null) {
			RecordingRecRulesMap recordingRecRulesMap = new RecordingRecRulesMap(recording, rule);
			RCSDaoFactory.getDaoFactory().getRecordingRecRulesMapDao().save(recordingRecRulesMap);
		}
		return recording;
	}

	private Recording saveRecording(Recording recording) throws RCSException {
		return saveRecording(recording, null);
	}

	/**
	 * Looks up by schedule id and the RM's default RTC pool id, the same key
	 * updateExistingRecording uses, because createRecordingInstance always assigns that default
	 * pool.
	 */
	public Recording getRecording(RecordableRightsMap recordable) {
		Long scheduleId = recordable.getSchedule().getScheduleId();
		Long poolId =  recordable.getRm().getDefaultRtcPool().getPoolId();
		return RCSDaoFactory.getDaoFactory().getRecordingDao()
				.findRecording(scheduleId, poolId);
	}

	/**
	 * Builds a complete, unsaved recording. Schedule and the cloned metadata model are set first
	 * because the rating setters read result.getSchedule() and write into
	 * result.getMetadataModel(); if cloning fails, the model is null and a configured rating would
	 * then throw.
	 */
	public Recording createRecordingInstance(RecordableRightsMap recordable) {
		Recording result = new Recording();
		result.setSchedule(recordable.getSchedule());
		result.setRtcPool(recordable.getRm().getDefaultRtcPool());
		result.setStatus(RCSConstants.RecordingStatus.Scheduled.getIntValue());
		result.setMetadataModel(cloneMetadataModel(recordable.getRight()
				.getMetadataModel()));
		
		setPlaybackWindowRestriction(result, recordable.getRight());
		
		setTvRating(result);
		setMpaaRating(result);

		// License dates here use the right's own offsets; the rule variant recomputes them with
		// the rule's offsets.
		result.setLicenceStartDate(calculateLicenseStartDate(recordable, recordable
				.getRight().getOffsetStartTime()));
		result.setLicenseEndDate(calculateLicenseEndDate(recordable, recordable
				.getRight().getOffsetEndTime()));

		result.setOffsetStartTime(recordable.getRight().getOffsetStartTime());
		result.setOffsetEndTime(recordable.getRight().getOffsetEndTime());
		result.setPriority(recordable.getRight().getPriority());

		result.setProgramDescription(recordable.getSchedule().getProgram()
				.getDescription());
		result.setProgramTitle(recordable.getSchedule().getProgram().getTitle());

		result.setApprovalType("AUTO");
		result.setStatusCode(200);
		
		// Called only after schedule and offsets are set; the rule variant calls this pair again
		// after overriding the offsets.
		result.calculateOffsetAdjustedTime();
		result.addChannelOffsetToAdjustedTime();
		
		result.setRightId(recordable.getRight().getRightId());
		result.setWarning(0);
		// Appends a copy of each of the right's trial-use fields, each with its own audit fields.
		setTrialUseFields(result, recordable.getRight());
		setBaseAuditableFields(result);
		
		return result;
	}
	
	
	/**
	 * Prototype for bulk auto-approval: it carries no schedule, pool, license dates, ratings or
	 * audit fields, only the values shared by every recording the DAO creates for this right.
	 */
	private Recording createRecordingPrototype(Right right) {
		Recording result = new Recording();
		result.setStatus(RCSConstants.RecordingStatus.Scheduled.getIntValue());
		result.setApprovalType("AUTO");
		result.setStatusCode(200);
		
		result.setPriority(right.getPriority());
		result.setRightId(right.getRightId());
		result.setOffsetStartTime(right.getOffsetStartTime());
		result.setOffsetEndTime(right.getOffsetEndTime());
		result.setMetadataModel(cloneMetadataModel(right.getMetadataModel()));

		setPlaybackWindowRestriction(result, right);
		setTrialUseFields(result, right);
		
		return result;
	}
	
	/**
	 * Starts from the right's prototype, then applies the rule: priority, clamped offsets, a clone
	 * of the rule's metadata and poster fields. The trial-use fields copied from the right are
	 * cleared and replaced by the rule's.
	 */
	private Recording createRecordingPrototype(Right right, RecordingRules rule) {
		Recording result = createRecordingPrototype(right);
		result.setPriority(rule.getPriority());
		result.setOffsetStartTime(calculateOffset(right.getOffsetStartTime(),rule.getOffsetStartTime()));
		result.setOffsetEndTime(calculateOffset(right.getOffsetEndTime(),rule.getOffsetEndTime()));
		result.setMetadataModel(cloneMetadataModel(rule.getMetadataModel()));
		result.setPosterDescription(rule.getPosterDescription());
		result.setPosterImageName(rule.getPosterImageName());
		setTrialUseFields(result, rule);
		return result;
	}
	
	/**
	 * Applies rule values over a full right-based instance. Stored offsets pass through
	 * calculateOffset, while the license dates are computed from the rule's own offsets.
	 */
	public Recording createRecordingInstance(RecordableRightsMap recordable,
			RecordingRules rule) {
		Recording recording = createRecordingInstance(recordable);
		recording.setPriority(rule.getPriority());
		recording.setPosterDescription(rule.getPosterDescription());
		recording.setPosterImageName(rule.getPosterImageName());
		recording.setOffsetStartTime(calculateOffset(recordable.getRight().getOffsetStartTime(),rule.getOffsetStartTime()));
		recording.setOffsetEndTime(calculateOffset(recordable.getRight().getOffsetEndTime(),rule.getOffsetEndTime()));
		recording.setLicenceStartDate(calculateLicenseStartDate(recordable, rule.getOffsetStartTime()));
		recording.setLicenseEndDate(calculateLicenseEndDate(recordable, rule.getOffsetEndTime()));

		recording.calculateOffsetAdjustedTime();
		recording.addChannelOffsetToAdjustedTime();
		
		recording.setMetadataModel(rule.getMetadataModel());
		setTrialUseFields(recording, rule);
		
		return recording;
	}

	/**
	 * Accepts the rule offset only if it has the same sign as the right offset and is no larger in
	 * magnitude. For example, right -300 and rule -120 give -120; right -300 and rule -600 give
	 * null; right 300 and rule -60 give null; rule null gives null; right null gives the rule
	 * value. With a zero right offset, any non-zero rule offset gives null.
	 */
	private BigDecimal calculateOffset(BigDecimal rightOffset, BigDecimal ruleOffset) {
		if (ruleOffset == null) return null;
		if (rightOffset == null) return ruleOffset;
		if ((rightOffset.signum() < 0 && ruleOffset.signum() > 0) || (rightOffset.signum() > 0 && ruleOffset.signum() < 0))
			return null;
		if (ruleOffset.abs().compareTo(rightOffset.abs()) > 0) return null;
		return ruleOffset;
	}

	/**
	 * Copies the program's MPAA rating into the metadata model only when a MetadataConfig of type
	 * "MPAARating" exists for that exact value; otherwise the model keeps whatever rating it
	 * already had.
	 */
	private void setMpaaRating(Recording result) {
		MetadataConfigDao metadataConfigDao = getDaoFactory()
				.getMetadataConfigDao();
		String mpaaRating = result.getSchedule().getProgram().getMpaaRating();
		if (mpaaRating != null) {
			MetadataConfig mpaaRatingConfig = metadataConfigDao
					.getMetadataConfig(mpaaRating, "MPAARating");
			if (mpaaRatingConfig != null) {
				result.getMetadataModel().setMpaaRating(mpaaRating);
			}
		}
	}

	/**
	 * Same pattern as setMpaaRating, but the TV rating is read from the schedule, not the program,
	 * and checked against type "TVRating".
	 */
	private void setTvRating(Recording result) {
		MetadataConfigDao metadataConfigDao = getDaoFactory()
				.getMetadataConfigDao();
		String tvRating = result.getSchedule().getTvRating();
		if (tvRating != null) {
			MetadataConfig tvRatingConfig = metadataConfigDao
					.getMetadataConfig(tvRating, "TVRating");
			if (tvRatingConfig != null) {
				result.getMetadataModel().setTvRating(tvRating);
			}
		}
	}

	/**
	 * End equals schedule start plus the right's license window duration plus the offset, all in
	 * seconds. For example, start 20:00, duration 3600 and offset 120 give 21:02. intValue drops
	 * any fraction, and a null offset counts as 0.
	 */
	private Calendar calculateLicenseEndDate(
			RecordableRightsMap recordable, BigDecimal offsetEndTime) {
		int offset = offsetEndTime != null ? offsetEndTime.intValue() : 0;
		int duration = recordable.getSchedule()
				.getLicenseWindowDuration(recordable.getRight()) + offset;
		// Cloned so that adding seconds does not move the schedule's own start time.
		Calendar licenseEndCalendar = (Calendar) recordable.getSchedule()
				.getStartTime().clone();
		licenseEndCalendar.add(Calendar.SECOND, duration);
		return licenseEndCalendar;
	}

	/**
	 * Start equals schedule start plus the right's license window start plus the offset, in
	 * seconds. For example, window start 0 and offset -300 give five minutes before the schedule
	 * starts.
	 */
	private Calendar calculateLicenseStartDate(
			RecordableRightsMap recordable, BigDecimal offsetStartTime) {
		int offset = offsetStartTime != null ? offsetStartTime.intValue()
				: 0;
		int licenseStart = recordable.getSchedule().getLicenseWindowStart(recordable.getRight()) + offset;
		Calendar licenseStartCalendar = (Calendar) recordable.getSchedule()
				.getStartTime().clone();
		licenseStartCalendar.add(Calendar.SECOND, licenseStart);
		return licenseStartCalendar;
	}

	/**
	 * Returns null if cloning is refused; a null model passed in throws instead.
	 */
	private MetadataModel cloneMetadataModel(MetadataModel metadataModel) {
		try {
			return metadataModel.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Appends without clearing, so calling it twice duplicates entries unless the set rejects
	 * equal elements. The recording's set must be non-null.
	 */
	private void setTrialUseFields(Recording recording, Right right){
		Set<RecordingTrialUseFields> trialUseFieldSet = recording.getTrialUseFields();
		for (RightTrialUseFields rightTrialUseFields : right.getTrialUseFields()) {
			RecordingTrialUseFields recTrialUseField = new RecordingTrialUseFields(rightTrialUseFields, recording);
			setBaseAuditableFields(recTrialUseField);
			trialUseFieldSet.add(recTrialUseField);
		}
	}

	/**
	 * Clearing first means that only the rule's fields remain, replacing any copied from the right
	 * earlier.
	 */
	private void setTrialUseFields(Recording recording, RecordingRules rule) {
		recording.getTrialUseFields().clear();//remove all the trial fields in the prototype
		for (RecRulesTrialUseFields ruleField : rule.getTrialUseFields()) {
			RecordingTrialUseFields recTrialUseField = new RecordingTrialUseFields(ruleField, recording);
			setBaseAuditableFields(recTrialUseField);
			recording.getTrialUseFields().add(recTrialUseField);
		}
	}
	
	/**
	 * Copies start time, duration, type and restrictions from the right's restriction for its mode
	 * into the recording's. The mode string is compared case-sensitively against four values; any
	 * other value leaves the restrictions untouched, and a null mode throws. Each mode setter is
	 * called before the recording's restriction is fetched and filled.
	 */
	private void setPlaybackWindowRestriction(Recording result, Right right) {
		
		String recordingMode = right.getRecordingMode();
		if (recordingMode.equals("VOD")) {
			result.setVODRecordingMode();
			PlaybackWindowRestrictions rtVODPbRestriction = right.getVODPlaybackWindowRestriction();
			PlaybackWindowRestrictions recVODPbRestriction = result.getVODPlaybackWindowRestriction();
			
			recVODPbRestriction.setStartTime(rtVODPbRestriction.getStartTime());
			recVODPbRestriction.setDuration(rtVODPbRestriction.getDuration());
			recVODPbRestriction.setType(rtVODPbRestriction.getType());
			recVODPbRestriction.setRestrictions(rtVODPbRestriction.getRestrictions());
		}
		else if (recordingMode.equals("RTI")) {
			result.setRTIRecordingMode();
			PlaybackWindowRestrictions rtRTIPbRestriction = right.getRTIPlaybackWindowRestriction();
			PlaybackWindowRestrictions recRTIPbRestriction = result.getRTIPlaybackWindowRestriction();
			
			recRTIPbRestriction.setStartTime(rtRTIPbRestriction.getStartTime());
			recRTIPbRestriction.setDuration(rtRTIPbRestriction.getDuration());
			recRTIPbRestriction.setType(rtRTIPbRestriction.getType());

			recRTIPbRestriction.setRestrictions(rtRTIPbRestriction.getRestrictions());
		}
		else if (recordingMode.equals("QC")) {
			result.setQCRecordingMode();
			PlaybackWindowRestrictions rtPbRestriction = right.getQCPlaybackWindowRestriction();
			PlaybackWindowRestrictions recPbRestriction = result.getQCPlaybackWindowRestriction();
			
			recPbRestriction.setStartTime(rtPbRestriction.getStartTime());
			recPbRestriction.setDuration(rtPbRestriction.getDuration());
			recPbRestriction.setType(rtPbRestriction.getType());
			recPbRestriction.setRestrictions(rtPbRestriction.getRestrictions());
		}
		else if (recordingMode.equals("RTI & VOD")) {
			// The combined mode fills both the RTI and the VOD restrictions from the right's
			// matching ones.
			result.setRTIAndVODRecordingMode();

			// First create the RTI copy
			PlaybackWindowRestrictions rtRTIPbRestriction = right.getRTIPlaybackWindowRestriction();
			PlaybackWindowRestrictions recRTIPbRestriction = result.getRTIPlaybackWindowRestriction();
			
			recRTIPbRestriction.setStartTime(rtRTIPbRestriction.getStartTime());
			recRTIPbRestriction.setDuration(rtRTIPbRestriction.getDuration());
			recRTIPbRestriction.setType(rtRTIPbRestriction.getType());

			recRTIPbRestriction.setRestrictions(rtRTIPbRestriction.getRestrictions());

			// Now create the VOD copy
			PlaybackWindowRestrictions rtVODPbRestriction = right.getVODPlaybackWindowRestriction();
			PlaybackWindowRestrictions recVODPbRestriction = result.getVODPlaybackWindowRestriction();
			
			recVODPbRestriction.setStartTime(rtVODPbRestriction.getStartTime());
			recVODPbRestriction.setDuration(rtVODPbRestriction.getDuration());
			recVODPbRestriction.setType(rtVODPbRestriction.getType());

			recVODPbRestriction.setRestrictions(rtVODPbRestriction.getRestrictions());
		}
	}

	
	/**
	 * Stamps both creator and updater as the system user, with the current date from the date-time
	 * helper.
	 */
	private void setBaseAuditableFields(BaseAuditableModel model) {
		model.setCreatedBy(RCSConstants.SYSTEM_USER);
		model.setUpdatedBy(RCSConstants.SYSTEM_USER);
		model.setCreateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentDate());
		model.setUpdateDate(RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentDate());
	}

	/**
	 * Sends the delete request first, then marks the recording Deleted and empties its child
	 * collections. No DAO call is made here, so persisting the change is left to the caller.
	 */
	protected void deleteRecording(Recording recording, Right right) throws RCSException {
		RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchDeleteRecordingRequest(recording, right);
		recording.setStatus(RCSConstants.RecordingStatus.Deleted.getIntValue());
		if (recording.getTrialUseFields() != null) {
			recording.getTrialUseFields().clear();
		}
		if (recording.getPlaybackWindowRestrictionses() != null) {
			recording.getPlaybackWindowRestrictionses().clear();
		}
		if (recording.getRecordingRecRulesMaps() != null) {
			recording.getRecordingRecRulesMaps().clear();
		}
	}

	/**
	 * Runs the whole loop in one transaction. A RuntimeException rolls back and is rethrown;
	 * otherwise the finally block commits if the transaction is still active, which includes an
	 * RCSException escaping mid-loop and keeping the work done so far.
	 */
	public void updateConflictingRecording() throws RCSException {
		Transaction tx = HibernateSessionFactory.getSession().beginTransaction();
		
		try {
			List<Recording> conflictingRecordings = 
					RCSDaoFactory.getDaoFactory().getRecordingDao().getConflictingRecordings();
			for (Recording recording : conflictingRecordings) {
				// Recordings with no matching recordable are skipped and neither logged nor
				// dispatched.
				RecordableRightsMap recordable = RCSDaoFactory.getDaoFactory()
						.getRecordingDao().getRecordableForRecording(
								recording);
	
				if (recordable != null) {
					Recording updatedRecording = null;
					// Only the first mapped rule is reapplied, and iteration order decides which
					// one that is when several exist.
					if (recording.getRecordingRecRulesMaps() != null && recording.getRecordingRecRulesMaps().size() > 0) {
						updatedRecording = updateExistingRecording(recordable, (recording.getRecordingRecRulesMaps().iterator().next()).getRecordingRules());
					} else {
						updatedRecording = this.updateExistingRecording(recordable, null);
					}
					RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logRecordingUpdatedForConflictResolution(updatedRecording);
					// Each updated recording is logged and then dispatched again as a new request
					// against the recordable's right.
					RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchNewRecordingRequest(updatedRecording, recordable.getRight());
				}
			}
		} catch (RuntimeException e) {
			if (tx != null)
				tx.rollback();
			throw e;
		} finally {
			if (tx.isActive()) 
				tx.commit();
		}
	}
	
	
	/**
	 * For each recording whose schedule was removed from the incoming EPG for these stations and
	 * interval, dispatches a delete request and raises an SNMP trap. The schedules are removed
	 * only after the loop, so the recordings can still reach their schedule, station and program
	 * data while the messages are built.
	 */
	public void deleteRecordingsOfRemovedSchedules(EPGScheduleInterval interval,
			Set<String> stationIds) throws RCSException {
		List<Recording> obsoleteRecordings = RCSDaoFactory.getDaoFactory()
				.getRecordingDao().getRecordingsOfDeletedSchedules(interval,
						stationIds);
		for (Recording recording : obsoleteRecordings) {
			Right right = RCSDaoFactory.getDaoFactory().getRightDao().findById(recording.getRightId());
			RCSHelperFactory.getHelperFactory().getRecordingQueueHelper()
					.dispatchDeleteRecordingRequest(recording, right);
			// The trap message includes the RM name and id, the formatted schedule start, the
			// program title and the station call sign.
			SNMPAgentLogger.getInstance().logTrap(
					SNMPAgentLogger.RECORDINGDELETED, 24, 
					CommonUtils.getMessage("EPG_SCHEDULE_CHANGE_RECORDING_DELETED"), 
					CommonUtils.getMessage("Recording_DeleteSucceeded_For_RM", 
							recording.getRtcPool().getRm().getName(), recording.getRtcPool().getRm()
									.getRmId().toString(), RCSHelperFactory.getHelperFactory().getDateTimeHelper()
									.formatDate(recording.getSchedule().getStartTime().getTime()), 
									recording.getProgramTitle(), recording.getSchedule().getStation().getCallSign()));
		}
		RCSDaoFactory.getDaoFactory().getScheduleDao()
				.deleteRemovedSchedulesFromIncomingEpg(interval, stationIds);
	}
	
	/**
	 * Auto-approval window runs from now to the configured window end. Leftover auto-approve data
	 * is cleaned before matching, so that matching and the bulk creation that follows act only on
	 * this right's recordables.
	 */
	public void autoApproveRecordings(Right right) {
		long start = logStart("Auto approve recordings for " + right);
		Calendar autoApproveWindowStart = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar();
		Calendar autoApproveWindowEnd = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getAutoApproveWindowEnd();
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().cleanTempAutoApprovedRecordables();
		RCSDaoFactory.getDaoFactory().getRecordingDao().cleanTempAutoApprovedRecordings();
		// Matching has to finish before the prototype is applied, because the bulk creation works
		// on what this call selects.
		RCSDaoFactory.getDaoFactory().getRightDao().matchAutoApproveRecordables(right, autoApproveWindowStart, autoApproveWindowEnd);
		Recording recordingPrototype = createRecordingPrototype(right);
		autoApproveRecordings(recordingPrototype);
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logCreationOfNewRecordingsByRight(right);
		logFinish("Auto approve recordings for " + right, start);
	}
			
	/**
	 * Matches recordables to the rule once, then builds one prototype per right of the matched
	 * recordables. Auto-approved recordings are cleaned at the start of each pass, and the rule
	 * map is created right after each batch, so each pass links only its own recordings.
	 */
	public void autoApproveRecordings(RecordingRules rule) {
		long start = logStart("Auto approve recordings for " + rule);
		Calendar autoApproveWindowStart = RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar();
		Calendar autoApproveWindowEnd = RCSHelperFactory.getHelperFactory().getConfigSettingHelper().getAutoApproveWindowEnd();
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().cleanTempAutoApprovedRecordables();
		RCSDaoFactory.getDaoFactory().getRecordingRulesDao().matchAutoApproveRecordables(rule, autoApproveWindowStart, autoApproveWindowEnd);
		List<Right> rights = RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().getRightsOfAutoApprovedRecordables();
		for (Right right: rights) {
			RCSDaoFactory.getDaoFactory().getRecordingDao().cleanTempAutoApprovedRecordings();
			Recording recordingPrototype = createRecordingPrototype(right, rule);
			autoApproveRecordings(recordingPrototype);
			RCSDaoFactory.getDaoFactory().getRecordingRecRulesMapDao().createRecordingRulesMapForAutoApprovedRecordings(rule);
			// Logged once per right processed, not once per rule.
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logCreationOfNewRecordingsByRule(rule);
		}
		logFinish("Auto approve recordings for " + rule, start);
	}

	/**
	 * Runs a fixed DAO sequence: remove obsolete data of deleted and duplicate recordings, create
	 * recordings from the prototype, and then add playback restrictions and one trial-use field
	 * set per prototype entry. The order matters because each step acts on what the previous steps
	 * left behind.
	 */
	private void autoApproveRecordings(Recording recordingPrototype) {
		RCSDaoFactory.getDaoFactory().getRecordingDao().getObsoleteDeletedRecordings(recordingPrototype);
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteObsoleteRecordingLogOfDeletedRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingRecRulesMapDao().deleteObsoleteRecordingRulesMapForAutoApprovedRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteObsoletePlaybackWindowRestrictionsOfDeletedRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteObsoleteTrailUseFieldsOfDeletedRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteObsoleteDuplicateRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingDao().cleanTempAutoApprovedRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingDao().createAutoApprovedRecordings(recordingPrototype);
		// The obsolete rule maps and playback restrictions are removed again after creation,
		// before new restrictions are written.
		RCSDaoFactory.getDaoFactory().getRecordingRecRulesMapDao().deleteObsoleteRecordingRulesMapForAutoApprovedRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteObsoletePlaybackWindowRestrictionsOfDeletedRecordings();
		RCSDaoFactory.getDaoFactory().getRecordingDao().createPlaybackWindowRestrictionsForAutoApprovedRecordings(recordingPrototype);
		if (recordingPrototype.getTrialUseFields() != null) {
			for (RecordingTrialUseFields trialUseField: recordingPrototype.getTrialUseFields()) {
				RCSDaoFactory.getDaoFactory().getRecordingDao().createTrialUseFieldsForAutoApprovedRecordings(trialUseField);
			}
		}
		// New recordings are dispatched only after all their child data has been created.
		RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchRecordingRequestForNewRecordings();
	}
	
	/**
	 * Logs the start and returns the wall-clock millis for logFinish.
	 */
	protected long logStart(String msg) {
		RecordingHelper.log.info(msg + " started.");
		return System.currentTimeMillis();
	}
	
	/**
	 * Logs the elapsed wall-clock time in milliseconds since the matching logStart.
	 */
	protected void logFinish(String msg, long startTime) {
		long duration = System.currentTimeMillis() - startTime;
		RecordingHelper.log.info(msg + " finished." +
				" Duration=" + duration + "ms");
	}
}
