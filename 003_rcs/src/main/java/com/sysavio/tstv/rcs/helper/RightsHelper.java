package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.dao.RightDao;
import com.sysavio.tstv.rcs.dto.ContractSummary;
import com.sysavio.tstv.rcs.dto.SeriesSearchCriteria;
import com.sysavio.tstv.rcs.dto.TrialUseFieldSummary;
import com.sysavio.tstv.rcs.epg.sync.utils.DateTimeUtils;
import com.sysavio.tstv.rcs.exceptions.LockNotObtainedException;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.form.RightsForm;
import com.sysavio.tstv.rcs.log.SNMPAgentLogger;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.Program;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.Right;
import com.sysavio.tstv.rcs.model.RightExcludedRmMap;
import com.sysavio.tstv.rcs.model.RightProgramMap;
import com.sysavio.tstv.rcs.model.RightProgramMapId;
import com.sysavio.tstv.rcs.model.RightRmMap;
import com.sysavio.tstv.rcs.model.RightRmMapId;
import com.sysavio.tstv.rcs.model.RightSeriesMap;
import com.sysavio.tstv.rcs.model.RightSeriesMapId;
import com.sysavio.tstv.rcs.model.RightStationMap;
import com.sysavio.tstv.rcs.model.RightStationMapId;
import com.sysavio.tstv.rcs.model.RightTrialUseFields;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.Schedule;
import com.sysavio.tstv.rcs.model.Series;
import com.sysavio.tstv.rcs.model.Station;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcs.util.TrialUseSesionCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper for right persistence, mapping reconciliation, playback window restrictions and rights
 * processing. Work that touches recordables and recordings runs under the recordables/recordings
 * resource lock, and each method that takes the lock releases it in finally only if it acquired
 * it.
 */
public class RightsHelper extends BaseHelper implements IRightsHelper{

	private static final Log LOG = LogFactory.getLog(RightsHelper.class);

	@Override
	public void createRight(Right right) throws RCSException{

		// Flushing right after saveOrUpdate raises database errors from this write inside the
		// call, not at a later flush or commit.
		RCSDaoFactory.getDaoFactory().getRightDao().saveOrUpdate(right);
		RCSDaoFactory.getDaoFactory().getRightDao().flush();

	}

	@Override
	public Right getRight(Long rightId) throws RCSException{
		// session.load may return an uninitialised proxy. An unknown id does not yield null; it
		// fails when the proxy is first used.
		return (Right)RCSDaoFactory.getDaoFactory().getRightDao().getSession().load(Right.class, rightId);
	}

	@Override
	public boolean isRightExists(long rightId, String name) throws RCSException{
		return (RCSDaoFactory.getDaoFactory().getRightDao().isRightExists(rightId, name));
	}

	@Override
	public boolean isRightExists(String stationId, long rmId) throws RCSException{
		return (RCSDaoFactory.getDaoFactory().getRightDao().isRightExists(stationId, rmId));
	}

	public Right getOldestRight(Schedule schedule, Long poolId) {
		return getDaoFactory().getRightDao().getOldestRight(schedule.getScheduleId(), poolId);
	}

	public Right getOldestRight(Long scheduleId, Long poolId) {
		return getDaoFactory().getRightDao().getOldestRight(scheduleId, poolId);
	}


	@Override
	public Right createRightWithInitialData() throws RCSException {
		// Builds an unsaved right with config defaults: recording mode, one VOD, one RTI and one
		// QC restriction, and a metadata model. Restrictions are added here without setRight; the
		// set*Restriction methods set that back-reference before saving.
		Right right = new Right();

		//Set recording mode to the default value given in the configSetting table
		String recordingMode = ConfigSettingCache.getConfigSettingCache().getValue("recordingMode");
		right.setRecordingMode(recordingMode);

		//Populate VOD PlayBackWindowRestriction from configSettings
		PlaybackWindowRestrictions vodRestriction = new PlaybackWindowRestrictions();
		vodRestriction.setType("VOD");
		vodRestriction.populateVODRestrictionFromRCSConfigSettings();
		vodRestriction.setRestrictions(ConfigSettingCache.getConfigSettingCache().getValue("vodRestriction"));
		right.getPlaybackWindowRestrictionses().add(vodRestriction);

		//Populate RTI PlayBackWindowRestriction from configSettings
		PlaybackWindowRestrictions rtiRestriction = new PlaybackWindowRestrictions();
		rtiRestriction.setType("RTI");
		rtiRestriction.populateRTIRestrictionFromRCSConfigSettings();
		rtiRestriction.setRestrictions(ConfigSettingCache.getConfigSettingCache().getValue("rtiRestriction"));
		right.getPlaybackWindowRestrictionses().add(rtiRestriction);

		//Populate QC PlayBackWindowRestriction from configSettings
		PlaybackWindowRestrictions qcRestriction = new PlaybackWindowRestrictions();
		qcRestriction.setType("QC");
		qcRestriction.populateQCRestrictionFromRCSConfigSettings();
		qcRestriction.setRestrictions(ConfigSettingCache.getConfigSettingCache().getValue("qcRestriction"));
		right.getPlaybackWindowRestrictionses().add(qcRestriction);

		MetadataModel metadataModel = new MetadataModel();
		metadataModel.populateMetadataModelFromRCSConfigSettings();

		right.setMetadataModel(metadataModel);

        return right;
	}

	@Override
	public void updateRight(Right right) throws RCSException{
		RCSDaoFactory.getDaoFactory().getRightDao().saveOrUpdate(right);
		RCSDaoFactory.getDaoFactory().getRightDao().flush();
	}

	@Override
	public List<ContractSummary> getActiveContractSummaryListByCopyrightHolder(long copyrightHolderId) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().getActiveContractSummaryListByCopyrightHolder(copyrightHolderId);
	}

	@Override
	public List<ContractSummary> getNonDeletedContractSummaryListByCopyrightHolder(long copyrightHolderId) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().getNonDeletedContractSummaryListByCopyrightHolder(copyrightHolderId);
	}

	@Override
	public List<Right> searchRights(long copyrightHolderId, long contractId, PaginationInfo paginationInfo, List<Long> rmIds) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().searchRights(copyrightHolderId, contractId, paginationInfo, rmIds);
	}

	@Override
	public long searchRightsCount(long copyrightHolderId, long contractId, PaginationInfo paginationInfo, List<Long> rmIds) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().searchRightsCount(copyrightHolderId, contractId, paginationInfo, rmIds);
	}

	@Override
	public List<Right> getAllRights(PaginationInfo paginationInfo) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().getAllRights(paginationInfo);
	}

	@Override
	public long getAllRightsCount(PaginationInfo paginationInfo) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().getAllRightsCount(paginationInfo);
	}

	@Override
	public List<Right> getRightsByContract(long contractId, PaginationInfo paginationInfo) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().getRightsByContract(contractId, paginationInfo);
	}

	@Override
	public long getRightsByContractCount(long contractId, PaginationInfo paginationInfo) throws RCSException{
		return RCSDaoFactory.getDaoFactory().getRightDao().getRightsByContractCount(contractId, paginationInfo);
	}

	@Override
	public List<Right> getRightsByCopyrightHolder(long copyrightHolderId, PaginationInfo paginationInfo) throws RCSException{
		//FIXME
		return null;
	}

	@Override
	public long getRightsByCopyrightHolderCount(long copyrightHolderId, PaginationInfo paginationInfo) throws RCSException{
		//FIXME
		return 0;
	}

	public List<Right> getAllActiveNonAutoApproveRights(List<Long> rmIds) {
		return getDaoFactory().getRightDao().getAllActiveNonAutoApproveRights(rmIds);
	}

	public int getAutoApproveRightCount() {
		return getDaoFactory().getRightDao().getAutoApproveRightCount();
	}

	public int getRightCount() {
		return  getDaoFactory().getRightDao().getRightCount();
	}

	/**
	 * @param right Right instance
	 * @param channelIds ids of channels
	 * @param programIds ids of programs
	 * @param seriesIds  ids of series
	 * @param rmIds      rm ids
	 * @param excludedRmIds excluded rm ids
	 * @param isUpdatingRight to indicate we are still updating right or creating new right when edit or new action is performed.
	 * @return false if the mappings could not be updated, true otherwise
	 * @throws RCSException
	 * @throws LockNotObtainedException
	 */
	@Override
	public boolean updateRightMappingsData(Right right, String[] channelIds, String[] programIds, String[] seriesIds, Long[] rmIds,
			Long[] excludedRmIds, boolean isUpdatingRight) throws RCSException, LockNotObtainedException {
		// These three calls change only in-memory collections. The flush writes them before
		// updateRightRmMap runs its DAO queries against the same right.
		updateRightStationMap(right, channelIds);
		updateRightProgramMap(right, programIds);
		updateRightSeriesMap(right, seriesIds);
		getSession().flush();
		// RM removal is refused when recordings exist for removed RMs. Only an edit rolls back on
		// that refusal; for a new right a false result is ignored and processing continues.
		boolean isUpdated = updateRightRmMap(right, rmIds);
		if (isUpdatingRight && !isUpdated) {
			// Rollback discards the station, program and series changes flushed above, so the edit
			// does not half apply.
			getSession().getTransaction().rollback();
			return false;
		}
		updateRightExcludedRmMap(right, excludedRmIds);
		getSession().flush();
		boolean isLocked = false;
		try {
			// The lock is taken only after the mapping writes. Everything from here that touches
			// recordables and recordings runs under it, and finally releases it only if it was
			// acquired.
			isLocked = acquireRecordablesRecordingsResourceLock(0);
			if (isUpdatingRight) {
				// State 1 takes the active path, where the edit is checked against existing
				// recordings. Any other state goes through handleInactiveRight, which deletes this
				// right's recordings and recordables.
				if (right.getState() == RCSConstants.State.STATE_ACTIVE) {
					boolean isRightUpdateAllowed = isRightAllowedToBeEdited(right);
					if (!isRightUpdateAllowed) {
						getSession().getTransaction().rollback();
						return false;
					}
				} else {
					/* right set to inactive */
					handleInactiveRight(right);
				}
			}
			getDaoFactory().getRightDao().saveOrUpdate(right);
			getSession().flush();
			if (right.getAutoApprove().equals(true)) {
			    // true tells processRights that this method already holds the lock, so it neither
			    // acquires nor releases it.
			    processRights(true, 0);
			} else {
				//Recordables will not be created for non auto approve rights but they have to be processed for scheduling
				RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper().processRightsAndRules(true, 0);
			}
		} catch (LockNotObtainedException lne) {
			// Rethrown unchanged; the finally block still releases the lock when it is held.
			throw lne;
		} finally {
			if (isLocked) {
				releaseRecordablesRecordingsResourceLock();
			}
		}
		return true;
	}



	/**
	 * Logic for Updating the playback window restrictions
	 *
	 * @param right            Associated Right
	 * @param map				Restriction Map
	 * @param vodRestriction	VOD restrictions
	 * @param rtiRestriction    RTI restrictions
	 * @param qcRestriction     QC restrictions
	 * @throws RCSException
	 */
	@Override
	public void updatePlayBackWindowRestrictions(Right right, HashMap<String, Object> map, String[] vodRestriction, String[] rtiRestriction, String[] qcRestriction)
			throws RCSException {

		// Only four modes are handled; any other value leaves both the restrictions and the right
		// untouched. A missing mode throws NullPointerException here.
		String recordingMode = (String)map.get("recordingMode");

		if(recordingMode.equals("VOD")){
			setVODRestriction(right, map, vodRestriction);
		}else if(recordingMode.equals("RTI")){
			setRTIRestriction(right, map, rtiRestriction);
		}else if(recordingMode.equals("QC")){
			setQCRestriction(right, map, qcRestriction);
		}else if(recordingMode.equals("RTI & VOD")){
			setRTIAndVodRestriction(right, map, vodRestriction, rtiRestriction);
		}

	}

	/**
	 * @param right     Right instance
	 * @param map		Map containing the date and time values from the right detail page
	 * @param vodRestriction		Array of selected VOD days
	 */
	private void setVODRestriction(Right right, HashMap<String, Object> map,
			String[] vodRestriction) throws RCSException {
		PlaybackWindowRestrictions restriction = null;

        // Drops RTI and QC entries. Any other entry is kept and reused as the VOD restriction, and
        // if there are several, the last one seen is used.
        Set<PlaybackWindowRestrictions> restrictions = right.getPlaybackWindowRestrictionses();
        Iterator restrictionsIterator = restrictions.iterator();
        while(restrictionsIterator.hasNext()){
            PlaybackWindowRestrictions playbackWindowRestrictions = (PlaybackWindowRestrictions) restrictionsIterator.next();
            if(playbackWindowRestrictions.getType().equals("RTI")){
                restrictionsIterator.remove();
            }else if(playbackWindowRestrictions.getType().equals("QC")){
                restrictionsIterator.remove();
            }else{
               restriction = playbackWindowRestrictions;
            }
        }

		//Populate VOD Restriction Model from RightForm
		if(restriction == null){
			restriction = new PlaybackWindowRestrictions();
		}
		restriction.setType("VOD");
		restriction.populateVODRestriction(map);
		// The right's license window follows this single restriction's start and duration.
		right.setLicenseRelativeStart(restriction.getStartTime().longValue());
		right.setLicenseRelativeDuration(restriction.getDuration().longValue());
		//Add the VOD Restriction to Right Set of PlayBackWindowRestriction

		restriction.setRight(right);
		// Selected days are stored as one comma-separated string.
		restriction.setRestrictions(CommonUtils.getCommaSeparatedStringValues(vodRestriction));
		right.getPlaybackWindowRestrictionses().add(restriction);

		// updateRight saves and flushes, so the restriction is written before this method returns.
		updateRight(right);

	}

	/**
	 * @param right     Right instance
	 * @param map		Map containing the date and time values from the right detail page
	 * @param qcRestriction		Array of selected QC days
	 */
	private void setQCRestriction(Right right, HashMap<String, Object> map,
			String[] qcRestriction) throws RCSException {
		PlaybackWindowRestrictions restriction = null;

        // Drops RTI and VOD entries, and reuses any remaining entry as the QC restriction.
        Set<PlaybackWindowRestrictions> restrictions = right.getPlaybackWindowRestrictionses();
        Iterator restrictionsIterator = restrictions.iterator();
        while(restrictionsIterator.hasNext()){
            PlaybackWindowRestrictions playbackWindowRestrictions = (PlaybackWindowRestrictions) restrictionsIterator.next();
            if(playbackWindowRestrictions.getType().equals("RTI")){
                restrictionsIterator.remove();
            }else if(playbackWindowRestrictions.getType().equals("VOD")){
                restrictionsIterator.remove();
            }else{
               restriction = playbackWindowRestrictions;
            }
        }

		//Populate QC Restriction Model from RightForm
		if(restriction == null){
			restriction = new PlaybackWindowRestrictions();
		}
		restriction.setType("QC");
		restriction.populateQCRestriction(map);
		right.setLicenseRelativeStart(restriction.getStartTime().longValue());
		right.setLicenseRelativeDuration(restriction.getDuration().longValue());
		//Add the QC Restriction to Right Set of PlayBackWindowRestriction
		restriction.setRight(right);
		restriction.setRestrictions(CommonUtils.getCommaSeparatedStringValues(qcRestriction));
		right.getPlaybackWindowRestrictionses().add(restriction);

		updateRight(right);

	}

	/**
	 * @param right		Right
	 * @param map		Date and Time values from the right detail page
	 * @param rtiRestriction		Day values selected in the right detail page
	 */
	private void setRTIRestriction(Right right, HashMap<String, Object> map, String[] rtiRestriction) throws RCSException {
		PlaybackWindowRestrictions restriction = null;

        // Drops VOD and QC entries, and reuses any remaining entry as the RTI restriction.
        Set<PlaybackWindowRestrictions> restrictions = right.getPlaybackWindowRestrictionses();
        Iterator restrictionsIterator = restrictions.iterator();
        while(restrictionsIterator.hasNext()){
            PlaybackWindowRestrictions playbackWindowRestrictions = (PlaybackWindowRestrictions) restrictionsIterator.next();
            if(playbackWindowRestrictions.getType().equals("VOD")){
                restrictionsIterator.remove();
            }else if(playbackWindowRestrictions.getType().equals("QC")){
                restrictionsIterator.remove();
            }else{
               restriction = playbackWindowRestrictions;
            }
        }

		//Populate RTI Restriction Model from RightForm
		if(restriction == null){
			restriction = new PlaybackWindowRestrictions();
		}
		restriction.setType("RTI");
		restriction.populateRTIRestriction(map);
		right.setLicenseRelativeStart(restriction.getStartTime().longValue());
		right.setLicenseRelativeDuration(restriction.getDuration().longValue());
		restriction.setRestrictions(CommonUtils.getCommaSeparatedStringValues(rtiRestriction));
		restriction.setRight(right);
		right.getPlaybackWindowRestrictionses().add(restriction);

		updateRight(right);

	}

	/**
	 * @param right		Right
	 * @param map		Map containing the date and time related values from the right detail page
	 * @param vodRestriction		VOD day selections from the right detail page
	 * @param rtiRestriction		RTI day selections from the right detail page
	 */
	private void setRTIAndVodRestriction(Right right,
			HashMap<String, Object> map, String[] vodRestriction,
			String[] rtiRestriction) throws RCSException {
		PlaybackWindowRestrictions vodPlaybackWindowRestrictions = null;
		PlaybackWindowRestrictions rtiPlaybackWindowRestrictions = null;

        // Keeps existing VOD and RTI entries for reuse and drops QC ones.
        Set<PlaybackWindowRestrictions> restrictions = right.getPlaybackWindowRestrictionses();
        Iterator restrictionsIterator = restrictions.iterator();
        while(restrictionsIterator.hasNext()){
            PlaybackWindowRestrictions playbackWindowRestrictions = (PlaybackWindowRestrictions) restrictionsIterator.next();
            if(playbackWindowRestrictions.getType().equals("VOD")){
               vodPlaybackWindowRestrictions = playbackWindowRestrictions;
            }else if(playbackWindowRestrictions.getType().equals("RTI")){
                rtiPlaybackWindowRestrictions = playbackWindowRestrictions;
            }else if(playbackWindowRestrictions.getType().equals("QC")){
                restrictionsIterator.remove();
            }
        }

		//Populate VOD Restriction Model from RightForm
		if(vodPlaybackWindowRestrictions == null){
			vodPlaybackWindowRestrictions = new PlaybackWindowRestrictions();
		}
		vodPlaybackWindowRestrictions.setType("VOD");
		vodPlaybackWindowRestrictions.populateVODRestriction(map);
		// longValue() requires populateVODRestriction to leave start and duration non-null; the
		// same holds for RTI below.
		long vodRelativeStart = vodPlaybackWindowRestrictions.getStartTime().longValue();
		long vodRelativeDuration = vodPlaybackWindowRestrictions.getDuration().longValue();

		//Populate RTI Restriction Model from RightForm
		if(rtiPlaybackWindowRestrictions == null){
			rtiPlaybackWindowRestrictions = new PlaybackWindowRestrictions();
		}

		rtiPlaybackWindowRestrictions.setType("RTI");
		rtiPlaybackWindowRestrictions.populateRTIRestriction(map);
		long rtiRelativeStart = rtiPlaybackWindowRestrictions.getStartTime().longValue();
		long rtiRelativeDuration = rtiPlaybackWindowRestrictions.getDuration().longValue();

		// License start is the earlier of the two starts.
		if(vodRelativeStart < rtiRelativeStart){
			right.setLicenseRelativeStart(vodRelativeStart);
		}else{
			right.setLicenseRelativeStart(rtiRelativeStart);
		}

		// License duration is the longer of the two durations, not a span from the earlier start
		// to the later end. Example: VOD start 0 duration 48 with RTI start 2 duration 24 gives
		// start 0 duration 48; VOD start 10 duration 5 with RTI start 0 duration 5 gives start 0
		// duration 5, which ends before the VOD window does.
		if(vodRelativeDuration < rtiRelativeDuration){
			right.setLicenseRelativeDuration(rtiRelativeDuration);
		}else{
			right.setLicenseRelativeDuration(vodRelativeDuration);
		}
		//Add the VOD and RTI Restrictions to Right Set of PlayBackWindowRestriction
		vodPlaybackWindowRestrictions.setRight(right);
		vodPlaybackWindowRestrictions.setRestrictions(CommonUtils.getCommaSeparatedStringValues(vodRestriction));
		rtiPlaybackWindowRestrictions.setRight(right);
		rtiPlaybackWindowRestrictions.setRestrictions(CommonUtils.getCommaSeparatedStringValues(rtiRestriction));

		right.getPlaybackWindowRestrictionses().add(vodPlaybackWindowRestrictions);
		right.getPlaybackWindowRestrictionses().add(rtiPlaybackWindowRestrictions);
		updateRight(right);

	}


	/**
	 *  Deletes the Right and does the required clean up process
	 *
	 * @param rightId like 101, 102, 103, ...
	 */
	@Override
	public void deleteRight(long rightId) throws RCSException{
		// The timing brackets the whole deletion, and logFinish runs even when a step fails.
		long start = RCSHelperFactory.getHelperFactory().getRecordingHelper().logStart("deleteRight: " + rightId);
		try {
            RightDao rightDao = RCSDaoFactory.getDaoFactory().getRightDao();
            Right rightToBeDeleted = rightDao.findById(rightId);

            //Execute the delete right process to identify the valid recordables.
            cleanRecordableMatches();
            // This right's invalid recordables are found first, and each later call acts on that
            // set in order: recordable maps, schedules, recordings, conflicting recordings, agent
            // notification, then rows belonging to deleted recordings.
            RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().cleanInvalidRecordablesTempTable();
            RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().findInvalidRecordablesForRightDeletion(rightToBeDeleted);

            //Delete the invalid recordable Rights Map
            RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().deleteInvalidRecordables();
            //Make the Schedules of in-valid recordables non recordable
            RCSDaoFactory.getDaoFactory().getScheduleDao().makeSchedulesNonRecordablesForDeleteRight(rightId);
            //Delete the QUEUED/SCHEDULED recordings of in-valid recordables
            RCSDaoFactory.getDaoFactory().getRecordingDao().deleteRecordingsOfInvalidRecordables();
            //Delete the conflicting recording of in-valid recordables
            RCSDaoFactory.getDaoFactory().getRecordingDao().deleteConflictingRecordingsOfInvalidRecordables();
            //Send Delete message to Agent and Delete the content if in-valid QUEUED recordings are transmitted to Agent. 
            RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchDeleteRecordingRequestOfInvalidRecordables(); 
            //Delete Playback Window Restrictions time slots
            RCSDaoFactory.getDaoFactory().getRecordingDao().deletePlaybackWindowRestrictionsForDeletedRecordings();
            RCSDaoFactory.getDaoFactory().getRecordingDao().deleteTrialUseFieldsForDeletedRecordings();
            RCSDaoFactory.getDaoFactory().getRecordingDao().deleteRecordingRulesMapForDeletedRecordings();

			// The flush writes all cleanup before the right's state changes.
			getSession().flush();
			
			//Delete the right
			rightToBeDeleted.setState(RCSConstants.State.STATE_DELETED);
			// State 2 marks the right deleted. The row is updated, not removed.
			rightDao.update(rightToBeDeleted);

			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logRightsDeletion(rightToBeDeleted);
	   } catch (Exception re) {
	   		// Every exception, checked or not, is logged and swallowed here, so callers are not
	   		// told that the deletion failed.
	   		LOG.error("error while deleting a right", re);
		}

		RCSHelperFactory.getHelperFactory().getRecordingHelper().logFinish("deleteRight: " + rightId, start);

	}


	/**
	 * Deletes the Rights and does the required clean up process
	 *
	 * @param rightIds arrays of rights
	 * @return List of rights that are failed to delete
	 * @throws RCSException, LockNotObtainedException
	 */
	@Override
	public List<Long> deleteRights(long[] rightIds) throws RCSException, LockNotObtainedException {
		// Holds ids whose deletion threw a runtime exception. deleteRight swallows exceptions from
		// its own steps, so only failures outside its try block reach this list.
		List<Long> deletionFailedRights = new ArrayList<Long>(3);

		int i = 0;
		boolean isLocked = false;

		try {
			// One lock covers the whole batch and the single processRightsAndRules pass that
			// follows it.
			isLocked = acquireRecordablesRecordingsResourceLock(0);
			// A null array skips both deletion and processing, and an empty list is returned.
			if (rightIds != null) {
				int length = rightIds.length;
				for (i = 0; i < length; i++) {
					try {
						LOG.debug("Deleting Right:" + rightIds[i] + " Started");
						this.deleteRight(rightIds[i]);
						LOG.debug(
								"Deleting Right:" + rightIds[i] + " Completed");
					} catch (RuntimeException re) {
						re.printStackTrace();
						deletionFailedRights.add(rightIds[i]);
						LOG.debug("Deleting Right:" + rightIds[i] + " Failed.  Reason is -->" + re);
					}
				}
				// Rights are reprocessed once after all deletions, not once per right; isLocked
				// tells the call whether this method holds the lock.
				RCSHelperFactory.getHelperFactory().getRightsAndRulesHelper().processRightsAndRules(isLocked, 0);
			}
		} catch (RuntimeException re) {
			LOG.error("Error while deleting Rights", re);
			// Logged and rethrown; the finally block still releases the lock.
			throw re;
		} finally {
			if (isLocked) {
				releaseRecordablesRecordingsResourceLock();
			}
		}
		return deletionFailedRights;
	}

	/**
	 * @param right
	 * @param channelIds
	 * @throws RCSException
	 */
	private void updateRightStationMap(Right right, String[] channelIds) throws RCSException {
		//Remove Channels related to current Right
		right = getRight(right.getRightId());

		// The right was reloaded through the session so the collection changed below is the
		// session-managed one; the caller's reference is not reassigned.
		Set<RightStationMap> rightStationMapSet = right.getRightStationMappings();
		
		Iterator<RightStationMap> rightStationMapIterator = rightStationMapSet.iterator();
		
		// Reconciles existing mappings against the requested ids. Mappings not requested are
		// removed, and each id that is already mapped is dropped from the array, so the array ends
		// up holding only ids to add. Example: mapped A,B and requested B,C gives A removed, array
		// [C], C added. A null array removes every mapping.
		while(rightStationMapIterator.hasNext()) {
			RightStationMap rightStationMap = rightStationMapIterator.next();
			String stationId = rightStationMap.getId().getStationId();
			int index = ArrayUtils.indexOf(channelIds, stationId);
			if (index == ArrayUtils.INDEX_NOT_FOUND) {
				rightStationMapIterator.remove();
			} else {
				// ArrayUtils.remove returns a new, shorter array. Only the local is reassigned;
				// the caller's array is untouched.
				channelIds = (String[]) ArrayUtils.remove(channelIds, index);
			}
		}

		List<Station> stationList = RCSDaoFactory.getDaoFactory().getRightDao().getObjectsListByParamValues(Station.class, "stationId", channelIds);

		for (Station station : stationList) {

			RightStationMapId mapId = new RightStationMapId();
			mapId.setRightId(right.getRightId());
			mapId.setStationId(station.getStationId());

			RightStationMap rsMap = new RightStationMap(mapId, right, station);
			rightStationMapSet.add(rsMap);

		}

	}


	/**
	 * @param right
	 * @param programIds
	 * @throws RCSException
	 */
	@SuppressWarnings("unchecked")
	private void updateRightProgramMap(Right right, String[] programIds) throws RCSException {

		//Remove Program related to current Right
		right = getRight(right.getRightId());

		Set<RightProgramMap> rightProgramMapSet = right.getRightProgramMappings();
		Iterator<RightProgramMap> rightProgramMapIterator = rightProgramMapSet.iterator();
		
		// Same reconciliation as in updateRightStationMap, applied to programs.
		while(rightProgramMapIterator.hasNext()) {
			RightProgramMap rightProgramMap = rightProgramMapIterator.next();
			String programId = rightProgramMap.getId().getProgramId();
			int index = ArrayUtils.indexOf(programIds, programId);
			
			if (index == ArrayUtils.INDEX_NOT_FOUND) {
				rightProgramMapIterator.remove();  //remove from the right program list
			} else {
				programIds = (String[]) ArrayUtils.remove(programIds, index);
			}

		}

		List<Program> programList = RCSDaoFactory.getDaoFactory().getRightDao().getObjectsListByParamValues(Program.class, "programId", programIds);

		for (Program program : programList) {
			RightProgramMapId mapId = new RightProgramMapId();
			mapId.setRightId(right.getRightId());
			mapId.setProgramId(program.getProgramId());
			RightProgramMap rpMap = new RightProgramMap(mapId, right, program);
			rightProgramMapSet.add(rpMap);

		}
	}


	/**
	 * @param right
	 * @param seriesIds
	 * @throws RCSException
	 */
	private void updateRightSeriesMap(Right right, String[] seriesIds) throws RCSException {

		//Remove Series related to current Right
		right = getRight(right.getRightId());

		Set<RightSeriesMap> rightSeriesMapSet = right.getRightSeriesMappings();
		Iterator<RightSeriesMap> rightSeriesMapIterator = rightSeriesMapSet.iterator();
		
		// Same reconciliation as in updateRightStationMap, applied to series.
		while(rightSeriesMapIterator.hasNext()) {
			RightSeriesMap rightSeriesMap = rightSeriesMapIterator.next();
			String seriesId = rightSeriesMap.getId().getSeriesId();
			int index = ArrayUtils.indexOf(seriesIds, seriesId);
			
			if (index == ArrayUtils.INDEX_NOT_FOUND) {
				rightSeriesMapIterator.remove();
			} else {
				seriesIds = (String[]) ArrayUtils.remove(seriesIds, index);
			}

		}

		List<Series> seriesList = RCSDaoFactory.getDaoFactory().getRightDao().getObjectsListByParamValues(Series.class, "seriesId", seriesIds);

		for (Series series : seriesList) {

			RightSeriesMapId mapId = new RightSeriesMapId();
			mapId.setRightId(right.getRightId());
			mapId.setSeriesId(series.getSeriesId());

			RightSeriesMap rsMap = new RightSeriesMap(mapId, right, series);
			rightSeriesMapSet.add(rsMap);

		}

	}


	/**
	 *
	 * @param right
	 * @param rmIds
	 * @return false if recordings exist for removed RMs, true otherwise
	 * @throws RCSException
	 *
	 */
	private boolean updateRightRmMap(Right right, Long[] rmIds) throws RCSException{

		//Remove Rm related to current Right
		right = getRight(right.getRightId());
		Set<RightRmMap> rightRmMapSet = right.getRightRmMappings();
		
		List<Long> removedRMIds = new ArrayList<Long>(5);
		Iterator<RightRmMap> rightRmMapIterator = rightRmMapSet.iterator();
		
		// Unlike the other mappings, RMs that are not requested are only collected here, because
		// their removal can still be refused below.
		while(rightRmMapIterator.hasNext()) {
			RightRmMap rightRmMap = rightRmMapIterator.next();
			Long rmId = rightRmMap.getId().getRmId();
			int index = ArrayUtils.indexOf(rmIds, rmId);

			if (index == ArrayUtils.INDEX_NOT_FOUND) {
				removedRMIds.add(rmId);
			} else {
				rmIds = (Long[]) ArrayUtils.remove(rmIds, index);
			}

		}

		if (removedRMIds != null && removedRMIds.size() > 0) {

			boolean isRecordingsExist = RCSDaoFactory.getDaoFactory().getRightDao().
					isRecordingsExistForDeletedRMs(right, removedRMIds);

			// The refusal returns before any mapping or recordable is touched, so the RM mappings
			// stay as they were.
			if (isRecordingsExist) {
				return false;
			}

			// Recordables for the removed RMs are deleted before their mappings leave the
			// collection.
			RCSDaoFactory.getDaoFactory().getRightDao().deleteRecordablesForGivenRightandRMs(right, removedRMIds);

			for (Long rmId : removedRMIds) {
				RightRmMapId id = new RightRmMapId(right.getRightId(), rmId);
				RightRmMap existingRightRmMap = (RightRmMap) RCSDaoFactory.getDaoFactory().getRightRmMapDao().findById(id);
				if (existingRightRmMap != null) {
					right.getRightRmMappings().remove(existingRightRmMap);
				}

			}

		}

		List<Rm> rmList = RCSDaoFactory.getDaoFactory().getRightDao().getObjectsListByParamValues(Rm.class, "rmId", rmIds);

		for (Rm rm : rmList) {
			RightRmMapId id = new RightRmMapId(right.getRightId(), rm.getRmId());
			RightRmMap rightRmMap = new RightRmMap(id, right, rm,
					RCSConstants.SYSTEM_USER, RCSConstants.SYSTEM_USER,
					new DateTimeUtils().getCurrentDate(),
					new DateTimeUtils().getCurrentDate());
			// New RM mappings are saved through their own DAO, with SYSTEM_USER as creator and
			// updater and the current date for both timestamps, as well as being added to the
			// collection.
			RCSDaoFactory.getDaoFactory().getRightRmMapDao().save(rightRmMap);
			right.getRightRmMappings().add(rightRmMap); //Add it to the list
		}
		return true;
	}

	/**
	 * @param right
	 * @param excludedRmIds
	 * @throws RCSException
	 */
	private void updateRightExcludedRmMap(Right right, Long[] excludedRmIds) throws RCSException {

		//Remove Excluded RM related to current Right
		right = getRight(right.getRightId());

		Set<RightExcludedRmMap> rightExRmMapSet = right.getRightExcludedRmMappings();
		
		Iterator<RightExcludedRmMap> rightExRmMapIterator = rightExRmMapSet.iterator();
		
		// Same reconciliation as for stations. Excluded RMs are removed without any recordings
		// check.
		while(rightExRmMapIterator.hasNext()) {
			RightExcludedRmMap rightExcludedRmMap = rightExRmMapIterator.next();
			Long rmId = rightExcludedRmMap.getId().getRmId();
			int index = ArrayUtils.indexOf(excludedRmIds, rmId);
			if (index == ArrayUtils.INDEX_NOT_FOUND) {
				rightExRmMapIterator.remove();
			} else {
			excludedRmIds = (Long[]) ArrayUtils.remove(excludedRmIds, index);
			}

		}

		List<Rm> rmList = RCSDaoFactory.getDaoFactory().getRightDao().getObjectsListByParamValues(Rm.class, "rmId", excludedRmIds);

		for (Rm rm : rmList) {
			RightRmMapId mapId = new RightRmMapId();
			mapId.setRightId(right.getRightId());
			mapId.setRmId(rm.getRmId());
			RightExcludedRmMap rightExRmMap = new RightExcludedRmMap(mapId, right, rm);
			rightExRmMapSet.add(rightExRmMap);

		}
	}

	/**
	 * Deletes Excluded RM value in Excluded RM table
	 *
	 * @param rmId
	 * @throws RCSException
	 */
	@Override
	public void deleteExcludedRM(long rmId) throws RCSException {
		RCSDaoFactory.getDaoFactory().getRightDao().deleteExcludedRM(rmId);
	}

	/**
	 * Retrieves the (right Id,right name) data for the given right ids
	 *
	 * @return rights names keyed by ids
	 * @throws RCSException
	 */
	@Override
	public Map<Long, String> getRightNames(long[] rightIds) throws RCSException {
		return RCSDaoFactory.getDaoFactory().getRightDao().getRightIdNames(rightIds);
	}

	/**
	 * Checks whether current or future Recordings exist for the given right
	 *
	 * @param rightId
	 * @return true if such recordings exist
	 * @throws RCSException
	 */
	@Override
	public boolean areCurrentOrFutureRecordingsExist(long rightId) throws RCSException {
		return RCSDaoFactory.getDaoFactory().getRightDao().areCurrentOrFutureRecordingsExist(rightId);
	}

    @Override
    public void updateTrialUseFieldsInRight(HttpServletRequest request, Right right, RightsForm rightsForm) {
        TrialUseFieldHelper trialUseHelper = getHelperFactory().getTrialUseFieldHelper();
        // Form values are written into the session cache before the cache is read, so the list
        // below includes the latest edits.
        trialUseHelper.updateTrialUseFieldsInCache(rightsForm, request);
        String cacheId = rightsForm.getTrialUseCacheId();
        TrialUseSesionCache trialUseCache = trialUseHelper.getTrialUseSesionCache(cacheId, request);
        Set<RightTrialUseFields> recTrialUseFieldSet = right.getTrialUseFields();
        // The cache is merged with the right's stored fields, then every cache entry is added to
        // the right's set as a new RightTrialUseFields object.
        trialUseCache.mergeTrialUseFields(recTrialUseFieldSet);
        List<TrialUseFieldSummary> trialUseSummaryList = trialUseCache.getTrialUseList();
        Iterator<TrialUseFieldSummary> trialUseIterator = trialUseSummaryList.iterator();
        while(trialUseIterator.hasNext()) {
            TrialUseFieldSummary trialUseFieldSummary = trialUseIterator.next();
            RightTrialUseFields recTrialUseField = new RightTrialUseFields(trialUseFieldSummary, right);
            recTrialUseFieldSet.add(recTrialUseField);
        }
    }

	public int getSchedulesCount(SeriesSearchCriteria ssc) {
		return RCSDaoFactory.getDaoFactory().getScheduleDao().getSchedulesCount(ssc);
	}

	public void processRights(boolean parentHasLock, int timeForTrylock) throws RCSException, LockNotObtainedException {
		boolean isLocked = false;
		try {
			// Acquires the lock only when the caller does not hold it, and releases only a lock
			// acquired here. timeForTrylock is passed to the acquire call unchanged.
			if (!parentHasLock) {
		    	 isLocked = acquireRecordablesRecordingsResourceLock(timeForTrylock);
		     }
			processRights();
		} finally {
			if (isLocked) {
				releaseRecordablesRecordingsResourceLock();
			}
		}
	}

	/**
	 * Processes all active rights: recordable identification, addition and
	 * deletion, schedule and recording updates, and auto approve processing.
     */
	public void processRights() throws RCSException {
		try {
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logRightsProcessingStart();
			// Rights run oldest first by create date, and each is processed fully before the next.
			List<Right> rightList = RCSDaoFactory.getDaoFactory().getRightDao().getActiveRightsSortedByCreateDate();

			if (rightList != null && rightList.size() > 0) {
				for (Right right : rightList) {
					processRight(right);
				}

			}
			RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logRightsProcessingEnd();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure sends an SNMP trap and is rethrown as RCSException, so rights after the
			// failing one are not processed in this pass. The trap detail uses the cause's message
			// when there is one, otherwise the generic message.
			SNMPAgentLogger.getInstance().logTrap

		             (SNMPAgentLogger.RIGHT_EXECUTION_FAILED, 18, CommonUtils.getMessage("RIGHTS_EXECUTION_FAILED"),
					(ex.getCause()!=null)?ex.getCause().getLocalizedMessage():CommonUtils.getMessage("RIGHTS_EXECUTION_FAILED")
                    );
			throw new RCSException(ex);
		}
	}

	private void processRight(Right right) throws RCSException  {
		// The match table is cleared first because matchRecordables expects it empty. Auto approve
		// runs last so it sees recordables created in this pass.
		cleanRecordableMatches();
		matchRecordables(right);
		handleNewRecordables(right);
		handleInvalidRecordables(right);
		handleAutoAprroveRecordables(right);
	}

	private void cleanRecordableMatches() {
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().deleteTemporaryRecordableMatches();
		// The flush writes the delete before the next match query runs.
		getSession().flush();
	}

	/**
	 * Assumes a clean and ready temporary table to receive matches.
	 * @param right
	 * @throws RCSException
	 */
	public void matchRecordables(Right right) throws RCSException {
		RCSDaoFactory.getDaoFactory().getRightDao().matchSchedules(right);
}

	/**
	 * @param right
	 * @throws RCSException
	 */
	private void handleInvalidRecordables(Right right) throws RCSException {
		// The invalid-recordables table is emptied before findInvalidRecordables fills it for this
		// right. The calls that follow act on it, and the method ends with a flush.
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().cleanInvalidRecordablesTempTable();
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().findInvalidRecordables(right);
		
		//Delete the invalid recordable Rights Map
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().deleteInvalidRecordables();
		//Make the Schedules of in-valid recordables non recordable
		RCSDaoFactory.getDaoFactory().getScheduleDao().makeSchedulesOfInvalidRecordablesNonRecordables();
		//Delete the QUEUED/SCHEDULED recordings of in-valid recordables
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteRecordingsOfInvalidRecordables();
		//Delete the conflicting recordings of in-valid recordables
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteConflictingRecordingsOfInvalidRecordables();
		//send delete message to Agent and delete the content for QUEUED requests
		RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchDeleteRecordingRequestOfInvalidRecordables();
		getSession().flush();
	}
	
	@Deprecated
	private void handleInvalidRecordablesIteratively(Right right) throws RCSException {
		List<RecordableRightsMap> invalidRecordables = RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().getInvalidRecordables(right);
		for(RecordableRightsMap invalidRecordable: invalidRecordables) {
			// Delete the invalid recordable from the table and make related schedule non recordable
			deleteInvalidRecordable(invalidRecordable);

			//Check if recording exists against the invalid recordable
			Recording recording = RCSHelperFactory.getHelperFactory().getRecordingHelper().getRecording(invalidRecordable);
			if(recording != null) {
				// Delete the invalid recording represented by the invalid recordable
				deleteInvalidRecording(right, recording);
			}

		}
		getSession().flush();
	}

	/**
	 * The schedule is made non-recordable and saved before the recordable map is deleted.
	 */
	public void deleteInvalidRecordable(RecordableRightsMap invalidRecordable) {
		// Make the schedule non recordable
		invalidRecordable.getSchedule().setRecordable(false);
		RCSDaoFactory.getDaoFactory().getScheduleDao().save(invalidRecordable.getSchedule());
		// Delete the invalid recordable
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().delete(invalidRecordable);
	}

	/**
	 * @param right
	 * @param recording
	 * @throws RCSException
	 */
	private void deleteInvalidRecording(Right right, Recording recording) throws RCSException {
		//inform agent
		RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchDeleteRecordingRequest(recording, right);
		//Mark the recordings as deleted
		recording.setStatus(RCSConstants.RecordingStatus.Deleted.getIntValue());
		// The recording is kept with Deleted status rather than removed, and the agent is told
		// before the status changes.
		RCSDaoFactory.getDaoFactory().getRecordingDao().save(recording);

		//Delete the conflicting recording associated with the Recording
		RCSDaoFactory.getDaoFactory().getRecordingDao().deleteConflictingRecordings(recording.getRecordingId());
	}

	/**
	 * @param right
	 * @throws RCSException
	 */
	private void handleNewRecordables(Right right) throws RCSException {
		// New recordables are created first, then schedules are updated to recordable. The flush
		// makes both visible to later steps.
		RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().createNewRecordables(right);
		RCSDaoFactory.getDaoFactory().getScheduleDao().updateSchedulesToBeRecordable();
		getSession().flush();
	}

	/**
	 * Autoapproves eligible recordables for a given Right
	 * @param right
	 * @throws RCSException
	 */
	private void handleAutoAprroveRecordables(Right right) throws RCSException {
		// Rights that are not auto-approve skip this step.
		if(!right.getAutoApprove()) {
			return;
		}

		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logAutoApproveRightsProcessingStart();
		RCSHelperFactory.getHelperFactory().getRecordingHelper().autoApproveRecordings(right);
		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logAutoApproveRightsProcessingEnd();
		getSession().flush();
	}

	@Deprecated
	private void handleAutoAprroveRecordablesIteratively(Right right) throws RCSException {

		if(!right.getAutoApprove()) {
			return;
		}

		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logAutoApproveRightsProcessingStart();
		// Two passes: recordables without recordings get a new recording, and those whose
		// recording was deleted get that recording updated. Both are dispatched as new requests
		// and logged.
		List<RecordableRightsMap> recordablesForNewRecordings = RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().getRecordablesWithoutRecordingsAndGivenRightBeingOldest(right);
		for(RecordableRightsMap recordable : recordablesForNewRecordings) {
			if(isAutoApprove(right, recordable)) {
				//Create the recording for these recordables as this is a new recording
				Recording recording = RCSHelperFactory.getHelperFactory().getRecordingHelper().createRecording(recordable);
				RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchNewRecordingRequest(recording, right);
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logRecordingCreation(recording, recordable, right);
			}
		}

		List<RecordableRightsMap> recordablesForExistingRecordings = RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().getRecordablesWithDeletedRecordingsAndGivenRightBeingOldest(right);
		//Issue a update message to the agent for these recordables
		for(RecordableRightsMap recordable : recordablesForExistingRecordings) {
			if(isAutoApprove(right, recordable)) {
				// There is existing recording which is in DELETED state
				Recording recording = RCSHelperFactory.getHelperFactory().getRecordingHelper().updateExistingRecording(recordable, null);
				RCSHelperFactory.getHelperFactory().getRecordingQueueHelper().dispatchNewRecordingRequest(recording, right);
				RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logRecordingCreation(recording, recordable, right);
			}
		}

		RCSHelperFactory.getHelperFactory().getAlarmActivityLogHelper().logAutoApproveRightsProcessingEnd();
		getSession().flush();
	}

	private boolean isAutoApprove(Right right, RecordableRightsMap newRecordable) {

		// A right with no dynamic expression auto-approves every recordable. The only expression
		// recognised is the exact text below, compared case-insensitively; with it, only schedules
		// whose request-record value is Y, in either case, qualify. Any other expression never
		// auto-approves.
		if(right.getAutoApprove()) {
			//check if right has any expression
			if(right.getDynamicExpression() == null) {
				return true;
			} else {

             /*
              * Expression :  UPPER(SCHEDULE.REQUEST_RECORD) = ?
              * Param Name :  SCHEDULE.REQUEST_RECORD
              * Param Value:  "Y"
              */
				if(right.getDynamicExpression().equalsIgnoreCase("UPPER(SCHEDULE.REQUEST_RECORD) = 'Y'") && 
						"Y".equalsIgnoreCase(newRecordable.getSchedule().getRequestRecord())) {
					return true;
				} else {
					return false;
				}

			}
		}
		return false;
	}


	/**
	 * @param right
	 * @return true if the schedules will be fine to edit the given right
	 * @throws RCSException
	 */
	private boolean isRightAllowedToBeEdited(Right right) throws RCSException {
		/*
		 * 1. match schedules for the edited right
		 * 2. check if any recordings exist which are not covered by the edited right
		 * 3. if 2. false then delete the invalid recordables
		 */
		cleanRecordableMatches();
		// Matches go into the cleared match table. If a recording exists that the edited right
		// does not cover, the edit is refused and nothing is deleted.
		RCSDaoFactory.getDaoFactory().getRightDao().matchSchedulesForEditRight(right);
		boolean isRecordingsExist = RCSDaoFactory.getDaoFactory().getRightDao().isRecordingsExistNotCoveredByEditedRight(right);

		if (!isRecordingsExist) {
			// For each invalid recordable, the schedule is made non-recordable and the map is
			// deleted.
			List<RecordableRightsMap> invalidRecordables = RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().getInvalidRecordables(right);
			for(RecordableRightsMap invalidRecordable: invalidRecordables) {
				deleteInvalidRecordable(invalidRecordable);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param right
	 * @throws RCSException
	 */
	private void handleInactiveRight(Right right) throws RCSException {

		//delete existing recordings
		List<Recording> existingRecordings = RCSDaoFactory.getDaoFactory().getRecordingDao().getRecordingsForRight(right.getRightId());
		// Recordings are deleted before their recordables.
		for (Recording recording : existingRecordings) {
			RCSHelperFactory.getHelperFactory().getRecordingHelper().deleteRecording(recording, right);
		}

		//delete recordables
		List<RecordableRightsMap> recordables = RCSDaoFactory.getDaoFactory().getRecordableRightsMapDao().findRecordablesForRight(right);
		for(RecordableRightsMap invalidRecordable: recordables) {
			deleteInvalidRecordable(invalidRecordable);
		}
	}
}
