package com.sysavio.tstv.rcs.epg.sync.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility methods to manage date time stuff.
 */
@Deprecated
public class DateTimeUtils {
    /**
     * SimpleDateFormat keeps mutable state, so one DateTimeUtils instance must not be shared by
     * threads calling it at the same time.
     */
    SimpleDateFormat dayOfWeekFormatter;
    SimpleDateFormat intervalFormatter = new SimpleDateFormat("HH:mm:ss");
    int timezoneOffset;

    /**
     * Constructor
     */
    @Deprecated
    public DateTimeUtils() {
        dayOfWeekFormatter = new SimpleDateFormat("EEEEE");
        dayOfWeekFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving, taken once at
        // construction. For -02:00 this gives -120 minutes.
        timezoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / (60 * 1000);

    }

    /**
     * Returns the current date and time in UTC standard time specification.
     * 
     * @return current date and time.
     */
    @Deprecated
    public Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the current date and time in UTC standard time specification.
     * 
     * @return current date and time.
     */
    @Deprecated
    public Date getCurrentDate() {
        return new Date();
    }

    /**
     * Returns the current date and time object (in default server timezone)
     * 
     * @return date time in default server timezone
     */
    @Deprecated
    public Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Returns the current date and time object (in the specified timezone)
     * 
     * @param timezone Timezone, e.g.: UTC, GMT, EDT, CST, PDT
     * @return date time in the specified timezone
     */
    @Deprecated
    public Calendar getCurrentCalendarInGivenTimeZone(String timezone) {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone));
    }

    /**
     * Return the full name of the day of the week, in UTC, corresponding to the given Calendar.
     * 
     * @param airDate the date to be used to calculate the day
     * @return the full day of week name in uppercase (e.g. MONDAY)
     */
    @Deprecated
    public String getDayOfWeek(Calendar airDate) {
        Date date = airDate.getTime();
        // The day name follows the JVM default locale, and so does toUpperCase, so "MONDAY"
        // appears only under an English locale.
        return dayOfWeekFormatter.format(date).toUpperCase();
    }

    /**
     * Get the HH:mm:ss part (the part after the first space) of a UTC interval, convert it to the local time zone and
     * get the number of minutes since 00:00:00
     * 
     * @param utcInterval interval whose second space separated part is a HH:mm:ss UTC time
     * @return number of minutes since 00:00:00
     * @throws ParseException when the time part format is wrong
     */
    @Deprecated
    public int getMinutesOfDayInLocalTimeZone(String utcInterval) throws ParseException {
        // The input needs at least one space, or indexing [1] throws. For "X 17:00:00" the parsed
        // part is "17:00:00".
        Date date = intervalFormatter.parse(utcInterval.split(" ")[1]); // parse the HH:mm:ss part

        // Use a calendar to get hour and minutes (converting from utc date to local time)
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Parsing and reading both use the default time zone, so this gives the literal HH:mm of
        // the input. 17:00 gives 1020.
        int minutesInUtc = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // 17:00 UTC at -120 gives (1440 + 1020 - 120) % 1440 = 900, which is 15:00. Adding 1440
        // keeps the sum positive for offsets down to -720, so the result is 0..1439.
        final int minutesInADay = 1440;
        // Adding the offset to the local because it is UTC time (e.g.: utc 17:00:00 will be 15:00:00 in local -02:00)
        return (minutesInADay + minutesInUtc + timezoneOffset) % minutesInADay; // adding 1440 because a day has 1440
                                                                                // minutes
        // will always be a positive number, never will be greater than 1440
    }
}
