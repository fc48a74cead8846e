package com.sysavio.tstv.rcs.dto;

import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcs.util.ConfigSettingCache;
import com.sysavio.tstv.rcs.util.RCSConstants;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * The maintenance window of RCS or of an RM as shown and edited on a page: start date and start
 * time as text in the window's time zone, and the length in minutes. A blank start date means no
 * window.
 */
public class MaintenanceWindowDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Start date and time are read together in the configured date time format, as the program
	 * guide reads its start date and time.
	 */
	private String startDate = "";
	private String startTime = "";
	/**
	 * Length of the window in minutes
	 */
	private long duration;
	/**
	 * Time zone of the start date and time
	 */
	private String timezoneId = "UTC";

	/**
	 * No window, in UTC.
	 */
	public MaintenanceWindowDto() {
	}

	/**
	 * The RCS window, shown in the application's display time zone, or in UTC when none is set.
	 * 
	 * @param window
	 *            the window, or null for none
	 */
	public MaintenanceWindowDto(MaintenanceWindow window) {
		this(window, getDisplayTimezoneId());
	}

	/**
	 * @param window
	 *            the window, or null for none
	 * @param timezoneId
	 *            the time zone to show the window in
	 */
	public MaintenanceWindowDto(MaintenanceWindow window, String timezoneId) {
		this.timezoneId = timezoneId;
		if (window != null) {
			this.startDate = format(window.getStartTime(), "global.dateFormat");
			this.startTime = format(window.getStartTime(), "global.timeFormat");
			this.duration = window.getDuration();
		}
	}

	/**
	 * The calendar in the window's time zone, in the configured format the page asks for, so that
	 * the start reads back with the configured date time format.
	 */
	private String format(Calendar calendar, String formatKey) {
		SimpleDateFormat format = new SimpleDateFormat(ConfigReader.getResourceProperty(formatKey));
		format.setTimeZone(TimeZone.getTimeZone(timezoneId));
		return format.format(calendar.getTime());
	}

	private static String getDisplayTimezoneId() {
		String timezoneId = ConfigSettingCache.getConfigSettingCache().getValue(
				RCSConstants.ConfigKeys.APPLICATION_TIMEZONE_KEY);
		return CommonUtils.isValidTimeZone(timezoneId) ? timezoneId : "UTC";
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getTimezoneId() {
		return timezoneId;
	}

	public void setTimezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
	}

	/**
	 * The start as a calendar, or null when the start date is blank or the start does not parse.
	 */
	private Calendar getStartDateTime() {
		if (StringUtils.isBlank(startDate)) {
			return null;
		}
		String startTimeText = (startTime == null) ? "" : startTime.trim();
		return CommonUtils.convertToCalendar(startDate.trim() + " " + startTimeText,
				TimeZone.getTimeZone(timezoneId));
	}

	/**
	 * Checks a new or changed window. A blank start date is valid, as it means no window.
	 * 
	 * @return the resource keys of the errors found, empty when the window is valid
	 */
	public ArrayList<String> validateMaintenanceWindow() {
		ArrayList<String> errorKeys = new ArrayList<String>();
		if (StringUtils.isBlank(startDate)) {
			return errorKeys;
		}
		Calendar start = getStartDateTime();
		if (start == null) {
			errorKeys.add(RCSConstants.ErrorMessageKey.INVALID_MAINTENANCE_WINDOW);
			return errorKeys;
		}
		if (duration <= 0) {
			errorKeys.add(RCSConstants.ErrorMessageKey.MAINTENANCE_WINDOW_INVALID_DURATION);
		}
		if (start.before(Calendar.getInstance())) {
			errorKeys.add(RCSConstants.ErrorMessageKey.MAINTENANCE_WINDOW_START_TIME_BEFORE_CURRENT_TIME);
		}
		return errorKeys;
	}

	/**
	 * Checks a new length for a window that has already started: the window must still end in the
	 * future.
	 * 
	 * @return the resource keys of the errors found, empty when the length is valid
	 */
	public ArrayList<String> validateDurationChange() {
		ArrayList<String> errorKeys = new ArrayList<String>();
		if (duration <= 0) {
			errorKeys.add(RCSConstants.ErrorMessageKey.MAINTENANCE_WINDOW_INVALID_DURATION);
			return errorKeys;
		}
		Calendar start = getStartDateTime();
		if (start == null) {
			errorKeys.add(RCSConstants.ErrorMessageKey.INVALID_MAINTENANCE_WINDOW);
			return errorKeys;
		}
		if (getEndDateTime(start).before(Calendar.getInstance())) {
			errorKeys.add(RCSConstants.ErrorMessageKey.MAINTENANCE_WINDOW_END_TIME_BEFORE_CURRENT_TIME);
		}
		return errorKeys;
	}

	private Calendar getEndDateTime(Calendar start) {
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MINUTE, (int) duration);
		return end;
	}

	/**
	 * Copies start, end and length into the given window. The start must parse; callers check the
	 * start date is not blank first.
	 * 
	 * @return true if the window changed
	 */
	public boolean updateMaintenanceWindow(MaintenanceWindow window) {
		Calendar start = getStartDateTime();
		boolean changed = window.getStartTime() == null
				|| window.getStartTime().getTimeInMillis() != start.getTimeInMillis()
				|| window.getDuration() != duration;
		if (changed) {
			window.setStartTime(start);
			window.setEndTime(getEndDateTime(start));
			window.setDuration(duration);
		}
		return changed;
	}
}
