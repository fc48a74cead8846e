package com.sysavio.tstv.rcs.dao;

import com.sysavio.tstv.rcs.util.RCSConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;

/**
 * Data access object for the recording request queue (RecordingQueue). Single messages are built
 * by RecordingQueueHelper and saved through save(); the bulk dispatch methods build the same rows
 * in SQL, one for the RM of the recording's pool and one for each of its mirror RMs.
 */
public class RecordingQueueDao extends BaseDao {

	private static final Log log = LogFactory.getLog(RecordingQueueDao.class);

	/**
	 * Removes every queued message.
	 */
	public void truncate() {
		long start = logStart("truncate recording_queue");
		getSession().createSQLQuery("truncate table recording_queue").executeUpdate();
		logFinish("truncate recording_queue", start);
	}

	/**
	 * Queues an update request for every recording listed in auto_approved_recording, with the
	 * contract of the recording's right.
	 */
	public void dispatchRecordingRequestForNewRecordings() {
		long start = logStart("dispatchRecordingRequestForNewRecordings");
		try {
			dispatchRecordingRequests(
					"	join auto_approved_recording aar on (aar.recording_id = recording.recording_id) \n",
					"recording.right_id",
					RCSConstants.RecordingRequestType.UPDATE_REQUEST);
		} catch (RuntimeException re) {
			log.error("dispatchRecordingRequestForNewRecordings failed", re);
			throw re;
		}
		logFinish("dispatchRecordingRequestForNewRecordings", start);
	}

	/**
	 * Queues a delete request for every recording of the recordables listed in
	 * invalid_recordable_rights_map, matched by schedule and by the RM of the recording's pool, with
	 * the contract of the invalid recordable's right. These are the recordings that
	 * RecordingLogDao.createLogForRecordingsOfInvalidRecordables writes its log rows for.
	 */
	public void dispatchDeleteRecordingRequestOfInvalidRecordables() {
		long start = logStart("dispatchDeleteRecordingRequestOfInvalidRecordables");
		try {
			dispatchRecordingRequests(
					"	join invalid_recordable_rights_map invalid on (invalid.schedule_id = recording.schedule_id AND invalid.rm_id = rtc_pool.rm_id) \n",
					"invalid.right_id",
					RCSConstants.RecordingRequestType.DELETE_REQUEST);
		} catch (RuntimeException re) {
			log.error("dispatchDeleteRecordingRequestOfInvalidRecordables failed", re);
			throw re;
		}
		logFinish("dispatchDeleteRecordingRequestOfInvalidRecordables", start);
	}

	/**
	 * Inserts one queue row per selected recording and target RM: the RM of the recording's pool
	 * with that pool, and each non-deleted mirror of it with the mirror's own pool. As in
	 * RecordingQueueHelper, station offset and headend come from the recording's own RM, and a
	 * recording whose station is not in that RM's lineup gets no row. The advisories are the
	 * trimmed non-null advisory texts of the program joined by "|", and the poster fields are
	 * copied only when the recording has a poster asset id.
	 *
	 * @param recordingJoin join clause that selects the recordings
	 * @param rightIdColumn column holding the right whose contract is sent
	 * @param requestType request type of the queued messages
	 */
	private void dispatchRecordingRequests(String recordingJoin, String rightIdColumn, Byte requestType) {
		SQLQuery query = getSession().createSQLQuery(
				"insert into recording_queue ( \n" +
				"	recording_queue_id, state, request_type, rm_id, rm_name, rm_ip_address, rm_port, pool_id, headend_name, \n" +
				"	recording_id, contract_id, offset_start_time, offset_end_time, recording_mode, priority, \n" +
				"	program_title, program_description, package_asset_id, title_asset_id, movie_asset_id, \n" +
				"	poster_asset_id, poster_description, poster_image_name, licence_start_date, license_end_date, \n" +
				"	schedule_id, schedule_start_time, schedule_end_time, schedule_duration, station_id, station_offset, \n" +
				"	program_id, episode_title, year_program, hd_tv, cc, repeat, advisories, \n" +
				"	rti_start_time, rti_duration, rti_restrictions, vod_start_time, vod_duration, vod_restrictions, \n" +
				"	qc_start_time, qc_duration, qc_restrictions, \n" +
				"	provider_qa_contact, catalog_entry, billing_id, mpaa_rating, tv_rating, provider_id, provider_name, \n" +
				"	product, category, audio_type, max_copies, preview_period, redundancy_count, \n" +
				"	created_by, updated_by, create_date, update_date \n" +
				") \n" +
				"select \n" +
				"	nextval('recording_queue_seq'), :state, :requestType, target.rm_id, target.name, target.ip_address, target.port, \n" +
				"	case when target.rm_id = rm.rm_id then recording.pool_id \n" +
				"		else (select min(mirror_pool.pool_id) from rtc_pool mirror_pool where mirror_pool.rm_id = target.rm_id) end, \n" +
				"	headend.headend_location, \n" +
				"	recording.recording_id, contract_right.contract_id, recording.offset_start_time, recording.offset_end_time, \n" +
				"	recording.recording_mode, recording.priority, recording.program_title, recording.program_description, \n" +
				"	recording.asset_id, recording.title_asset_id, recording.movie_asset_id, \n" +
				"	case when coalesce(recording.poster_asset_id, '') <> '' then recording.poster_asset_id end, \n" +
				"	case when coalesce(recording.poster_asset_id, '') <> '' then recording.poster_description end, \n" +
				"	case when coalesce(recording.poster_asset_id, '') <> '' then recording.poster_image_name end, \n" +
				"	recording.licence_start_date, recording.license_end_date, \n" +
				"	schedule.schedule_id, schedule.start_time, schedule.end_time, schedule.duration, schedule.station_id, \n" +
				"	rm_lineup.off_set, \n" +
				"	program.program_id, program.episode_title, program.year_program, schedule.hd_tv, schedule.cc, schedule.repeat, \n" +
				"	nullif(concat_ws('|', trim(program.advisory_desc1), trim(program.advisory_desc2), trim(program.advisory_desc3), \n" +
				"		trim(program.advisory_desc4), trim(program.advisory_desc5), trim(program.advisory_desc6)), ''), \n" +
				"	rti.start_time, rti.duration, rti.restrictions, vod.start_time, vod.duration, vod.restrictions, \n" +
				"	qc.start_time, qc.duration, qc.restrictions, \n" +
				"	recording.provider_qa_contact, recording.catalog_entry, recording.billing_id, recording.mpaa_rating, \n" +
				"	recording.tv_rating, recording.provider_id, recording.provider_name, recording.product, recording.category, \n" +
				"	recording.audio_type, recording.max_copies, recording.preview_period, recording.redundancy_count, \n" +
				"	:systemUser, :systemUser, current_timestamp, current_timestamp \n" +
				"from \n" +
				"	recording \n" +
				"	join rtc_pool on (recording.pool_id = rtc_pool.pool_id) \n" +
				recordingJoin +
				"	join rm on (rtc_pool.rm_id = rm.rm_id) \n" +
				"	join schedule on (recording.schedule_id = schedule.schedule_id) \n" +
				"	join program on (schedule.program_id = program.program_id) \n" +
				"	join rm_lineup on (rm_lineup.rm_id = rm.rm_id AND rm_lineup.station_id = schedule.station_id) \n" +
				"	left join headend on (rm.headend_id = headend.headend_id) \n" +
				"	left join right_ contract_right on (contract_right.right_id = " + rightIdColumn + ") \n" +
				"	left join playback_window_restrictions rti on (rti.recording_id = recording.recording_id AND rti.type in ('RTI', 'RTI & VOD')) \n" +
				"	left join playback_window_restrictions vod on (vod.recording_id = recording.recording_id AND vod.type in ('VOD', 'RTI & VOD')) \n" +
				"	left join playback_window_restrictions qc on (qc.recording_id = recording.recording_id AND qc.type = 'QC') \n" +
				"	join ( \n" +
				"		select primary_rm.rm_id as primary_rm_id, primary_rm.rm_id, primary_rm.name, primary_rm.ip_address, primary_rm.port \n" +
				"		from rm primary_rm \n" +
				"		union all \n" +
				"		select mirror_rm.parent_rm_id, mirror_rm.rm_id, mirror_rm.name, mirror_rm.ip_address, mirror_rm.port \n" +
				"		from rm mirror_rm where mirror_rm.parent_rm_id is not null AND mirror_rm.is_deleted = 0 \n" +
				"	) target on (target.primary_rm_id = rm.rm_id)");
		query.setByte("state", RCSConstants.RecordingQueueState.INITIAL_STATE);
		query.setByte("requestType", requestType);
		query.setString("systemUser", RCSConstants.SYSTEM_USER);
		query.executeUpdate();
	}
}
