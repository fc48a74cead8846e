package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RecordingDao;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.util.Calendar;

public class ManageRecordingHelper extends BaseHelper {


	/** 
	 * Perform stop or delete operation on a recording.
	 * @param recordingId recording id.
	 * @param operation operation to be performed.
	 * @throws RCSException
	 */
	public void stopOrDeleteRecording(long recordingId, Byte operation)
			throws RCSException, LockNotObtainedException {
		
		// Only delete and stop are accepted; any other operation raises unsupportedOperation.
		if (RCSConstants.RecordingRequestType.DELETE_REQUEST == operation) {

			this.deleteRecording(recordingId);

		} else if (RCSConstants.RecordingRequestType.STOP_REQUEST == operation) {

			this.stopRecording(recordingId);

		} else {
			throw new RCSException(CommonUtils
					.getMessage("errors.manageRecording.unsupportedOperation"));
		}
		
	}

	/**
	 * Stops the recording and sends necessary requests downstream.
	 * @param recordingId recording id
	 * @throws RCSException RCS generic exception.
	 * @throws LockNotObtainedException unable to obtain lock.
	 */
	public void stopRecording(long recordingId) throws RCSException,
			LockNotObtainedException {

		boolean isLocked = false;

		try {
			// If acquiring the lock throws, isLocked stays false and the finally block releases
			// nothing.
			isLocked = acquireResourceLock(
					RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK, 0);

			Recording rec = this.getRecording(recordingId);

			Rm rm = rec.getRtcPool().getRm();

			// The checks run in order: stop support, then a blackout of 0 meaning stop is not
			// allowed now, then the end time against the blackout.
			if( ! rm.getStopSupported() ) {

				throw new RCSException(
						CommonUtils.getMessage("errors.manageRecording.stopCommand.NotSupported",
								rec.getProgramTitle(), rm.getName()));

			}
			int stopBlackout = rm.getStopBlackout(); 
			
			if ( stopBlackout == 0 ) {
				throw new RCSException(
						CommonUtils.getMessage("errors.manageRecording.stopCommand.NotSupportedNow",
								rec.getProgramTitle(), rm.getName()));					
			}
			
			Calendar calWithBlackOut = Calendar.getInstance();
			
			// The blackout is in seconds. With stopBlackout 300, a recording whose adjusted end is
			// less than 5 minutes away is refused.
			calWithBlackOut.add(Calendar.SECOND, 1*stopBlackout);
			
			if ( rec.getAdjustedEndTime().before(calWithBlackOut) ) {
				
				throw new RCSException(
						CommonUtils.getMessage("errors.manageRecording.stopCommand.stopBlackout", rec.getProgramTitle()));

			}
			
			ApproveProgramHelper approveProgramHelper = RCSHelperFactory.getHelperFactory().getApproveProgramHelper();

			// The stop is dispatched before the activity log is written. A failure while logging
			// still leaves the stop dispatched.
			approveProgramHelper.updateRecrodingAndDispatchToQueue(rec, RCSConstants.RecordingRequestType.STOP_REQUEST);
			//Sending alarm activity log of stop command

			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("Recording_StopSucceeded",rec.getSchedule().getProgram().getTitle(),
					CommonUtils.formatCalendarDateTimeWithTimeZone(rec.getSchedule().getStartTime(), rec.getSchedule().getStartTime().getTimeZone())
					,rec.getSchedule().getStation().getCallSign())
					,RCSConstants.EventNameKey.RECORDINGS);


		} finally {

			// The lock is released only if this call acquired it.
			if (isLocked) {

				releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK);

			}



		}
		
	}

	
	/**
	 * Deletes the recording and sends necessary requests downstream.
	 * @param recordingId recording id.
	 * @throws RCSException generic RCS exception.
	 * @throws LockNotObtainedException unable to obtain lock.
	 */
	public void deleteRecording(long recordingId) throws RCSException,
			LockNotObtainedException {

		boolean isLocked = false;

		try {
			isLocked = acquireResourceLock(
					RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK, 0);

			Recording rec = getRecording(recordingId);

			ApproveProgramHelper approveProgramHelper = RCSHelperFactory.getHelperFactory()
					.getApproveProgramHelper();

			// Unlike stop, delete performs no RM support check and no blackout check before
			// dispatching.
			approveProgramHelper.updateRecrodingAndDispatchToQueue(rec, RCSConstants.RecordingRequestType.DELETE_REQUEST);
			//Sending the alarm activity log details when recordings are deleted.
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().addActivityLog(CommonUtils.getMessage("Recording_DeleteSucceeded",rec.getSchedule().getProgram().getTitle(),
					CommonUtils.formatCalendarDateTimeWithTimeZone(rec.getSchedule().getStartTime(), rec.getSchedule().getStartTime().getTimeZone())
					,rec.getSchedule().getStation().getCallSign()),RCSConstants.EventNameKey.RECORDINGS);


		} finally {

			if (isLocked) {

				releaseResourceLock(RCSConstants.ResourceLockEnum.RECORDINGS_RESOURCE_LOCK);

			}

		}

	}

	/**
	 * Returns the recording with the given id; throws if it doesn't exist.
	 * @param recordingId
	 * @return
	 * @throws RCSException
	 */
	public Recording getRecording(long recordingId) throws RCSException {

		RecordingDao rdao = RCSDaoFactory.getDaoFactory().getRecordingDao();
		Recording rec = rdao.findById(recordingId);
		// A missing recording becomes an RCSException that carries the id, so callers never
		// receive null.
		if (rec == null) {
			throw new RCSException(CommonUtils.getMessage("errors.manageRecording.recording.null",
							String.valueOf(recordingId)));
		}
		return rec;
	}

	/**
	 * Returns true if a recording with given station id and rm id exists.
	 * @param stationId
	 * @param rmId
	 */
	public boolean isRecordingExists(String stationId, long rmId)throws RCSException {
		return RCSDaoFactory.getDaoFactory().getRecordingDao().isRecordingExists(stationId, rmId);
	}   
}
