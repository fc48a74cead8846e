package com.sysavio.tstv.rcs.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper extends BaseHelper {
    private  SimpleDateFormat dayOfWeekFormatter;
    private  SimpleDateFormat canonicalDateFormat;

    public DateTimeHelper() {
        dayOfWeekFormatter = new SimpleDateFormat("EEEEE");
        dayOfWeekFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        canonicalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        canonicalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    int timezoneOffset;
    private Calendar fakeTime = null;

    public Long getCurrentTime() {
        return getCurrentCalendar().getTime().getTime();
    }

    public Date getCurrentDate() {
        return getCurrentCalendar().getTime();
    }

    public Calendar getCurrentCalendar() {
        if ( fakeTime != null ) {
            return fakeTime;
        } else {
            return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
    }

    public String getDayOfWeek( Calendar airDate ) {
        Date date = airDate.getTime();

        return dayOfWeekFormatter.format(date).toUpperCase();
    }

    /**
     * Get the index of a day of the week from a localized string. We'll use this method to convert from the String returned by getDayOfWeek( ) which is localized
     * @param dayOfWeek
     * @return the index of the day of the week where Sunday is 0 and Saturday is 6
     */
    public Integer getIndexOfDayOfWeek(String dayOfWeek) {
        if (dayOfWeek == null) {
            return -1;
        }
        dayOfWeek = dayOfWeek.toUpperCase();

        // Tests are performed in English only, so hard coding day names to upper case should be adequate for now. In the UI, we will show the locale translation of the day's name, which is what the user should be familiar with.
        // But internally, we represent days of the week when creating events as the day of the week in US English, so we can assume English here.
        if (dayOfWeek.equals("SUNDAY")) {
            return 0;
        } else if (dayOfWeek.equals("MONDAY")) {
            return 1;
        } else if (dayOfWeek.equals("TUESDAY")) {
            return 2;
        } else if (dayOfWeek.equals("WEDNESDAY")) {
            return 3;
        } else if (dayOfWeek.equals("THURSDAY")) {
            return 4;
        } else if (dayOfWeek.equals("FRIDAY")) {
            return 5;
        } else if (dayOfWeek.equals("SATURDAY")) {
            return 6;
        }

        return -1;
    }

    public String getHoursAndMinutes(String interval) {
        if (interval == null || interval.length()==0) {
            throw new IllegalArgumentException("Interval argument is expected");
        }

        String[] s = interval.split(" ");

        if (s.length<2 || s[1].length()<5) {
            throw new IllegalArgumentException("Interval (" + interval + ") should follow the format '+00 01:02:03.000004'");
        }

        return s[1].substring(0, 5);
    }

    public String formatDate(Date date) {
        return canonicalDateFormat.format(date) + " (UTC)";
    }

}
