package com.sysavio.tstv.rcs.util;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.ConfigSetting;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This class contains all the convenience, commonly used utilities related to the RCS.
 */
public class CommonUtils {
    
    /**
     * The parse and conversion methods clone these shared formatters before changing the zone, so
     * the shared instances keep the JVM default zone.
     */
    private static SimpleDateFormat  dateFormat     = new SimpleDateFormat(ConfigReader.getResourceProperty("global.dateFormat"));
    
    private static SimpleDateFormat  timeFormat     = new SimpleDateFormat(ConfigReader.getResourceProperty("global.timeFormat"));
    
    private static SimpleDateFormat  dateTimeFormat = new SimpleDateFormat(ConfigReader.getResourceProperty("global.dateTimeFormat"));
    
    public static SimpleDateFormat   EPG_COMPLETION_DATE_TIME_FORMATTER = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss z");
    
    private static SimpleDateFormat  timestampFormat = new SimpleDateFormat(ConfigReader.getResourceProperty("global.timestampFormat"));
    
    /**
     * These three are java.util.Formatter patterns, not SimpleDateFormat patterns.
     */
    private static final String CALENDAR_DATE_FORMAT = ConfigReader.getResourceProperty("global.calendarDateFormat");
    
    private static final String CALENDAR_DATE_TIME_FORMAT = ConfigReader.getResourceProperty("global.calendarDateTimeFormat");
    
    private static final String CALENDAR_TIME_FORMAT = ConfigReader.getResourceProperty("global.calendarTimeFormat");
    
    /**
     * Captured once at class load and used for exact-match lookups of zone ids.
     */
    private static final String[] timezoneIds = TimeZone.getAvailableIDs();
    
    /**
     * Clones and returns SimpleDateFormat used by the EPG Completion Notification Service.
     * 
     * @return New instance of SimpleDateFormat with format "MM-dd-yyyy HH:mm:ss z"
     */
    public static SimpleDateFormat getEPGCompletionDateTimeFormatter() {
        // Callers get their own copy, so changing its zone or parsing with it never touches the
        // shared instance.
        return (SimpleDateFormat) EPG_COMPLETION_DATE_TIME_FORMATTER.clone();
    }

    /**
     * Returns the number value.
     * 
     * @param value
     *            the value to parse
     * @return the number value.
     */
    public static int getIntValue(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            // The value must be a String or null; only NumberFormatException is caught. For
            // example, " 42 " gives 42 and "4.2" gives 0.
            return Integer.parseInt(((String) value).trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
    
    /**
     * Formats and returns the given date in the configured date format.
     * 
     * @param date
     *            the date to format
     * @return the formatted date in the configured date format.
     */
    public static String formatDate(Date date) {
        if (date != null) {
            return ((SimpleDateFormat) dateFormat.clone()).format(date);
        }
        return "";
    }
    
    /**
     * Return Date string in the configured calendar date format for the given Calendar date
     * @param cal
     * @return
     */
    private static String formatCalendarDate(Calendar cal) {
    	
    	if(cal !=null){
    		// The configured pattern is a String.format pattern, so it must use %t or %T
    		// conversions that accept a Calendar. Fields are read in the calendar's own zone,
    		// which is why callers convert the zone before formatting.
    		return String.format(CALENDAR_DATE_FORMAT, cal);
    	}
    	return null;
    } 
    
    /**
     * Return Date string in the configured calendar date format for the given Calendar date
     * in the given timezone
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateByTimeZone(Calendar cal, String timezoneId) {
    	
    	String dateStr = null;
    	
    	if(cal !=null){
    		
    		//Convert the calendar to given timezone
    		cal = getCalendarByTimeZone(cal, timezoneId);
    		dateStr =  String.format(CALENDAR_DATE_FORMAT, cal);
    		
    	}
    	return dateStr;
    }
    
    /**
     * Return Date string in the configured calendar date format for the given Calendar date
     * in UI Display Timezone
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateByUIDisplayTimeZone(Calendar cal) {
    	
    	String dateStr = null;
    	
    	if(cal !=null){
    		//Convert the calendar to the UI display timezone
    		cal = getUIDisplayTimezoneCalendar(cal);
    		dateStr =  formatCalendarDate(cal);
    		
    	}
    	return dateStr;
    }
    
    /**
     * Return the Date Time string in the configured calendar date time format for the given Calendar date
     * in the given timezone
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateTime(Calendar cal, String timezoneId) {
    	
    	String dateTimeStr = null;
    	
    	if(cal !=null){
    		//Convert the calendar to the given timezone
    		cal = getCalendarByTimeZone(cal, timezoneId);
    		dateTimeStr = String.format(CALENDAR_DATE_TIME_FORMAT, cal);
    		
    	}
    	return dateTimeStr;
    }
    
    
    /**
     * Return the Date Time string in the configured calendar date time format for the given Calendar date
     * in the given timezone
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateTime(Calendar cal, TimeZone timezone) {
    	// The timezone must not be null.
    	return formatCalendarDateTime(cal, timezone.getID());
    }
    
    /**
     * Return the Date Time string in the configured calendar date time format for the given Calendar date
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateTime(Calendar cal) {
    	// The zone is read before any null check, so a null cal throws here, unlike the String
    	// overload.
    	return formatCalendarDateTime(cal, cal.getTimeZone());
    }
    
    /**
     * Return the Date Time string in the configured calendar date time format followed by the time zone id
     * for the given Calendar date in the given timezone
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateTimeWithTimeZone(Calendar cal, String timezoneId) {
    	
    	String dateTimeStr = null;
    	
    	if(cal !=null){
    		//Convert the calendar to the given timezone
    		cal = getCalendarByTimeZone(cal, timezoneId);

    		StringBuilder dateTime = new StringBuilder(String.format(CALENDAR_DATE_TIME_FORMAT, cal)).append(" ").append(timezoneId);
    		dateTimeStr = dateTime.toString();
    	}
    	return dateTimeStr;
    }
    
    /**
     * Return the Date Time string in the configured calendar date time format followed by the time zone id
     * for the given Calendar date in the given timezone
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateTimeWithTimeZone(Calendar cal, TimeZone timezone) {
    	return formatCalendarDateTimeWithTimeZone(cal, timezone.getID());
    }
    
    /**
     * Return the Date Time string in the configured calendar date time format in UI Display timezone for the given Calendar date
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateTimeInUIDisplayTimeZone(Calendar cal) {
    	
    	String dateTimeStr = null;
    	
    	if(cal !=null){
    		//Convert the calendar to the UI display timezone
    		cal = getUIDisplayTimezoneCalendar(cal);
    		dateTimeStr = String.format(CALENDAR_DATE_TIME_FORMAT, cal);
    		
    	}
    	return dateTimeStr;
    }
    
    /**
     * Return the Date Time string in the configured calendar date time format in the DB server timezone,
     * followed by the time zone id, for the given Calendar date
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarDateTimeInDBServerTimeZone(Calendar cal) {
    	
    	String dateTimeStr = null;
    	
    	if(cal !=null){
    		//Convert the calendar to the DB server timezone
    		String timezoneId = ConfigSettingCache.getConfigSettingCache().getValue("APPLICATION_DB_SERVER_TIMEZONE_KEY");
    		// If the setting is missing, empty or unknown, the calendar keeps its own zone.
    		cal = getCalendarByTimeZone(cal, timezoneId);
    		
    		dateTimeStr = String.format(CALENDAR_DATE_TIME_FORMAT, cal) + " "+ timezoneId;
    		
    	}
    	return dateTimeStr;
    }
    
    /**
     * Return the Time string in the configured calendar time format for the given Calendar date
     * in the given timezone
     * 
     * @param cal
     * @return
     */
    public static String formatCalendarTime(Calendar cal, String timezoneId) {
    	
    	String timeStr = null;
    	
    	if(cal !=null){
    		//Convert the calendar to the given timezone
    		cal = getCalendarByTimeZone(cal, timezoneId);
    		timeStr = String.format(CALENDAR_TIME_FORMAT, cal);
    		
    	}
    	return timeStr;
    }
    
    
    /**
     * Formats and returns the given time in the configured time format.
     * 
     * @param date
     *            the date to format
     * @return the formatted time in the configured time format.
     */
    public static String formatTime(Date date) {
        if (date != null) {
            return ((SimpleDateFormat) timeFormat.clone()).format(date);
        }
        return "";
    }
    
    /**
     * Formats and returns the given date in the configured date time format.
     * 
     * @param date
     *            the date to format
     * @return the formatted date in the configured date time format.
     */
    public static String formatDateTime(Date date) {
        if (date != null) {
            return ((SimpleDateFormat) dateTimeFormat.clone()).format(date);
        }
        return "";
    }

    public static TimeZone getUTCTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }
    
    /**
     * Formats and returns the given date in the given format.
     * 
     * @param date
     *            the date to format
     * @param format
     *            the format to use when formatting date.
     * @return the formatted date
     */
    public static String formatDate(Date date, String format) {
        // A new formatter is built on every call because the pattern varies; an invalid pattern
        // throws even when date is null.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        if (date != null) {
            return dateFormat.format(date);
        }
        return "";
    }

    /**
     * Converts String to Date with default Timezone assumed to be UTC.
     * 
     * @param dateTimeInString
     *            the date and time in String
     * @return the Date or null if exception occurred
     */
    public static Date convertToDateTime(String dateTimeInString) {
        try {
            // The clone keeps setTimeZone from changing the shared dateTimeFormat.
            SimpleDateFormat sdf = (SimpleDateFormat) dateTimeFormat.clone();
            sdf.setTimeZone(getUTCTimeZone());
            return sdf.parse(dateTimeInString);
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Converts String to Calendar with given Timezone.
     * 
     * @param dateTimeInString
     *            the date and time in String
     * @return the Calendar or null if exception occurred
     */
    public static Calendar convertToCalendar(String dateTimeInString, TimeZone timeZone) {
        try {
            SimpleDateFormat sdf = (SimpleDateFormat) dateTimeFormat.clone();
            sdf.setTimeZone(timeZone);
            Date date = sdf.parse(dateTimeInString);
            // The calendar is created in the same zone the string was parsed in, so its fields
            // read back the same wall-clock values.
            Calendar cal = Calendar.getInstance(timeZone);
            cal.setTime(date);
            return cal;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts String to Date with default Timezone assumed to be UTC.
     * 
     * @param dateInString
     *            the date in String
     * @return the Date or null if exception occurred
     */
    public static Date convertToDate(String dateInString) {
        try {
            SimpleDateFormat sdf = (SimpleDateFormat) dateFormat.clone();
            sdf.setTimeZone(getUTCTimeZone());
            // Strict parsing rejects out-of-range fields; for example, February 30 is refused
            // instead of rolling into March. The other parse methods keep the lenient default.
            sdf.setLenient(false);
            return sdf.parse(dateInString);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts String to Date with default Timezone assumed to be UTC.
     * 
     * @param timeInString
     *            the time in String
     * @return the Date or null if exception occurred
     */
    public static Date convertToTime(String timeInString) {
        try {
            SimpleDateFormat sdf = (SimpleDateFormat) timeFormat.clone();
            sdf.setTimeZone(getUTCTimeZone());
            return sdf.parse(timeInString);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Formats the given Date in the destination timezone, or in UTC if no destination timezone is given.
     * 
     * @param sourceDateTime
     *            the Date to format.
     * @return the String containing the date time in the destination timezone.
     */
    public static String convertTimeZone(Date sourceDateTime, String destTZ) {

        SimpleDateFormat sdf = (SimpleDateFormat) dateTimeFormat.clone();
        if (destTZ != null) {
            // An unrecognised id makes TimeZone.getTimeZone return GMT, with no error.
            sdf.setTimeZone(TimeZone.getTimeZone(destTZ));
        } else {
            sdf.setTimeZone(getUTCTimeZone());
        }
        return sdf.format(sourceDateTime);
    }
    
    /**
     * Formats the given Date in the timestamp format in the destination timezone, or in UTC if none is given.
     * @param sourceDateTime the Date to format.
     * @return String containing date and time in destination timezone
     */
    public static String getTimestampFormatFromDate(Date sourceDateTime, String destTZ) {
    	
    	SimpleDateFormat sdf = (SimpleDateFormat) timestampFormat.clone();
    	if (destTZ != null) {
    		sdf.setTimeZone(TimeZone.getTimeZone(destTZ));
    	} else {
    		sdf.setTimeZone(getUTCTimeZone());
    	}
    	return sdf.format(sourceDateTime);
    }
    
    /**
     * Converts Date's timezone to UTC time zone
     * @param sourceDateTime the Date containing the time with user's time zone.
     * @return String containing date and time in UTC timezone
     */
    public static String convertTimeZoneToUTC(Date sourceDateTime) {
    	
    	return convertTimeZone(sourceDateTime, null);
    	
    }

    /**
     * Converts the given time string from the source timezone to the destination timezone; a null timezone means UTC.
     * 
     * @return the converted time string, or an empty string if the time cannot be parsed
     */
    public static String convertTimeZone(String time, String sourceTZ, String destTZ) {
        Date specifiedTime;
        // The same formatter parses and then formats, with only its zone switched in between, so
        // the instant is kept and only the wall-clock text changes: 08:00 parsed in
        // America/New_York in winter prints as 13:00 in UTC.
        SimpleDateFormat sdf = (SimpleDateFormat) dateTimeFormat.clone();

        if (sourceTZ != null) {
            sdf.setTimeZone(TimeZone.getTimeZone(sourceTZ));
        } else {
            sdf.setTimeZone(getUTCTimeZone());
        }
        try {
            specifiedTime = sdf.parse(time);
        } catch (Exception ex) {
            // An unparseable or null time gives an empty string here, where convertToDateTime
            // gives null.
            return "";
        }
        if (destTZ != null) {
            sdf.setTimeZone(TimeZone.getTimeZone(destTZ));
        } else {
            sdf.setTimeZone(getUTCTimeZone());
        }
        return sdf.format(specifiedTime);
    }

    /**
     * Converts the given time string from UTC to the destination timezone.
     * 
     * @return
     */
    public static String convertTimeZoneFromUTC(String time, String destTZ) {
        return convertTimeZone(time, null, destTZ);
    }

    /**
     * Converts the given time string from the source timezone to UTC.
     * 
     * @return
     */
    public static String convertTimeZoneToUTC(String time, String sourceTZ) {
        return convertTimeZone(time, sourceTZ, null);
    }

    /**
     * Helper method to change seconds into HH:MM
     */
    public static String convertIntoHHMM(Integer secsIn) {
        // Seconds are dropped, not rounded. For example, 3725 gives hours 1, remainder 125 and
        // minutes 2, which prints "01:02". Hours of 100 or more print with three digits, and a
        // null argument throws on unboxing.
        int hours = secsIn / 3600, remainder = secsIn % 3600, minutes = remainder / 60;
        return ((hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes);
    }

    /**
     * Helper method to change HH:MM into seconds
     */
    public static Integer convertIntoSeconds(String time) {
        // "01:30" gives 3600 + 1800 = 5400. Fields after the minutes are ignored, and a string
        // with no colon throws ArrayIndexOutOfBoundsException.
        String[] timeArray = time.split(":");
        int Hours = Integer.parseInt(timeArray[0]);
        int Minutes = Integer.parseInt(timeArray[1]);
        return Hours * 60 * 60 + Minutes * 60;
    }
    
    /**
     * Returns the comma separated string for the specified string array.
     * 
     * @param str
     *            the string array containing the string.
     * @return comma separated string for the specified string array.
     */
    public static String getCommaSeperatedString(String[] str) {
        // An empty array gives "" and a null array throws, whereas the
        // getCommaSeparatedStringValues variants return null.
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < str.length; index++) {
            String tempStr = str[index];
            builder.append(tempStr);
            if (index != str.length - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Returns the comma separated string for the specified string array.
     * 
     * @param stringArray
     *            the string array containing the string.
     * @return comma separated string for the specified string array.
     */
    public static String getCommaSeparatedStringValues(String[] stringArray) {
        StringBuilder builder = new StringBuilder();
        if (stringArray != null && stringArray.length > 0) {
            for (int i = 0; i < stringArray.length; i++) {
                builder.append(stringArray[i]).append(",");
            }
            // Only the final separator is cut off, and commas inside elements come before it, so
            // they stay.
            return builder.substring(0, builder.lastIndexOf(","));
        }
        return null;
    }

    /**
     * Returns the comma separated string for the specified string array where each string is enclosed by the given character.
     * 
     * @param stringArray
     *            the string array containing the string.
     * @param enclosedBy
     *            the character, e.g " or ' that will enclose each string. i.e "a","b","c"
     * @return comma separated string for the specified string array.
     */
    public static String getCommaSeparatedStringValues(String[] stringArray, String enclosedBy) {
        StringBuilder builder = new StringBuilder();
        if (stringArray != null && stringArray.length > 0) {
            for (int i = 0; i < stringArray.length; i++) {
                builder.append(enclosedBy).append(stringArray[i]).append(enclosedBy).append(",");
            }
            return builder.substring(0, builder.lastIndexOf(","));
        }
        return null;
    }

    /**
     * Returns the comma separated string for the specified string array where each string is enclosed by the given character. The escape character is
     * prepended to the enclosed character. This allows for correct comma separated strings for XPath. i.e. //videoStreams[@videoStreamName=\"Mexico
     * News\",\"Canada News\",\"Public News\"]
     * 
     * @param stringArray
     *            the string array containing the string.
     * @param enclosedBy
     *            the character, e.g " or ' that will enclose each string. i.e "a","b","c"
     * @param escapeChar
     *            the escape and enclose char, e.g. \" or \' in the example the value of this param is \"
     * @return comma separated string for the specified string array.
     */
    public static String getCommaSeparatedStringValues(String[] stringArray, String enclosedBy, String escapeChar) {
        StringBuilder builder = new StringBuilder();
        if (stringArray != null && stringArray.length > 0) {
            for (int i = 0; i < stringArray.length; i++) {
                builder.append(escapeChar).append(enclosedBy).append(stringArray[i]).append(escapeChar).append(enclosedBy).append(",");
            }
            return builder.substring(0, builder.lastIndexOf(","));
        }
        return null;
    }

    /**
     * Returns the comma separated string for the specified object array.
     * 
     * @param objectArray
     *            the object array containing the objects that will be converted to a string, i.e. .toString()
     * @return comma separated string for the specified object array.
     */
    public static String getCommaSeparatedStringValues(Object[] objectArray) {
        StringBuilder builder = new StringBuilder();
        if (objectArray != null && objectArray.length > 0) {
            for (int i = 0; i < objectArray.length; i++) {
                // Every element must be non-null.
                builder.append(objectArray[i].toString()).append(",");
            }
            return builder.substring(0, builder.lastIndexOf(","));
        }
        return null;
    }

    /**
     * Returns the comma separated string for the specified long array.
     * 
     * @param longArray
     *            the long array containing the longs that will be converted to a string.
     * @return comma separated string for the specified long array.
     */
    public static String getCommaSeparatedStringValues(Long[] longArray) {
        StringBuilder builder = new StringBuilder();
        if (longArray != null && longArray.length > 0) {
            for (int i = 0; i < longArray.length; i++) {
                // Null elements are skipped, so {1, null, 3} gives "1,3".
                if (longArray[i] != null) {
                    builder.append(longArray[i]).append(",");
                }
            }
            return builder.length() > 0 ? builder.substring(0, builder.lastIndexOf(",")) : null;
        }
        return null;
    }

    /**
     * Returns a String array from the given comma separated string.
     * 
     * @param commaSeparatedValues
     *            the comma separated values to be converted to String array.
     * @return the String array with the values extracted from the comma separated string.
     */
    public static String[] getStringArrayFromCommaSeparatedValues(String commaSeparatedValues) {
        if (commaSeparatedValues != null && !commaSeparatedValues.trim().isEmpty()) {
            // Elements are not trimmed, and trailing empty fields are dropped: "a, b," gives ["a",
            // " b"].
            return commaSeparatedValues.split(",");
        }
        return null;
    }

    /**
     * Returns a Long array from the given comma separated string.
     * 
     * @param commaSeparatedValues
     *            the comma separated values to be converted to Long array.
     * @return the Long array with the values extracted from the comma separated string.
     */
    public static Long[] getLongArrayFromCommaSeparatedValues(String commaSeparatedValues) {
        Long[] longArray = null;

        if (commaSeparatedValues != null && !commaSeparatedValues.trim().isEmpty()) {
            // Only the whole string is trimmed, so " 1,2 " parses, while "1, 2" throws
            // NumberFormatException on " 2".
            String[] values = commaSeparatedValues.trim().split(",");
            longArray = new Long[values.length];
            for (int i = 0; i < values.length; i++) {
                longArray[i] = new Long(values[i]);
            }
            return longArray;
        }
        return null;
    }

    /**
     * Retruns the given time slot in minutes.
     * 
     * @param timeSlot
     *            the time slot to convert to minute.
     * @return the given time slot in minutes.
     */
    public static long convertToMinutes(Timestamp timeSlot) {
        // Whole minutes since the epoch, truncated toward zero; for example, 90,000 ms gives 1. A
        // null argument gives -1.
        return timeSlot != null ? (timeSlot.getTime() / (long) (60 * 1000)) : -1;
    }

    /**
     * Retruns the given time slot in minutes.
     * 
     * @param timeSlot
     *            the time slot to convert to minute.
     * @return the given time slot in minutes.
     */
    public static long convertToMinutes(Calendar timeSlot) {
        return timeSlot != null ? (timeSlot.getTimeInMillis() / (long) (60 * 1000)) : -1;
    }
    
    /**
     * Returns Calendar object with the configured application time zone
     * @param timestamp
     * @return
     * @throws RCSException
     */
    public static Calendar getCalendarWithTimezone(Timestamp timestamp) throws RCSException{
    	
    	if(timestamp==null){
    		return null;
    	}
    	
    	Calendar cal = null;
    	
    	// A missing or empty setting falls back to the JVM default zone. An unknown id is not
    	// checked against the available list here, so it becomes GMT.
    	String timezoneId = ConfigSettingCache.getConfigSettingCache().getValue("APPLICATION_TIMEZONE_KEY");
    	
    	if(timezoneId!=null && !timezoneId.isEmpty()){
	    	cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
    	}
    	else{
    		cal = Calendar.getInstance();
    	}
    	
    	cal.setTimeInMillis(timestamp.getTime());
    	return cal;
    }
    
    /**
     * Returns Calendar object with specific Timezone derived from given datetime string
     * @param timestamp
     * @return
     * @throws RCSException
     */
    public static Calendar getCalendarWithTimezone(Timestamp timestamp, String dateTimeWithTimeZone) throws RCSException{
    	
    	// Both the timestamp and the string are required; either being null gives null.
    	if(timestamp==null || dateTimeWithTimeZone==null){
    		return null;
    	}
    	    	
    	// Only the last space-separated token is used, as a time zone id, for example "UTC" from
    	// "... 10:00 UTC". The instant itself always comes from the timestamp, never from the
    	// string.
    	String[] valueParts = dateTimeWithTimeZone.split(" ");
    	String timezoneId = valueParts[valueParts.length-1];
    	
    	// The id must match an available id exactly, including case.
    	int index = ArrayUtils.indexOf(timezoneIds, timezoneId);
    	
    	if (index == -1) {
    		throw new RCSException("TimeZone is not found for the given Timezone id-->"+timezoneId);
    	}
    	
    	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
    	cal.setTimeInMillis(timestamp.getTime());
    	return cal;
    }
    
    /**
     * Returns true if the given timezoneId is one of the available time zone ids
     * 
     * @param timezoneId
     * @return
     */
    public static boolean isValidTimeZone(String timezoneId){
    	
		// A null id matches no entry and gives false.
		int index = ArrayUtils.indexOf(timezoneIds, timezoneId);
    	
    	if (index == -1) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Returns default Calendar based on the configured application time zone id
     * @return
     */
    public static Calendar getDefaultCaledar(){
    	
    	Calendar cal = null;
    	String timezoneId = ConfigSettingCache.getConfigSettingCache().getValue("APPLICATION_TIMEZONE_KEY");
    	
    	if(timezoneId!=null && !timezoneId.isEmpty()){
	    	cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
    	}
    	else{
    		cal = Calendar.getInstance();
    	}
    		
    	return cal;
    }
    
    /**
     * Returns Calendar for DB server's timezone
     * @return
     */
    public static Calendar getCaledarForDBServerTimeZone(){
    	
    	Calendar cal = null;
    	String timezoneId = ConfigSettingCache.getConfigSettingCache().getValue("APPLICATION_DB_SERVER_TIMEZONE_KEY");
    	
    	if(timezoneId!=null && !timezoneId.isEmpty()){
	    	cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
    	}
    	else{
    		cal = Calendar.getInstance();
    	}
    		
    	return cal;
    }
    
    /**
     * Returns UI Display timezone calendar for a given calendar
     * @param sourceCalendar
     * @return
     */
    public static Calendar getUIDisplayTimezoneCalendar(Calendar sourceCalendar){
    	String timezoneId = ConfigSettingCache.getConfigSettingCache().getValue("APPLICATION_TIMEZONE_KEY");
    	return getCalendarByTimeZone(sourceCalendar, timezoneId);
    }
    
    /**
     * Returns a calendar for the same instant in the given timezone, or the source calendar
     * if the timezone id is empty or unknown.
     */
    public static Calendar getCalendarByTimeZone(Calendar sourceCalendar, String timezoneId){
    	
    	Calendar cal = null;
    	
    	// A null or empty id returns the very same Calendar object rather than a copy, so callers
    	// that change the result also change their argument.
    	if(timezoneId!=null && !timezoneId.isEmpty()){
    		int index = ArrayUtils.indexOf(timezoneIds, timezoneId);
        	
        	// An id not in the available list leaves the source calendar as it is, instead of
        	// quietly falling to GMT as TimeZone.getTimeZone would.
        	if (index == -1) {
        		return sourceCalendar;
        	}
        		
	    	// This is a new calendar for the same instant, so only the field values differ from
	    	// the source.
	    	cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
	    	cal.setTimeInMillis(sourceCalendar.getTimeInMillis());
	    	return cal;
    	}
    	else{
    		return sourceCalendar;
    	}
    }
    
    /**
     * Returns formatted message of the message key from the properties file.
     * 
     * @param key
     *            the key, in the RCS properties file, for the message to be retrieved.
     * @param params
     *            array of strings that will be inserted into their relative position in the message.
     * @return formatted message for the given key in the properties file.
     */
    public static String getMessage(String key, String... params) {
        ResourceBundle rb = ConfigReader.getResourceBundle();
        String msg = rb.getString(key);
        // The cast spreads the strings as separate format arguments instead of one array argument.
        // MessageFormat treats single quotes in the message as quoting, and a missing key throws
        // MissingResourceException.
        return MessageFormat.format(msg, (Object[]) params);
    }

    /**
     * Returns the error message for the given exception and message key.
     * 
     * @param exceptionMessage
     *            the message from the exception to append to the message retrieved from the properties file based on the key passed into the method.
     * @param key
     *            the key, in the RCS properties file, for the message to be retrieved.
     * @param params
     *            array of strings that will be inserted into their relative position in the message.
     * @return formatted message for the given key in the properties file followed by the exceptionMessage after blank lines.
     */
    public static String getErrorMessage(String exceptionMessage, String key, String... params) {
        StringBuilder errorMessage = new StringBuilder(getMessage(key, params));
        if (exceptionMessage != null) {
            // The exception text is set apart from the message by two line breaks.
            errorMessage.append(" \n \n").append(exceptionMessage);
        }
        return errorMessage.toString();
    }

    /**
     * @param name a hostname or ip address
     * @return true or false indicating if the string is a valid DNS name or IP address or not.
     */
    public static boolean isValidDNSName(String name) {

        // First validate the string as an IP address.
        boolean retVal = isValidIPAddress(name);
        // A literal address is accepted without a DNS lookup.
        if (retVal) {
            return retVal;
        }

        // if not a valid IP address, check a valid DNS name.
        try {
            String ipString = getIPFromDNSName(name);
            // Only a resolved IPv4 address counts, since isValidIPAddress checks for a dotted
            // quad.
            return isValidIPAddress(ipString);
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * @param name a hostname
     * @return IP address corresponding to the hostname
     * @throws UnknownHostException in case of invalid host name or DNS entry could not be resolved.
     */
    public static String getIPFromDNSName(String name) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(name);
        return address.getHostAddress();

    }

    /**
     * @param name a hostname
     * @return Returns the Canonical Host Name
     * @throws UnknownHostException in case of invalid host name or DNS entry could not be resolved.
     */
    public static String getDomainString(String name) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(name);
        return addr.getCanonicalHostName();
    }

    /**
     * Sets the current site ID and saves it in the config setting.
     * 
     * @throws RCSException
     */
    public static void saveCurrentSiteId() throws RCSException {
        Session ss = RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession();

        Transaction tx = ss.beginTransaction();
        Date now = new Date();
        ConfigSetting cfg = RCSDaoFactory.getDaoFactory().getConfigSettingDao().findById("LAST_SITE_ID");
        // Creator and creation date are set only when the row is new. The update fields are set on
        // every call.
        if (cfg == null) {
            cfg = new ConfigSetting("LAST_SITE_ID");
            cfg.setCreatedBy(RCSConstants.SYSTEM_USER);
            cfg.setCreateDate(now);
        }
        cfg.setValue(getCurrentSiteId());
        cfg.setUpdatedBy(RCSConstants.SYSTEM_USER);
        cfg.setUpdateDate(now);
        ConfigSettingCache.getConfigSettingCache().setValue(cfg);
        tx.commit();
        ss.flush();
    }

    /**
     * Retrieves the current site id
     * 
     * @return ID
     * @throws RCSException
     */
    public static String getCurrentSiteId() throws RCSException {
        // The site id is the canonical host name resolved from the configured "hostname" setting.
        String rcsName = ConfigSettingCache.getConfigSettingCache().getValue("hostname");
        try {
            return getDomainString(rcsName);
        } catch (UnknownHostException e) {
            throw new RCSException("Could not get domain information for RCS " + rcsName, e);
        }
    }
    
    public static boolean isValidIPAddress(String ip) {
        boolean isValid = false;
        try {
            ip = ip.trim();
            // The end-dot check is needed because split drops trailing empty strings, so
            // "1.2.3.4." would otherwise yield four parts and pass; a leading dot is rejected here
            // before parsing.
            if (ip.startsWith(".") || ip.endsWith(".")){
            	return false;
            }
            
            String[] parts = ip.split("\\.");
            if (parts.length != 4)
                return false;

            for (String s : parts) {
                // parseInt also accepts forms like "+1" or "010". A null ip throws inside the try
                // block and so gives false.
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    // Any part outside 0..255, such as 256, makes the whole address invalid.
                    isValid = false;
                    break;
                }
                isValid = true;
            }
        } catch (Exception e) {
            isValid = false;
        }

        return isValid;
    }
    
    public static boolean isValidPath(String path) {
    	boolean result = false;
    	String tmpFile = "tempFile.tmp";	
		try {
			// The path counts as valid if a file can be created in it. createNewFile returning
			// false for an existing file still counts, and only IOException gives false.
			File temp = new File(path + File.separator + tmpFile);
			if (temp.createNewFile()) {
				temp.delete();
			}
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
    
    /**
     * Converts a string to HTML string by replacing all the HTML meta-characters "<,>,& and "
     * by their escaped string.
     * 
     * @param string
     * @return
     */
    public static String stringToHTMLString(String string) {
        if (string == null) {
            return null;
        }
        // escapeHtml also turns non-ASCII characters into named entities, for example é into
        // &eacute;, not only the four listed characters.
        return StringEscapeUtils.escapeHtml(string);
    }

    /**
     * Validates password length to determine if it is long enough to be valid.  
     * We are forcing security to a minimum length of 8 as a base requirement. 
     * 
     * @return boolean - true if the password is null or at least 8 characters long.
     */
    public static boolean validatePasswordLength(String password) {
    	boolean valid = true;
    	if (password != null) {
    		// Eight or more characters are required, so "abcdefg" (7) fails. A null password
    		// counts as valid here.
    		valid = password.length() > 7;
    	}
    	return valid;
    }
    
    /**
     * Validates password format to determine if it meets the security requirements.  
     * Looking for a password to use at least two of the three following character groups: 
     * numeric, alphabetic, any other possible character.
     * 
     * @return boolean - Value of the password format.
     */
    public static boolean validatePasswordFormat(String password) {
    	boolean valid = true;
    	int alphaCnt = 0;
    	int numCnt = 0;
    	int otherCnt = 0;
    	
    	 // The password must not be null.
    	 char []charsPwd = password.toCharArray(); 
    	 for(char c : charsPwd) {
    		// Single characters are tested with Unicode rules, so non-ASCII digits and letters
    		// count too; spaces and symbols fall into the other group.
    		if (StringUtils.isNumeric(String.valueOf(c))) {
    			numCnt++;
    		} else if (StringUtils.isAlpha(String.valueOf(c))) {
    			alphaCnt++;
    		} else {
    			otherCnt++;
    		}
    	 }
    	
    	// This is invalid when at most one group is present: "abcdef" and "" fail, "abc123"
    	// passes.
    	if ((numCnt == 0 && alphaCnt == 0) 
    			|| (numCnt == 0 && otherCnt == 0)
    			|| (alphaCnt == 0 && otherCnt == 0)) {
    		valid = false;
    	}

    	return valid;
    }
    
    
    public static String[] getStringArrayFromColonSeparatedValues(String pipeSeparatedValues) {
        if (pipeSeparatedValues != null && !pipeSeparatedValues.trim().isEmpty()) {
            // The separator is "::", which pairs with getColonSeparatedStringValues. Trailing
            // empty fields are dropped, and "a:::b" gives ["a", ":b"].
            return pipeSeparatedValues.split("::");
        }
        return null;
    }


    public static String getColonSeparatedStringValues(Object[] objectArray) {
        StringBuilder builder = new StringBuilder();
        if (objectArray != null && objectArray.length > 0) {
            for (int i = 0; i < objectArray.length; i++) {
                // An element that itself contains "::" will come back split into two when read
                // with getStringArrayFromColonSeparatedValues.
                builder.append(objectArray[i].toString()).append("::");
            }
            // This cuts off only the final "::" separator.
            return builder.substring(0, builder.lastIndexOf("::"));
        }
        return null;
    }


}
