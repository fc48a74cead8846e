package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dto.EventQuerySummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;
import com.sysavio.tstv.rcs.model.DateTimeRangeModel;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;

/**
 * A data access object (DAO) providing persistence and search support for
 * AlarmActivityLog entities.
 * 
 * @see com.sysavio.tstv.rcs.model.AlarmActivityLog
 */
public class AlarmActivityLogDao extends BaseDao
{
	private static final Log log = LogFactory.getLog(AlarmActivityLogDao.class);

	/**
	 * Hibernate persist function to persist the instance on the database.
	 * 
	 * @param transientInstance the instance to be persisted.
	 */
	public void persist(AlarmActivityLog transientInstance) {
		log.debug("persisting AlarmActivitylog instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * Hibernate saveOrUpdate function to persist the instance on the database.
	 * 
	 * @param instance the instance to be persisted.
	 */
	public void attachDirty(AlarmActivityLog instance) {
		log.debug("attaching dirty AlarmActivitylog instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}
	
	/**
	 * Hibernate lock function to reattach the instance to the session.
	 * 
	 * @param instance the instance to be attached.
	 */
	public void attachClean(AlarmActivityLog instance) {
		log.debug("attaching clean AlarmActivitylog instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}
	
	/**
	 * Hibernate delete function to remove the instance from the database.
	 * 
	 * @param persistentInstance the instance to be deleted.
	 */
	public void delete(AlarmActivityLog persistentInstance) {
		log.debug("deleting AlarmActivitylog instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}
		
	/**
	 * Hibernate merge function to persist the instance on the database.
	 * 
	 * @param detachedInstance the instance to be merged.
	 */
	public AlarmActivityLog merge(AlarmActivityLog detachedInstance) {
		log.debug("merging AlarmActivitylog instance");
		try {
			AlarmActivityLog result = (AlarmActivityLog) getSession().merge(
					detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}
	
	/**
	 * Finds a AlarmActivityLog instance based on the alarm log id.
	 * 
	 * @param id the Id of the instance to be searched.
	 * @return the AlarmActivityLog instance searched.
	 */
	public AlarmActivityLog findById(BigDecimal id)
	{
		log.debug("getting AlarmActivitylog instance with id: " + id);
		try {
			AlarmActivityLog instance = (AlarmActivityLog) getSession().get(
					"com.sysavio.tstv.rcs.model.AlarmActivityLog", id.longValue());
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
	 * Finds AlarmActivityLog instances based on the properties of the given instance.
	 * 
	 * @param instance the instance to be searched.
	 * @return the searched AlarmActivityLog instances.
	 */
	@SuppressWarnings("unchecked")
	public List<AlarmActivityLog> findByExample(AlarmActivityLog instance) {
		log.debug("finding AlarmActivitylog instance by example");
		try {
			List<AlarmActivityLog> results = (List<AlarmActivityLog>) getSession().createCriteria(
			"com.sysavio.tstv.rcs.model.AlarmActivityLog").add(
					Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	/**
	 * Retrieve all alarms based on pagination details.
	 * 
	 * @param paginationInfo Pagination object that contains details 
	 * like number of rows per page, column used for sorting etc.
	 * @param userId Id of the current user
	 * @return the alarm list
	 */
	@SuppressWarnings("unchecked")
	public List<Alarm> getAllAlarms(PaginationInfo paginationInfo, Long userId)
	{
		log.debug("getting all AlarmActivityLog's");
		
		try{
			StringBuilder allRMQuery = new StringBuilder();
			StringBuilder allRTCQuery = new StringBuilder();
			//Get the list of all RM's that User is associated with
			allRMQuery.append("select rm.rmId from Rm rm"
					+" where rm.rmId in (select r.rmId from Rm r, Rm r1, UserRmMap urm where urm.id.rmId=r.rmId  and urm.id.userId=:userId"
					+" and  r.isDeleted= false)"
					+" or rm.rmId in (select r1.rmId from Rm r, Rm r1, UserRmMap urm where urm.id.rmId=r.rmId and r1.parentRm.rmId =r.rmId and urm.id.userId=:userId and  r1.isDeleted= false)");
			
			//Get the list of all RTC that user is associated with
			allRTCQuery.append("SELECT rtc.rtcId " 
					+ " FROM Rtc rtc, " 
					+ " RtcPool rp, " 
					+ " Rm rm, " 
					+ " UserRmMap urm "
					+ " WHERE urm.id.rmId = rm.rmId"
					+ " AND urm.id.userId = :userId "
					+ " AND rtc.rtcPool = rp "
					+ " AND rm.isDeleted =false"
					+ " AND rp.rm.rmId in (").append(allRMQuery.toString()).append(")");	
			
		
			StringBuilder queryBuilder = new StringBuilder();

			queryBuilder.append(" select alarm from Alarm alarm");
			queryBuilder.append(" where (alarm.component = 'RCS'");
			queryBuilder.append(" or");
			queryBuilder.append(" (substr(alarm.component,1,instr(alarm.component,'-')-1) is not null");
			queryBuilder.append(" and substr(alarm.component,1,instr(alarm.component,'-')-1) in (");
			queryBuilder.append(allRMQuery.toString());
			queryBuilder.append(") and substr(alarm.component,instr(alarm.component,'-')+1) in (");
			queryBuilder.append(allRTCQuery.toString());
			queryBuilder.append(")) or");
			queryBuilder.append(" (substr(alarm.component,1,instr(alarm.component,'-')-1) is null");
			queryBuilder.append(" and alarm.component <> 'RCS' and alarm.component in (");
			queryBuilder.append(allRMQuery.toString());
			queryBuilder.append(")) )");
			
			if((paginationInfo.getSortCriterion()!=null)
					&& (!paginationInfo.getSortCriterion().isEmpty())
					&& isSortIdentifier(paginationInfo.getSortCriterion())){
				String sortCriterion = paginationInfo.getSortCriterion();
				queryBuilder.append(" order by ");
				if(!sortCriterion.equals("createDate")) {
					queryBuilder.append("upper(");
				}
				queryBuilder.append(" ").append(sortCriterion).append(" ");
				if(!sortCriterion.equals("createDate")) {
					queryBuilder.append(")  ");
				}
				queryBuilder.append(getSortDirectionString(paginationInfo.getSortDirection()));
			}
			else{
				queryBuilder.append(" order by alarm.id desc");
			}

			log.debug("getAllAlarms query:"+queryBuilder.toString());
			
			Query query = getSession().createQuery(queryBuilder.toString());
			query.setLong("userId", userId);
			query.setFirstResult(paginationInfo.getResultStartingIndex());
			query.setMaxResults(paginationInfo.getResultsPerPage());
		
			List<Alarm> results = (List<Alarm>) query.list();
			log.debug("getAllAlarms successful, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("getAllAlarms failed", re);
			throw re;
		}
	}
	/**
	 * Retrieve alarm count in the alarms data table.
	 * 
	 * @return count of current alarms
	 */
	public long searchAlarmCount(PaginationInfo paginationInfo, Long userId)
	{
		log.debug("getting count for searchAlarmCount");
		try{
			StringBuilder allRMQuery = new StringBuilder();
			StringBuilder allRTCQuery = new StringBuilder();
			//Get the list of all RM's that User is associated with
			allRMQuery.append("select rm.rmId from Rm rm"
					+" where rm.rmId in (select r.rmId from Rm r, Rm r1, UserRmMap urm where urm.id.rmId=r.rmId  and urm.id.userId=:userId"
					+" and  r.isDeleted= false)"
					+" or rm.rmId in (select r1.rmId from Rm r, Rm r1, UserRmMap urm where urm.id.rmId=r.rmId and r1.parentRm.rmId =r.rmId and urm.id.userId=:userId and  r1.isDeleted= false)");
			
			//Get the list of all RTC that user is associated with
			allRTCQuery.append("SELECT rtc.rtcId " 
					+ " FROM Rtc rtc, " 
					+ " RtcPool rp, " 
					+ " Rm rm, " 
					+ " UserRmMap urm "
					+ " WHERE urm.id.rmId = rm.rmId"
					+ " AND urm.id.userId = :userId "
					+ " AND rtc.rtcPool = rp "
					+ " AND rm.isDeleted =false"
					+ " AND rp.rm.rmId in (").append(allRMQuery.toString()).append(")");
			StringBuilder queryBuilder = new StringBuilder();

			queryBuilder.append(" select count(alarm.id) from Alarm alarm");
			queryBuilder.append(" where (alarm.component = 'RCS'");
			queryBuilder.append(" or");
			queryBuilder.append(" (substr(alarm.component,1,instr(alarm.component,'-')-1) is not null");
			queryBuilder.append(" and substr(alarm.component,1,instr(alarm.component,'-')-1) in (");
			queryBuilder.append(allRMQuery.toString());
			queryBuilder.append(") and substr(alarm.component,instr(alarm.component,'-')+1) in (");
			queryBuilder.append(allRTCQuery.toString());
			queryBuilder.append(")) or");
			queryBuilder.append(" (substr(alarm.component,1,instr(alarm.component,'-')-1) is null");
			queryBuilder.append(" and alarm.component <> 'RCS' and alarm.component in (");
			queryBuilder.append(allRMQuery.toString());
			queryBuilder.append(")) )");
			Query query = getSession().createQuery(queryBuilder.toString());
			query.setLong("userId", userId);
			return (Long) query.iterate().next();
		} catch (RuntimeException re) {
			log.error("failed to get searchAlarmCount--", re);
			throw re;
		}
	}
	
	/**
	 * Construct a query for the Event Log search based on the search criterials.
	 * 
	 * @param eqSummary EventQuerySummary object
	 * @return query String
	 */
	private String getEventQuery(EventQuerySummary eqSummary) throws RCSException
	{	
		Boolean isRcsSelected = new Boolean(false);
		Boolean isAllRmSelected = new Boolean(false);
		Boolean isAllRtcSelected = new Boolean(false);
		Boolean isAllRmAllRtcSelected = new Boolean(false);
		Boolean isAllComponentSelected = new Boolean(false);
		Boolean isAllErrorCodeSelected = new Boolean(false);
		StringBuilder components = new StringBuilder();// component name string
		StringBuilder errorCodes = new StringBuilder();// error code string
		StringBuilder query = new StringBuilder();
		String[] rmNameValues = eqSummary.getRmNameValues();
		String[] rtcNameValues = eqSummary.getRtcNameValues();
		String severity = eqSummary.getSeverity();
		String[] errorCodeValues = eqSummary.getErrorCodeValues();
		String selectedErrorCodes = "";
		String event = eqSummary.getEvent();
		StringBuilder allRMQuery = new StringBuilder();
		StringBuilder allRTCQuery = new StringBuilder();
		
		//Get the list of all RM's that User is associated with
		allRMQuery.append("select rm.rmId from Rm rm"
				+" where rm.rmId in (select r.rmId from Rm r, Rm r1, UserRmMap urm where urm.id.rmId=r.rmId  and urm.id.userId=:userId"
				+" and  r.isDeleted= false)"
				+" or rm.rmId in (select r1.rmId from Rm r, Rm r1, UserRmMap urm where urm.id.rmId=r.rmId and r1.parentRm.rmId =r.rmId and urm.id.userId=:userId and  r1.isDeleted= false)");
		
		//Get the list of all RTC that user is associated with
		allRTCQuery.append("SELECT rtc.rtcId " 
				+ " FROM Rtc rtc, " 
				+ " RtcPool rp, " 
				+ " Rm rm, " 
				+ " UserRmMap urm "
				+ " WHERE urm.id.rmId = rm.rmId"
				+ " AND urm.id.userId = :userId "
				+ " AND rtc.rtcPool = rp "
				+ " AND rm.isDeleted =false"
				+ " AND rp.rm.rmId in (").append(allRMQuery.toString()).append(")");
		
		DateTimeRangeModel dateTimeRangeModel = eqSummary.getDateTimeRangeModel();

		/*The rm string values would be of the following form
		 * 1. rmId
		 * 2. rmId - rtcId
		 * 3. "RCS" - represents the RCS component
		 */
		
		//If RCS component is selected add that to a list of components
		if(eqSummary.getIsRcsSelected()){
			isRcsSelected = true;
			components.append("'RCS'");
		}
		
		
		//For all RM component selected
		if (eqSummary.getRmNameValues() != null){ 
			
			for (int index = 0; index < rmNameValues.length; index++) {
				if (rmNameValues[index].equalsIgnoreCase("ALL")){//If all RM's are selected
					isAllRmSelected = true;
					break;
				}
			}
		}

		//For all RTC component selected
		if (rtcNameValues != null) { 
			
			for (int index = 0 ; index < rtcNameValues.length; index++){	
				
				if(rtcNameValues[index].equalsIgnoreCase("ALL")){//If all RTC's are selected
					isAllRtcSelected = true;
					break;
				}
			}
		}
		
		/*
		 * The following if statements arrange the components in to the following order
		 * 1. RCS
		 * 2. RMid
		 * 3. RMid - RTCid
		 */
		
		//If RCS, all RM's and all RTC's are selected
		if(isRcsSelected && isAllRmSelected && isAllRtcSelected){//All components are included in this case
			isAllComponentSelected = true;
		}
		//If all RM's and RTC's are included except RCS is not selected
		else if (isAllRmSelected && isAllRtcSelected){
			isAllRmAllRtcSelected = true;
		}
		// If individual RM's or RTC's are selected without All RM's and All RTC's 
		else{
			
			//Retrieving the list of selected components
			String rmrtc = RCSHelperFactory.getHelperFactory().
			getAlarmActivityLogHelper().getAllSelectedComponents(rmNameValues,rtcNameValues,isAllRmSelected,isAllRtcSelected);
			
			//Adding the RCS component to the front of the list followed by RMid and RMid-RTCid pairs
			if(isRcsSelected && rmrtc.length() >= 1){
				components.append(",");
			}
			components.append(rmrtc);
		}
		
		//compose error code string
		if (errorCodeValues != null){ 
			
			for (int i = 0; i < errorCodeValues.length; i++) {
				
				if(errorCodeValues[i].equalsIgnoreCase("ALL")){//If all Error codes are selected
					isAllErrorCodeSelected = true;
					break;
				}
				else{
					errorCodes.append(Long.parseLong(errorCodeValues[i].trim()) + ",");
				}
			}
			
			if(! isAllErrorCodeSelected && errorCodes.length() > 0){
				selectedErrorCodes = errorCodes.toString();		
				
				// get rid of trailing comma
				selectedErrorCodes = selectedErrorCodes.substring(0, selectedErrorCodes.lastIndexOf(','));
			}
		}
		
		//compose the query string
		query.append(" select alarm from Alarm alarm");
		query.append(" where (alarm.component = 'RCS'");
		query.append(" or");
		query.append(" (substr(alarm.component,1,instr(alarm.component,'-')-1) is not null");
		query.append(" and substr(alarm.component,1,instr(alarm.component,'-')-1) in (");
		query.append(allRMQuery.toString());
		query.append(" ) and substr(alarm.component,instr(alarm.component,'-')+1) in (");
		query.append(allRTCQuery.toString());
		query.append("))");
		query.append(" or");
		query.append(" (substr(alarm.component,1,instr(alarm.component,'-')-1) is null");
		query.append(" and alarm.component <> 'RCS' and alarm.component in (");
		query.append(allRMQuery.toString());
		query.append(")) )");
		
		if (!isAllComponentSelected){
			//When all rm's and rtc's are selected and RCS not selected,
			//exclude the RCS component from the search
			if(isAllRmAllRtcSelected){
				components.append("'");
				components.append("RCS");
				components.append("'");
				query.append(" and alarm.component not in ("+components+")");
			}
			else{
				query.append(" and alarm.component in ("+components+")");
			}
		}
		
		if (!dateTimeRangeModel.getStartDate().trim().isEmpty()){
			query.append(" and alarm.createDate >= to_timestamp_tz('"+CommonUtils.formatCalendarDateTimeWithTimeZone(dateTimeRangeModel.getStartDateTime(), dateTimeRangeModel.getStartDateTime().getTimeZone().getID()) + "', 'mm-dd-yyyy hh24:mi:ss tzr')");
			if (!dateTimeRangeModel.getEndDate().trim().isEmpty()){
				query.append(" and alarm.createDate <= to_timestamp_tz('"+CommonUtils.formatCalendarDateTimeWithTimeZone(dateTimeRangeModel.getEndDateTime(), dateTimeRangeModel.getEndDateTime().getTimeZone().getID())+ "', 'mm-dd-yyyy hh24:mi:ss tzr')");
			}
		}
		if (!severity.isEmpty() && ! severity.equalsIgnoreCase("ALL"))
			query.append(" and alarm.severity = "+Long.parseLong(severity.trim()));
		
		if (errorCodeValues != null && ! isAllErrorCodeSelected && !selectedErrorCodes.isEmpty())
			query.append(" and alarm.errorCode in ("+selectedErrorCodes+")");
		
		if (!event.isEmpty() && ! event.equalsIgnoreCase("ALL"))
			query.append(" and alarm.eventName = '"+StringEscapeUtils.escapeSql(event)+"'");
		
		return query.toString();
	}
	
	/**
	 * Retrieve search result list for the event log search
	 */
	@SuppressWarnings("unchecked")
	public List<Alarm> searchEventLog(EventQuerySummary eqSummary, PaginationInfo paginationInfo, Long userId) throws RCSException
	{
		log.debug("getting all searched EventLog's");
		try{
			String query = getEventQuery(eqSummary);
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(query);
			if((paginationInfo.getSortCriterion()!=null)
					&& (!paginationInfo.getSortCriterion().isEmpty())
					&& isSortIdentifier(paginationInfo.getSortCriterion())){
				String sortCriterion = paginationInfo.getSortCriterion();
				queryBuilder.append(" order by ");
				if(sortCriterion.equals("severity")){
					String severitySortString = " decode (severity, " 
							+ RCSConstants.SeverityConstant.WARNING_SEVERITY + ", '" + ConfigReader.getResourceProperty("severity.warning") + "', "
							+ RCSConstants.SeverityConstant.MINOR_SEVERITY + ", '" + ConfigReader.getResourceProperty("severity.minor") + "', "
							+ RCSConstants.SeverityConstant.MAJOR_SEVERITY + ", '" + ConfigReader.getResourceProperty("severity.major") + "', "
							+ RCSConstants.SeverityConstant.CRITICAL_SEVERITY + ", '" + ConfigReader.getResourceProperty("severity.critical") + "', "
							+ RCSConstants.SeverityConstant.INFORMATION_SEVERITY + ", '" + ConfigReader.getResourceProperty("severity.information") + "') ";
					queryBuilder.append(severitySortString);
				}else{
					if(!sortCriterion.equals("createDate") && !sortCriterion.equals("errorCode.errorCode")) {
						queryBuilder.append("upper(");
					}
					queryBuilder.append(" ").append(sortCriterion).append(" ");
					if(!sortCriterion.equals("createDate") && !sortCriterion.equals("errorCode.errorCode")) {
						queryBuilder.append(")  ");
					}
				}
				queryBuilder.append(getSortDirectionString(paginationInfo.getSortDirection()));
			}
			else{
				queryBuilder.append(" order by alarm.id desc");
			}
			log.debug("searchEventLog query: " + queryBuilder.toString());
			Query queryObject = getSession().createQuery(queryBuilder.toString());
			queryObject.setLong("userId", userId);
			queryObject.setFirstResult(paginationInfo.getResultStartingIndex());
			queryObject.setMaxResults(paginationInfo.getResultsPerPage());

			List<Alarm> results = (List<Alarm>) queryObject.list();

			log.debug("searchEventLog successful, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("searchEventLog failed", re);
			throw re;
		}
	}
	
	/**
	 * Get the count of event log search result.
	 * 
	 * @param eqSummary EventQuerySummary object
	 * @return count of the event log search result
	 */
	public long searchEventLogCount(EventQuerySummary eqSummary, Long userId) throws RCSException
	{
		log.debug("getting count for searchEventLogCount");
		try{
			String query = getEventQuery(eqSummary);
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(query);
			String countQuery = query.toString();

			countQuery = countQuery.replaceAll("select alarm from","select count(alarm.id) from ");
			log.debug("countQuery: " + countQuery);
			Query hqlQuery = getSession().createQuery(countQuery.toString());
			hqlQuery.setLong("userId", userId);
			return (Long) hqlQuery.iterate().next();
		} catch (RuntimeException re) {
			log.error("failed to get searchEventLogCount--", re);
			throw re;
		}
	}
	
	/**
	 * Get the alarm object for the given alarm id.
	 * 
	 * @param id the alarm id
	 * @return alarm
	 */
	public Alarm findByAlarmId(java.lang.Long id)
	{
		log.debug("getting Alarm instance with id: " + id);
		try {
			Alarm instance = (Alarm) getSession().get(
					"com.sysavio.tstv.rcs.model.Alarm", id);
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
	 * Delete the alarm and activity log records for the given RTC component.
	 * 
	 * @param component the RTC component
	 */
	public void deleteRtcAlarmAndActivityLog(String component)
	{
		try{
			String queryString = "";
			if(component != null && !component.isEmpty()){
				queryString  = new StringBuilder("delete from Alarm where component='").append(StringEscapeUtils.escapeSql(component)).append("'").toString();
				getSession().createQuery(queryString).executeUpdate();
			}
		} catch (RuntimeException re) {
			log.error("failed to get deleteComponentAlarmAndActivityLog--", re);
			throw re;
		}
	}
	
	/**
	 * Delete the alarm and activity log records for the given RM component.
	 * 
	 * @param component the RMcomponent
	 */
	public void deleteRmAlarmAndActivityLog(String component)
	{
		try{
			String queryString = "";
			if(component != null && !component.isEmpty()){
				queryString  = new StringBuilder("delete from Alarm where component like '").append(StringEscapeUtils.escapeSql(component)).append("%").append("'").toString();
				getSession().createQuery(queryString).executeUpdate();
			}
		} catch (RuntimeException re) {
			log.error("failed to get deleteComponentAlarmAndActivityLog--", re);
			throw re;
		}
	}

	/**
	 * Writes one activity entry for each recording listed in auto_approved_recording, with the
	 * text logRecordingCreation gives a single auto approved recording: the "RIGHTS" event uses
	 * rights_auto_approved_recording, any other event rules_auto_approved_recording. As there, the
	 * given component is the event name of the entries, and their component is RCS.
	 * 
	 * @param component the event name, RIGHTS or RECORDING_RULES
	 * @param name the name of the right or recording rule that created the recordings
	 */
	public void createLogForNewRecordingsCreation(String component, String name)
	{
		try{
			String message = "RIGHTS".equals(component) ? "rights_auto_approved_recording" : "rules_auto_approved_recording";
			// The {n} placeholders are filled in the database: recording id, right or rule name, RM
			// name, program title, station call sign and the schedule start as
			// DateTimeHelper.formatDate writes it. Descriptions are cut to 1023 characters, as
			// LogWriter does.
			String description = "replace(replace(replace(replace(replace(replace(:pattern, "
					+ "'{0}', cast(recording.recording_id as varchar)), "
					+ "'{1}', coalesce(:name, '')), "
					+ "'{2}', coalesce(rm.name, '')), "
					+ "'{3}', coalesce(program.title, '')), "
					+ "'{4}', coalesce(station.call_sign, '')), "
					+ "'{5}', to_char(schedule.start_time at time zone 'UTC', 'YYYY-MM-DD\"T\"HH24:MI:SS') || ' (UTC)')";
			String queryString = "insert into alarm_activitylog "
					+ "(id, type, severity, component, description, created_by, create_date, updated_by, update_date, event_name) "
					+ "select nextval('ALARM_ACTIVITYLOG_SEQ'), :type, :severity, 'RCS', substr(" + description + ", 1, 1023), "
					+ ":systemUser, current_timestamp, :systemUser, current_timestamp, :eventName "
					+ "from auto_approved_recording "
					+ "join recording on (recording.recording_id = auto_approved_recording.recording_id) "
					+ "join schedule on (recording.schedule_id = schedule.schedule_id) "
					+ "join program on (schedule.program_id = program.program_id) "
					+ "join station on (schedule.station_id = station.station_id) "
					+ "join rtc_pool on (recording.pool_id = rtc_pool.pool_id) "
					+ "join rm on (rtc_pool.rm_id = rm.rm_id)";
			Query query = getSession().createSQLQuery(queryString);
			query.setString("pattern", ConfigReader.getResourceProperty(message));
			query.setString("name", name);
			query.setByte("type", RCSConstants.TYPE_ACTIVITY);
			query.setByte("severity", RCSConstants.AlarmSeverity.Information.getCode());
			query.setString("systemUser", RCSConstants.SYSTEM_USER);
			query.setString("eventName", component);
			query.executeUpdate();
		} catch (RuntimeException re) {
			log.error("failed to createLogForNewRecordingsCreation--", re);
			throw re;
		}
	}

}
