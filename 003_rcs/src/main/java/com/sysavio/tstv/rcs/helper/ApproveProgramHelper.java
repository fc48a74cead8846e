package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RecordingDao;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.RecordingRecRulesMap;
import com.sysavio.tstv.rcs.model.RecordingRules;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helper for approving a program: validates a manual recording built from a right, saves it and
 * sends its request to the recording queue, and updates a recording for a stop or delete request.
 */
public class ApproveProgramHelper extends BaseHelper {

	public ApproveProgramHelper() {
		super();
	}

	/**
	 * Takes the trial use fields off the recording.
	 */
	public void removeTrialUseFields(Recording recording) {
		if (recording.getTrialUseFields() != null) {
			recording.getTrialUseFields().clear();
		}
	}

	/**
	 * Checks the playback windows of the recording: each needs a start and a duration, and a
	 * window may not be shorter than the (offset-adjusted) recording.
	 *
	 * @return the message keys of the problems found; empty when the recording is valid
	 */
	public List<String> validateRecording(Recording recording) {
		List<String> errorMessageKeys = new ArrayList<String>();
		long recordingDuration = recording.getAdjustedDuration();
		for (PlaybackWindowRestrictions restriction : recording.getPlaybackWindowRestrictionses()) {
			String prefix = getMessageKeyPrefix(restriction.getType());
			if (prefix == null) {
				continue;
			}
			if (restriction.getStartTime() == null) {
				errorMessageKeys.add("errors.approveProgram." + prefix + "WindowStartRequired");
			}
			if (restriction.getDuration() == null) {
				errorMessageKeys.add("errors.approveProgram." + prefix + "WindowDurationRequired");
			} else if (restriction.getDuration().longValue() < recordingDuration) {
				errorMessageKeys.add("errors.approveProgram." + prefix + "DurationLessThanRecDuration");
			}
		}
		return errorMessageKeys;
	}

	/**
	 * "rti", "vod" or "qc" for the playback window types RTI, VOD and QC; null for any other type.
	 */
	private String getMessageKeyPrefix(String restrictionType) {
		if ("RTI".equals(restrictionType)) {
			return "rti";
		} else if ("VOD".equals(restrictionType)) {
			return "vod";
		} else if ("QC".equals(restrictionType)) {
			return "qc";
		}
		return null;
	}

	/**
	 * Sets the given offsets on the recording (a null offset keeps the recording's own), works out
	 * its offset-adjusted start and end time again, channel offset included, and checks them.
	 *
	 * @param recording
	 * @param offsetStartTime
	 *            seconds added to the schedule start, or null
	 * @param offsetEndTime
	 *            seconds added to the schedule end, or null
	 * @param checkPreProvisioningInterval
	 *            whether the adjusted start must also lie beyond the pre-provisioning interval of
	 *            the RM from now
	 * @throws RCSException
	 *             when the adjusted start is not before the adjusted end, or lies within the
	 *             pre-provisioning interval
	 */
	public void validateOffsetAdjustedTime(Recording recording, BigDecimal offsetStartTime, BigDecimal offsetEndTime,
			boolean checkPreProvisioningInterval) throws RCSException {
		if (offsetStartTime != null) {
			recording.setOffsetStartTime(offsetStartTime);
		}
		if (offsetEndTime != null) {
			recording.setOffsetEndTime(offsetEndTime);
		}
		// calculateOffsetAdjustedTime drops the channel offset, so it is added again after it.
		recording.calculateOffsetAdjustedTime();
		recording.addChannelOffsetToAdjustedTime();

		if (!recording.getAdjustedStartTime().before(recording.getAdjustedEndTime())) {
			throw new RCSException("The adjusted start time of the recording is not before its adjusted end time.",
					"errors.approveProgram.startTimeBeforeEndTime");
		}
		if (checkPreProvisioningInterval) {
			Calendar earliestStart = Calendar.getInstance();
			earliestStart.add(Calendar.SECOND, recording.getRtcPool().getRm().getPreProvisioningInterval());
			if (recording.getAdjustedStartTime().before(earliestStart)) {
				Long scheduleId = recording.getSchedule().getScheduleId();
				throw new RCSException("Cannot create recording. Adjusted start time is in past / with-in pre-provision interval for schedule [id:"
						+ scheduleId + "].", "errors.approveRecording.pastSchedule",
						new Object[] { scheduleId, recording.getProgramTitle() });
			}
		}
	}

	/**
	 * Saves the recording, with its asset ids, and sends its recording request to the recording
	 * queue of its RM and the mirror RMs.
	 *
	 * @param recording
	 * @param isUpdate
	 *            true when the recording replaces a stored one with its id, which is then merged
	 * @param right
	 *            the right whose contract goes with the request; null for the oldest right of the
	 *            schedule and pool
	 * @param rule
	 *            the recording rule the recording is made for, mapped to it; null for none
	 * @throws RCSException
	 */
	public void saveRecording(Recording recording, boolean isUpdate, Right right, RecordingRules rule) throws RCSException {
		RecordingDao recordingDAO = (RecordingDao) getDao(RecordingDao.class);
		if (isUpdate) {
			recording = recordingDAO.merge(recording);
		}
		recordingDAO.saveRecording(recording);
		if (rule != null) {
			getDaoFactory().getRecordingRecRulesMapDao().save(new RecordingRecRulesMap(recording, rule));
		}
		getSession().flush();

		if (right != null) {
			getHelperFactory().getRecordingQueueHelper().dispatchRecordingQueueMessage(recording,
					right.getContract().getContractId(), RCSConstants.RecordingRequestType.UPDATE_REQUEST);
		} else {
			getHelperFactory().getRecordingQueueHelper().dispatchRecordingQueueMessage(recording,
					RCSConstants.RecordingRequestType.UPDATE_REQUEST);
		}
		getSession().flush();
	}

	/**
	 * Sends the stop or delete request of the recording to the recording queue and updates the
	 * recording. A deleted recording is kept, marked Deleted and without its child rows, as
	 * RecordingHelper deletes one.
	 *
	 * @param recording
	 * @param requestType
	 *            RCSConstants.RecordingRequestType.STOP_REQUEST or DELETE_REQUEST
	 * @throws RCSException
	 */
	public void updateRecrodingAndDispatchToQueue(Recording recording, Byte requestType) throws RCSException {
		if (RCSConstants.RecordingRequestType.DELETE_REQUEST.equals(requestType)) {
			// The contract of the request is the one of the oldest right, as for any other
			// request sent for a recording.
			Right right = getHelperFactory().getRightsHelper().getOldestRight(recording.getSchedule(),
					recording.getRtcPool().getPoolId());
			getHelperFactory().getRecordingHelper().deleteRecording(recording, right);
		} else {
			getHelperFactory().getRecordingQueueHelper().dispatchRecordingQueueMessage(recording, requestType);
		}
		RecordingDao recordingDAO = (RecordingDao) getDao(RecordingDao.class);
		recordingDAO.saveOrUpdate(recording);
		getSession().flush();
	}
}
