/*
 * Declares what callers need for alarms and activity logs: paged alarm and event-log searches,
 * each paired with a count method that takes the same user id; overloads that add an entry with or
 * without an error code, severity and component; lookup and acknowledgement of one alarm by id;
 * and removal of the entries of one RTC or RM component.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.dto.EventQuerySummary;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.model.Alarm;
import com.sysavio.tstv.rcs.model.AlarmActivityLog;

import java.util.List;

/**
 * Contract for writing and reading the alarms and activity-log entries.
 */
public interface IAlarmActivityLogHelper {

	public String getAllSelectedComponents(String[] rmNameValues, String[] rtcNameValues, Boolean isAllRmSelected,
			Boolean isAllRtcSelected) throws RCSException;

	public List<Alarm> getAllAlarms(PaginationInfo paginationInfo, Long userId) throws RCSException;

	public long searchAlarmCount(PaginationInfo paginationInfo, Long userId) throws RCSException;

	/**
	 * Its count counterpart, searchEventLogCount, takes the same query summary and user id but no
	 * pagination info.
	 */
	public List<Alarm> searchEventLog(EventQuerySummary eqSummary, PaginationInfo paginationInfo, Long userId)
			throws RCSException;

	public long searchEventLogCount(EventQuerySummary eqSummary, Long userId) throws RCSException;

	public void addActivityLog(String description, String eventName);

	public void addActivityLog(String description, String eventName, String component);

	public void addAlarmActivityLog(AlarmActivityLog alarmActivityLog);

	public void addAlarmActivityLog(int errorCode, byte severity, String description, String eventName);

	public void addAlarmActivityLog(int errorCode, byte severity, String description, String eventName,
			String component);

	public Alarm findByAlarmId(Long id);

	public void acknowledgeAlarm(Long id);

	public void save(AlarmActivityLog liveObject);

	/**
	 * Both delete methods name the entries to remove only by the component string.
	 */
	public void deleteRtcAlarmAndActivityLog(String component);

	public void deleteRmAlarmAndActivityLog(String component);
}
