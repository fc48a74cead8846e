package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.dto.HARecordingStatus;
import com.sysavio.tstv.rcs.epg.parser.EPGScheduleInterval;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.MetadataModel;
import com.sysavio.tstv.rcs.model.PlaybackWindowRestrictions;
import com.sysavio.tstv.rcs.model.RecordableRightsMap;
import com.sysavio.tstv.rcs.model.Recording;
import com.sysavio.tstv.rcs.model.RecordingTrialUseFields;
import com.sysavio.tstv.rcs.query.QueryBuilder;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;
import com.sysavio.tstv.rcsrminterface.model.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

/**
 * Data access object for the recordings (Recording), and for the work tables around them:
 * auto_approved_recording (recordings of the current auto approve run), conflicting_recording
 * (recordings whose schedule changes with the EPG being ingested), temp_recording_status (the
 * statuses of one RM status message) and ha_recording_status (the last status each RM reported
 * for a recording).
 */
public class RecordingDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RecordingDao.class);

	private static final int DELETED = RCSConstants.RecordingStatus.Deleted.getIntValue();

	/**
	 * Recordings of the recordables listed in invalid_recordable_rights_map: same schedule, and
	 * pool of the recordable's RM (the rows RecordingLogDao.createLogForRecordingsOfInvalidRecordables
	 * logs).
	 */
	private static final String RECORDINGS_OF_INVALID_RECORDABLES =
			"select recording.recording_id \n" +
			"from recording \n" +
			"	join rtc_pool on (recording.pool_id = rtc_pool.pool_id) \n" +
			"	join invalid_recordable_rights_map recordable on ( \n" +
			"		recordable.schedule_id = recording.schedule_id AND \n" +
			"		recordable.rm_id = rtc_pool.rm_id \n" +
			"	) \n";

	public Recording findById(long id) {
		log.debug("getting Recording instance with id: " + id);
		try {
			Recording instance = (Recording) getSession().get(Recording.class.getName(), id);
			if (instance == null) {
				log.debug("get successful, no instance found");
			} else {
				log.debug("get successful, instance found");
			}
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Returns the managed copy; the argument itself stays detached.
	 */
	public Recording merge(Recording detachedInstance) {
		log.debug("merging Recording instance");
		try {
			Recording result = (Recording) getSession().merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Saves the recording and gives it its asset ids, which are built from its pool and its id.
	 * A recording with a poster image also gets its poster asset id.
	 */
	public void saveRecording(Recording recording) throws RCSException {
		log.debug("saving Recording instance");
		try {
			getSession().saveOrUpdate(recording);
			recording.generateAssetId();
			if (StringUtils.isNotEmpty(recording.getPosterImageName())) {
				recording.generatePosterAssetIdFromTitle();
			}
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	/**
	 * Returns the recording of the schedule in the pool, whatever its status, or null when there
	 * is none.
	 */
	public Recording findRecording(Long scheduleId, Long poolId) {
		log.debug("finding Recording of schedule " + scheduleId + " in pool " + poolId);
		try {
			Query query = getSession().createQuery("select r from Recording r where r.schedule.scheduleId = :scheduleId "
					+ "and r.rtcPool.poolId = :poolId order by r.recordingId desc");
			query.setParameter("scheduleId", scheduleId);
			query.setParameter("poolId", poolId);
			query.setMaxResults(1);
			return (Recording) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("findRecording failed", re);
			throw re;
		}
	}

	/**
	 * Returns true if a recording that is not deleted and has not ended exists on the station in
	 * a pool of the RM.
	 */
	public boolean isRecordingExists(String stationId, long rmId) {
		log.debug("checking recordings of station " + stationId + " on rm " + rmId);
		try {
			Query query = getSession().createQuery("select count(r.recordingId) from Recording r "
					+ "where r.schedule.station.stationId = :stationId and r.rtcPool.rm.rmId = :rmId "
					+ "and r.status <> :status and r.adjustedEndTime >= :currentTime");
			query.setString("stationId", stationId);
			query.setLong("rmId", rmId);
			query.setInteger("status", DELETED);
			query.setParameter("currentTime", RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
			Long count = (Long) query.uniqueResult();
			return count > 0;
		} catch (RuntimeException re) {
			log.error("isRecordingExists failed", re);
			throw re;
		}
	}

	/**
	 * Returns the ids, as strings, of the recordings in the pool that are not deleted and whose
	 * schedule on the station overlaps the period from startTime to endTime.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> findAllRecordings(long stationId, Calendar startTime, Calendar endTime, Long poolId) {
		log.debug("finding Recordings of station " + stationId + " in pool " + poolId);
		try {
			Query query = getSession().createQuery("select r.recordingId from Recording r "
					+ "where r.schedule.station.stationId = :stationId and r.rtcPool.poolId = :poolId "
					+ "and r.status <> :status and r.schedule.startTime < :endTime and r.schedule.endTime > :startTime");
			query.setString("stationId", String.valueOf(stationId));
			query.setParameter("poolId", poolId);
			query.setInteger("status", DELETED);
			query.setParameter("startTime", startTime);
			query.setParameter("endTime", endTime);
			ArrayList<String> result = new ArrayList<String>();
			for (Long recordingId : (List<Long>) query.list()) {
				result.add(String.valueOf(recordingId));
			}
			return result;
		} catch (RuntimeException re) {
			log.error("findAllRecordings failed", re);
			throw re;
		}
	}

	/**
	 * Returns the recordings created for the right that are not deleted.
	 */
	@SuppressWarnings("unchecked")
	public List<Recording> getRecordingsForRight(Long rightId) {
		log.debug("finding Recordings of right " + rightId);
		try {
			Query query = getSession().createQuery("select r from Recording r where r.rightId = :rightId and r.status <> :status");
			query.setParameter("rightId", rightId);
			query.setInteger("status", DELETED);
			return query.list();
		} catch (RuntimeException re) {
			log.error("getRecordingsForRight failed", re);
			throw re;
		}
	}

	/**
	 * Returns the recordings that are not deleted and have not ended yet, by start time.
	 */
	@SuppressWarnings("unchecked")
	public List<Recording> getFutureRecordings() {
		log.debug("finding future Recordings");
		try {
			Query query = getSession().createQuery("select r from Recording r where r.status <> :status "
					+ "and r.adjustedEndTime > :currentTime order by r.adjustedStartTime");
			query.setInteger("status", DELETED);
			query.setParameter("currentTime", RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
			return query.list();
		} catch (RuntimeException re) {
			log.error("getFutureRecordings failed", re);
			throw re;
		}
	}

	/**
	 * Returns the recordings, not deleted, of the schedules that ScheduleDao.deleteRemovedSchedulesFromIncomingEpg
	 * removes: schedules on the given stations that overlap the interval and have no incoming
	 * schedule with the same start time, station and program.
	 */
	@SuppressWarnings("unchecked")
	public List<Recording> getRecordingsOfDeletedSchedules(EPGScheduleInterval interval, Set<String> stationIds) {
		long start = logStart("getRecordingsOfDeletedSchedules");
		QueryBuilder q = new QueryBuilder();
		q.sql("select recording.* \n" +
				"from \n" +
				"	schedule \n" +
				"	left join incoming_schedule on (incoming_schedule.start_time = schedule.start_time \n" +
				"		AND incoming_schedule.station_id = schedule.station_id AND incoming_schedule.program_id = schedule.program_id) \n" +
				"	join recording on (schedule.schedule_id = recording.schedule_id) \n" +
				"where \n" +
				"	incoming_schedule.start_time is null and \n" +
				"	recording.status <> :status and \n" +
				"	schedule.station_id in (:stationIds) and \n" +
				"	((schedule.start_time >= :startTime and schedule.start_time < :endTime) or \n" +
				"	(schedule.end_time > :startTime and schedule.end_time <= :endTime) or \n" +
				"	(schedule.start_time <= :startTime and schedule.end_time >= :endTime)) ");
		q.setParameter("status", DELETED);
		q.setParameter("stationIds", stationIds);
		q.setParameter("startTime", interval.getStartTime());
		q.setParameter("endTime", interval.getEndTime());
		q.addEntity(Recording.class);
		List<Recording> result = q.getSQLQuery().list();
		logFinish("getRecordingsOfDeletedSchedules", start);
		return result;
	}

	/**
	 * Returns the recordable of the recording's right for its schedule on the RM of its pool, or
	 * null when the right no longer has that recordable.
	 */
	public RecordableRightsMap getRecordableForRecording(Recording recording) {
		log.debug("finding RecordableRightsMap of recording " + recording.getRecordingId());
		try {
			Query query = getSession().createQuery("select rrMap from RecordableRightsMap rrMap, RtcPool pool "
					+ "where rrMap.schedule.scheduleId = :scheduleId and rrMap.right.rightId = :rightId "
					+ "and pool.rm = rrMap.rm and pool.poolId = :poolId");
			query.setParameter("scheduleId", recording.getSchedule().getScheduleId());
			query.setParameter("rightId", recording.getRightId());
			query.setParameter("poolId", recording.getRtcPool().getPoolId());
			query.setMaxResults(1);
			return (RecordableRightsMap) query.uniqueResult();
		} catch (RuntimeException re) {
			log.error("getRecordableForRecording failed", re);
			throw re;
		}
	}

	/**
	 * Removes the recording and the rows that belong to it: log, playback window restrictions,
	 * trial use fields, rule mappings and its conflicting_recording row.
	 */
	public void deleteExistingRecording(Long recordingId) {
		long start = logStart("deleteExistingRecording: " + recordingId);
		// the removed row must not be written back from the session
		Object instance = getSession().get(Recording.class.getName(), recordingId);
		if (instance != null) {
			getSession().evict(instance);
		}
		String[] tables = { "recording_log", "playback_window_restrictions", "rec_trial_use_fields",
				"recording_rec_rules_map", "conflicting_recording", "recording" };
		for (String table : tables) {
			getSession().createSQLQuery("delete from " + table + " where recording_id = :recordingId")
					.setParameter("recordingId", recordingId).executeUpdate();
		}
		logFinish("deleteExistingRecording: " + recordingId, start);
	}

	// recording status reported by the RMs

	/**
	 * Returns the id of the recording with the asset id in the pool, or 0 when there is none.
	 */
	@SuppressWarnings("unchecked")
	public long getRecordingId(String assetId, long poolId) {
		Query query = getSession().createQuery("select r.recordingId from Recording r where r.assetId = :assetId and r.rtcPool.poolId = :poolId");
		query.setString("assetId", assetId);
		query.setLong("poolId", poolId);
		List<Long> result = query.list();
		if (result.isEmpty()) {
			return 0;
		}
		return result.get(0);
	}

	/**
	 * Returns the RM status code stored for the recording with the asset id in the pool, or -1
	 * when there is none.
	 */
	@SuppressWarnings("unchecked")
	public int getRecordingStatus(String assetId, long poolId) {
		Query query = getSession().createQuery("select r.statusCode from Recording r where r.assetId = :assetId and r.rtcPool.poolId = :poolId");
		query.setString("assetId", assetId);
		query.setLong("poolId", poolId);
		List<Integer> result = query.list();
		if (result.isEmpty() || result.get(0) == null) {
			return -1;
		}
		return result.get(0);
	}

	/**
	 * Returns the RM status code last committed for the recording, or -1 when there is none.
	 */
	public int getRecordingStatusByRecodingId(Long recordingId) {
		Query query = getSession().createQuery("select r.statusCode from Recording r where r.recordingId = :recordingId");
		query.setParameter("recordingId", recordingId);
		Integer statusCode = (Integer) query.uniqueResult();
		return statusCode == null ? -1 : statusCode;
	}

	/**
	 * Returns the warning stored for the recording, 0 when it has none.
	 */
	public int getRecordingWarningStatus(long recordingId) {
		Query query = getSession().createQuery("select r.warning from Recording r where r.recordingId = :recordingId");
		query.setLong("recordingId", recordingId);
		Integer warning = (Integer) query.uniqueResult();
		return warning == null ? 0 : warning;
	}

	/**
	 * Stages the status an RM reported for the recording, replacing the value staged before for
	 * the same recording, pool and RM.
	 *
	 * @param displayStatus the recording status (RCSConstants.RecordingStatus) of the status code
	 * @param warning the warning of the recording
	 */
	public void addTempRecValue(long recordingId, Status status, int displayStatus, Integer warning) {
		long poolId = status.getPoolId();
		long rmId = status.getRmId();
		int statusCode = status.getStatus();
		getSession().createSQLQuery("delete from temp_recording_status where recording_id = :recordingId and pool_id = :poolId and rm_id = :rmId")
				.setLong("recordingId", recordingId)
				.setLong("poolId", poolId)
				.setLong("rmId", rmId)
				.executeUpdate();
		getSession().createSQLQuery("insert into temp_recording_status (recording_id, pool_id, rm_id, status, status_code, warning) "
				+ "values (:recordingId, :poolId, :rmId, :status, :statusCode, :warning)")
				.setLong("recordingId", recordingId)
				.setLong("poolId", poolId)
				.setLong("rmId", rmId)
				.setInteger("status", displayStatus)
				.setInteger("statusCode", statusCode)
				.setParameter("warning", warning, StandardBasicTypes.INTEGER)
				.executeUpdate();
	}

	/**
	 * Removes the statuses staged for the pool.
	 */
	public void clearTempRecValues(long poolId) {
		getSession().createSQLQuery("delete from temp_recording_status where pool_id = :poolId")
				.setLong("poolId", poolId)
				.executeUpdate();
	}

	/**
	 * Makes the statuses staged for the recording in the pool the last statuses of their RMs.
	 */
	public void addHARecordingStatus(Long recordingId, long poolId) {
		getSession().createSQLQuery("delete from ha_recording_status where recording_id = :recordingId and rm_id in ("
				+ "select temp.rm_id from temp_recording_status temp where temp.recording_id = :recordingId and temp.pool_id = :poolId)")
				.setParameter("recordingId", recordingId, StandardBasicTypes.LONG)
				.setLong("poolId", poolId)
				.executeUpdate();
		getSession().createSQLQuery("insert into ha_recording_status (recording_id, rm_id, status, status_code, warning) "
				+ "select temp.recording_id, temp.rm_id, temp.status, temp.status_code, temp.warning from temp_recording_status temp "
				+ "where temp.recording_id = :recordingId and temp.pool_id = :poolId")
				.setParameter("recordingId", recordingId, StandardBasicTypes.LONG)
				.setLong("poolId", poolId)
				.executeUpdate();
	}

	/**
	 * Returns the last status of the recording reported by each RM, keyed by RM id.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, HARecordingStatus> getHARecordingStatuses(Long recordingId) {
		List<Object[]> rows = getSession().createSQLQuery("select recording_id, rm_id, status, status_code, warning "
				+ "from ha_recording_status where recording_id = :recordingId")
				.setParameter("recordingId", recordingId, StandardBasicTypes.LONG)
				.list();
		Map<Long, HARecordingStatus> result = new HashMap<Long, HARecordingStatus>();
		for (Object[] row : rows) {
			HARecordingStatus haStatus = new HARecordingStatus(((Number) row[0]).longValue(), ((Number) row[1]).longValue(),
					((Number) row[2]).intValue(), ((Number) row[3]).intValue(), null,
					row[4] == null ? 0 : ((Number) row[4]).intValue());
			result.put(haStatus.getRmId(), haStatus);
		}
		return result;
	}

	/**
	 * Writes the status, status code and warning of the HA status to its recording.
	 */
	public void updateHARecordingStatus(HARecordingStatus haRecordingStatus) {
		getSession().createQuery("update Recording set status = :status, statusCode = :statusCode, warning = :warning "
				+ "where recordingId = :recordingId")
				.setInteger("status", haRecordingStatus.getStatus())
				.setInteger("statusCode", haRecordingStatus.getStatusCode())
				.setInteger("warning", haRecordingStatus.getWarning())
				.setLong("recordingId", haRecordingStatus.getRecordingId())
				.executeUpdate();
	}

	/**
	 * Removes the statuses the RMs reported for the recording.
	 */
	public void clearHARMRecStatusValues(long recordingId) {
		getSession().createSQLQuery("delete from ha_recording_status where recording_id = :recordingId")
				.setLong("recordingId", recordingId)
				.executeUpdate();
	}

	// conflicting recordings

	/**
	 * Collects in conflicting_recording the scheduled and current recordings, not yet ended, whose
	 * schedule is in the incoming EPG (same start time, station and program) with other timing or
	 * recording attributes, or whose program comes in with another title, description, episode
	 * title or MPAA rating. Must run before the incoming EPG is merged.
	 */
	public void findConflictingRecordings() {
		long start = logStart("findConflictingRecordings");
		QueryBuilder q = new QueryBuilder();
		q.sql("insert into conflicting_recording (recording_id) \n" +
				"select distinct recording.recording_id \n" +
				"from \n" +
				"	recording \n" +
				"	join schedule on (recording.schedule_id = schedule.schedule_id) \n" +
				"	join incoming_schedule on (incoming_schedule.start_time = schedule.start_time \n" +
				"		AND incoming_schedule.station_id = schedule.station_id AND incoming_schedule.program_id = schedule.program_id) \n" +
				"	join program on (schedule.program_id = program.program_id) \n" +
				"	left join incoming_program on (incoming_program.program_id = program.program_id) \n" +
				"	left join conflicting_recording conflict on (conflict.recording_id = recording.recording_id) \n" +
				"where \n" +
				"	conflict.recording_id is null and \n" +
				"	recording.status in (:scheduled, :current) and \n" +
				"	recording.adjusted_end_time > :now and ( \n" +
				"		incoming_schedule.end_time is distinct from schedule.end_time or \n" +
				"		incoming_schedule.duration is distinct from schedule.duration or \n" +
				"		incoming_schedule.tv_rating is distinct from schedule.tv_rating or \n" +
				"		incoming_schedule.hd_tv is distinct from schedule.hd_tv or \n" +
				"		incoming_schedule.cc is distinct from schedule.cc or \n" +
				"		incoming_schedule.repeat is distinct from schedule.repeat or ( \n" +
				"			incoming_program.program_id is not null and ( \n" +
				"				incoming_program.title is distinct from program.title or \n" +
				"				incoming_program.description1 is distinct from program.description1 or \n" +
				"				incoming_program.episode_title is distinct from program.episode_title or \n" +
				"				incoming_program.mpaa_rating is distinct from program.mpaa_rating))) ");
		q.setParameter("scheduled", RCSConstants.RecordingStatus.Scheduled.getIntValue());
		q.setParameter("current", RCSConstants.RecordingStatus.Current.getIntValue());
		q.setParameter("now", RCSHelperFactory.getHelperFactory().getDateTimeHelper().getCurrentCalendar());
		q.getSQLQuery().executeUpdate();
		logFinish("findConflictingRecordings", start);
	}

	public void cleanConflictingRecordingsTable() {
		long start = logStart("cleanConflictingRecordingsTable");
		getSession().createSQLQuery("truncate table conflicting_recording").executeUpdate();
		logFinish("cleanConflictingRecordingsTable", start);
	}

	/**
	 * Returns the recordings collected by findConflictingRecordings that are not deleted.
	 */
	@SuppressWarnings("unchecked")
	public List<Recording> getConflictingRecordings() {
		QueryBuilder q = new QueryBuilder();
		q.sql("select recording.* from recording \n" +
				"	join conflicting_recording conflict on (conflict.recording_id = recording.recording_id) \n" +
				"where recording.status <> :status");
		q.setParameter("status", DELETED);
		q.addEntity(Recording.class);
		return q.getSQLQuery().list();
	}

	/**
	 * Takes the recording off the conflicting recordings.
	 */
	public void deleteConflictingRecordings(Long recordingId) {
		getSession().createSQLQuery("delete from conflicting_recording where recording_id = :recordingId")
				.setParameter("recordingId", recordingId, StandardBasicTypes.LONG)
				.executeUpdate();
	}

	/**
	 * Takes the recordings of the invalid recordables off the conflicting recordings.
	 */
	public void deleteConflictingRecordingsOfInvalidRecordables() {
		long start = logStart("deleteConflictingRecordingsOfInvalidRecordables");
		getSession().createSQLQuery("delete from conflicting_recording where recording_id in ( \n"
				+ RECORDINGS_OF_INVALID_RECORDABLES + ")").executeUpdate();
		logFinish("deleteConflictingRecordingsOfInvalidRecordables", start);
	}

	// invalid recordables and their recordings

	/**
	 * Marks Deleted the recordings of the recordables listed in invalid_recordable_rights_map.
	 * The rows stay, so that the delete requests and log entries can still be built from them.
	 */
	public void deleteRecordingsOfInvalidRecordables() {
		long start = logStart("deleteRecordingsOfInvalidRecordables");
		getSession().createSQLQuery("update recording set status = :status where status <> :status and recording_id in ( \n"
				+ RECORDINGS_OF_INVALID_RECORDABLES + ")")
				.setInteger("status", DELETED)
				.executeUpdate();
		logFinish("deleteRecordingsOfInvalidRecordables", start);
	}

	/**
	 * Removes the playback window restrictions of the deleted recordings.
	 */
	public void deletePlaybackWindowRestrictionsForDeletedRecordings() {
		long start = logStart("deletePlaybackWindowRestrictionsForDeletedRecordings");
		deleteRowsOfDeletedRecordings("playback_window_restrictions");
		logFinish("deletePlaybackWindowRestrictionsForDeletedRecordings", start);
	}

	/**
	 * Removes the trial use fields of the deleted recordings.
	 */
	public void deleteTrialUseFieldsForDeletedRecordings() {
		long start = logStart("deleteTrialUseFieldsForDeletedRecordings");
		deleteRowsOfDeletedRecordings("rec_trial_use_fields");
		logFinish("deleteTrialUseFieldsForDeletedRecordings", start);
	}

	/**
	 * Removes the recording rule mappings of the deleted recordings.
	 */
	public void deleteRecordingRulesMapForDeletedRecordings() {
		long start = logStart("deleteRecordingRulesMapForDeletedRecordings");
		deleteRowsOfDeletedRecordings("recording_rec_rules_map");
		logFinish("deleteRecordingRulesMapForDeletedRecordings", start);
	}

	private void deleteRowsOfDeletedRecordings(String table) {
		getSession().createSQLQuery("delete from " + table + " where recording_id in ("
				+ "select recording.recording_id from recording where recording.status = :status)")
				.setInteger("status", DELETED)
				.executeUpdate();
	}

	// auto approved recordings

	public void cleanTempAutoApprovedRecordings() {
		getSession().createSQLQuery("truncate table auto_approved_recording").executeUpdate();
	}

	/**
	 * Lists in auto_approved_recording the deleted recordings that stand in the way of the
	 * recordings about to be created for the prototype's right: same schedule, in a pool of the
	 * RM of one of the right's rows in auto_approved_recordable_rights_map.
	 */
	public void getObsoleteDeletedRecordings(Recording recordingPrototype) {
		long start = logStart("getObsoleteDeletedRecordings");
		QueryBuilder q = new QueryBuilder();
		q.sql("insert into auto_approved_recording (recording_id) \n" +
				"select distinct recording.recording_id \n" +
				"from \n" +
				"	auto_approved_recordable_rights_map recordable \n" +
				"	join rtc_pool on (recordable.rm_id = rtc_pool.rm_id) \n" +
				"	join recording on (recording.schedule_id = recordable.schedule_id AND recording.pool_id = rtc_pool.pool_id) \n" +
				"where \n" +
				"	recordable.right_id = :rightId AND \n" +
				"	recording.status = :status ");
		q.setParameter("rightId", recordingPrototype.getRightId());
		q.setParameter("status", DELETED);
		q.getSQLQuery().executeUpdate();
		logFinish("getObsoleteDeletedRecordings", start);
	}

	public void deleteObsoleteRecordingLogOfDeletedRecordings() {
		long start = logStart("deleteObsoleteRecordingLogOfDeletedRecordings");
		deleteRowsOfAutoApprovedRecordings("recording_log");
		logFinish("deleteObsoleteRecordingLogOfDeletedRecordings", start);
	}

	public void deleteObsoletePlaybackWindowRestrictionsOfDeletedRecordings() {
		long start = logStart("deleteObsoletePlaybackWindowRestrictionsOfDeletedRecordings");
		deleteRowsOfAutoApprovedRecordings("playback_window_restrictions");
		logFinish("deleteObsoletePlaybackWindowRestrictionsOfDeletedRecordings", start);
	}

	public void deleteObsoleteTrailUseFieldsOfDeletedRecordings() {
		long start = logStart("deleteObsoleteTrailUseFieldsOfDeletedRecordings");
		deleteRowsOfAutoApprovedRecordings("rec_trial_use_fields");
		logFinish("deleteObsoleteTrailUseFieldsOfDeletedRecordings", start);
	}

	/**
	 * Removes the recordings listed in auto_approved_recording, with their conflicting_recording
	 * rows. Their other rows must have been removed before.
	 */
	public void deleteObsoleteDuplicateRecordings() {
		long start = logStart("deleteObsoleteDuplicateRecordings");
		deleteRowsOfAutoApprovedRecordings("conflicting_recording");
		deleteRowsOfAutoApprovedRecordings("recording");
		logFinish("deleteObsoleteDuplicateRecordings", start);
	}

	private void deleteRowsOfAutoApprovedRecordings(String table) {
		getSession().createSQLQuery("delete from " + table + " where recording_id in (select recording_id from auto_approved_recording)")
				.executeUpdate();
	}

	/**
	 * Creates, from the prototype, a recording for each row of the prototype's right in
	 * auto_approved_recordable_rights_map, in the pool of the row's RM, lists the new recordings in
	 * auto_approved_recording and gives them their asset ids. As RecordingHelper does for a single
	 * recording: title and description come from the program; the adjusted times are the schedule
	 * times plus the offsets and the channel offset of the RM lineup; the license dates are the
	 * schedule start plus the earliest playback window start of the right, or plus its latest
	 * playback window end, plus the offset; the schedule's TV rating and the program's MPAA rating
	 * replace the prototype's when they are configured metadata values. A recordable whose station
	 * is not in the RM lineup gets no recording.
	 */
	public void createAutoApprovedRecordings(Recording recordingPrototype) {
		long start = logStart("createAutoApprovedRecordings");
		int offsetStartSeconds = recordingPrototype.getOffsetStartTime() != null ? recordingPrototype.getOffsetStartTime().intValue() : 0;
		int offsetEndSeconds = recordingPrototype.getOffsetEndTime() != null ? recordingPrototype.getOffsetEndTime().intValue() : 0;
		MetadataModel metadata = recordingPrototype.getMetadataModel();

		SQLQuery query = getSession().createSQLQuery(
				"with new_recording as ( \n" +
				"	insert into recording ( \n" +
				"		recording_id, schedule_id, pool_id, right_id, status, status_code, approval_type, warning, priority, recording_mode, \n" +
				"		program_title, program_description, offset_start_time, offset_end_time, \n" +
				"		adjusted_start_time, adjusted_end_time, licence_start_date, license_end_date, \n" +
				"		poster_description, poster_image_name, \n" +
				"		provider_qa_contact, catalog_entry, billing_id, mpaa_rating, tv_rating, provider_id, provider_name, \n" +
				"		product, category, audio_type, max_copies, preview_period, redundancy_count, \n" +
				"		created_by, updated_by, create_date, update_date \n" +
				"	) \n" +
				"	select \n" +
				"		nextval('recording_seq'), schedule.schedule_id, pool.pool_id, recordable.right_id, :status, :statusCode, :approvalType, 0, :priority, :recordingMode, \n" +
				"		program.title, program.description1, :offsetStartTime, :offsetEndTime, \n" +
				"		schedule.start_time + cast(:offsetStartSeconds + coalesce(rm_lineup.off_set, 0) as double precision) * interval '1 second', \n" +
				"		schedule.end_time + cast(:offsetEndSeconds + coalesce(rm_lineup.off_set, 0) as double precision) * interval '1 second', \n" +
				"		schedule.start_time + cast(license_window.window_start + :offsetStartSeconds as double precision) * interval '1 second', \n" +
				"		schedule.start_time + cast(license_window.window_end + :offsetEndSeconds as double precision) * interval '1 second', \n" +
				"		:posterDescription, :posterImageName, \n" +
				"		:providerQaContact, :catalogEntry, :billingId, \n" +
				"		case when exists (select 1 from metadata_config mc where mc.id = program.mpaa_rating and mc.type = 'MPAARating') \n" +
				"			then program.mpaa_rating else :mpaaRating end, \n" +
				"		case when exists (select 1 from metadata_config mc where mc.id = schedule.tv_rating and mc.type = 'TVRating') \n" +
				"			then schedule.tv_rating else :tvRating end, \n" +
				"		:providerId, :providerName, :product, :category, :audioType, :maxCopies, :previewPeriod, :redundancyCount, \n" +
				"		:systemUser, :systemUser, current_timestamp, current_timestamp \n" +
				"	from \n" +
				"		auto_approved_recordable_rights_map recordable \n" +
				"		join schedule on (recordable.schedule_id = schedule.schedule_id) \n" +
				"		join program on (schedule.program_id = program.program_id) \n" +
				"		join (select rtc_pool.rm_id, min(rtc_pool.pool_id) as pool_id from rtc_pool group by rtc_pool.rm_id) pool \n" +
				"			on (pool.rm_id = recordable.rm_id) \n" +
				"		join rm_lineup on (rm_lineup.rm_id = recordable.rm_id AND rm_lineup.station_id = schedule.station_id) \n" +
				"		cross join ( \n" +
				"			select min(trunc(pwr.start_time)) as window_start, max(trunc(pwr.start_time) + trunc(pwr.duration)) as window_end \n" +
				"			from playback_window_restrictions pwr where pwr.right_id = :rightId \n" +
				"		) license_window \n" +
				"	where \n" +
				"		recordable.right_id = :rightId \n" +
				"	returning recording_id \n" +
				") \n" +
				"insert into auto_approved_recording (recording_id) select recording_id from new_recording");
		query.setParameter("rightId", recordingPrototype.getRightId(), StandardBasicTypes.LONG);
		query.setParameter("status", recordingPrototype.getStatus(), StandardBasicTypes.INTEGER);
		query.setParameter("statusCode", recordingPrototype.getStatusCode(), StandardBasicTypes.INTEGER);
		query.setString("approvalType", recordingPrototype.getApprovalType());
		query.setParameter("priority", recordingPrototype.getPriority(), StandardBasicTypes.BYTE);
		query.setString("recordingMode", recordingPrototype.getRecordingMode());
		query.setBigDecimal("offsetStartTime", recordingPrototype.getOffsetStartTime());
		query.setBigDecimal("offsetEndTime", recordingPrototype.getOffsetEndTime());
		query.setInteger("offsetStartSeconds", offsetStartSeconds);
		query.setInteger("offsetEndSeconds", offsetEndSeconds);
		query.setString("posterDescription", recordingPrototype.getPosterDescription());
		query.setString("posterImageName", recordingPrototype.getPosterImageName());
		query.setString("providerQaContact", metadata.getProviderQaContact());
		query.setParameter("catalogEntry", metadata.getCatalogEntry(), StandardBasicTypes.NUMERIC_BOOLEAN);
		query.setString("billingId", metadata.getBillingId());
		query.setString("mpaaRating", metadata.getMpaaRating());
		query.setString("tvRating", metadata.getTvRating());
		query.setString("providerId", metadata.getProviderId());
		query.setString("providerName", metadata.getProviderName());
		query.setString("product", metadata.getProduct());
		query.setString("category", metadata.getCategory());
		query.setString("audioType", metadata.getAudioType());
		query.setParameter("maxCopies", metadata.getMaxCopies(), StandardBasicTypes.INTEGER);
		query.setParameter("previewPeriod", metadata.getPreviewPeriod(), StandardBasicTypes.INTEGER);
		query.setParameter("redundancyCount", metadata.getRedundancyCount(), StandardBasicTypes.INTEGER);
		query.setString("systemUser", RCSConstants.SYSTEM_USER);
		query.executeUpdate();

		generateAssetIdsOfAutoApprovedRecordings();
		logFinish("createAutoApprovedRecordings", start);
	}

	/**
	 * Sets the asset ids of the recordings in auto_approved_recording the way
	 * Recording.generateAssetId and generatePosterAssetIdFromTitle do: the base is the last 4
	 * digits of the zero-padded pool id followed by the last 12 digits of the zero-padded
	 * recording id.
	 */
	private void generateAssetIdsOfAutoApprovedRecordings() {
		String base = "(right('0000' || cast(abs(pool_id) as varchar), 4) || right('000000000000' || cast(abs(recording_id) as varchar), 12))";
		String movieAssetId;
		if ("SCHEDULE_ID".equalsIgnoreCase(ConfigSettingCache.getConfigSettingCache().getSetting("MOVIE_ASSET_ID_GEN_LOGIC_KEY").getValue())) {
			movieAssetId = "'BSMV' || lpad(cast(abs(schedule_id) as varchar), greatest(16, length(cast(abs(schedule_id) as varchar))), '0')";
		} else {
			movieAssetId = "'BSMV' || " + base;
		}
		getSession().createSQLQuery("update recording set \n" +
				"	asset_id = 'BSPK' || " + base + ", \n" +
				"	title_asset_id = 'BSTL' || " + base + ", \n" +
				"	movie_asset_id = " + movieAssetId + ", \n" +
				"	poster_asset_id = case when coalesce(poster_image_name, '') <> '' then 'BSPO' || " + base + " end \n" +
				"where recording_id in (select recording_id from auto_approved_recording)")
				.executeUpdate();
	}

	/**
	 * Gives every recording in auto_approved_recording a copy of each playback window restriction
	 * of the prototype.
	 */
	public void createPlaybackWindowRestrictionsForAutoApprovedRecordings(Recording recordingPrototype) {
		long start = logStart("createPlaybackWindowRestrictionsForAutoApprovedRecordings");
		for (PlaybackWindowRestrictions restriction : recordingPrototype.getPlaybackWindowRestrictionses()) {
			getSession().createSQLQuery("insert into playback_window_restrictions \n" +
					"	(restriction_id, recording_id, start_time, duration, restrictions, type, created_by, updated_by, create_date, update_date) \n" +
					"select nextval('playback_window_restrictions_seq'), aar.recording_id, :startTime, :duration, :restrictions, :type, :systemUser, :systemUser, current_timestamp, current_timestamp \n" +
					"from auto_approved_recording aar")
					.setBigDecimal("startTime", restriction.getStartTime())
					.setBigDecimal("duration", restriction.getDuration())
					.setString("restrictions", restriction.getRestrictions())
					.setString("type", restriction.getType())
					.setString("systemUser", RCSConstants.SYSTEM_USER)
					.executeUpdate();
		}
		logFinish("createPlaybackWindowRestrictionsForAutoApprovedRecordings", start);
	}

	/**
	 * Gives every recording in auto_approved_recording a copy of the trial use field.
	 */
	public void createTrialUseFieldsForAutoApprovedRecordings(RecordingTrialUseFields trialUseField) {
		long start = logStart("createTrialUseFieldsForAutoApprovedRecordings");
		Long mappingId = trialUseField.getEntityMapping() != null ? trialUseField.getEntityMapping().getMappingId() : null;
		getSession().createSQLQuery("insert into rec_trial_use_fields \n" +
				"	(trial_use_field_id, recording_id, asset_type, name, value_type, value, description, mapping_id, created_by, updated_by, create_date, update_date) \n" +
				"select nextval('rec_trial_use_fields_seq'), aar.recording_id, :assetType, :name, :valueType, :value, :description, :mappingId, :systemUser, :systemUser, current_timestamp, current_timestamp \n" +
				"from auto_approved_recording aar")
				.setParameter("assetType", trialUseField.getAssetType(), StandardBasicTypes.INTEGER)
				.setString("name", trialUseField.getName())
				.setParameter("valueType", trialUseField.getValueType(), StandardBasicTypes.INTEGER)
				.setString("value", trialUseField.getValue())
				.setString("description", trialUseField.getDescription())
				.setParameter("mappingId", mappingId, StandardBasicTypes.LONG)
				.setString("systemUser", RCSConstants.SYSTEM_USER)
				.executeUpdate();
		logFinish("createTrialUseFieldsForAutoApprovedRecordings", start);
	}
}
