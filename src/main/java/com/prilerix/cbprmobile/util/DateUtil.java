/*
 * Static helpers for dates and durations. They convert between Date and text with
 * SimpleDateFormat, read and set fields through a GregorianCalendar in the default time zone, and
 * measure elapsed time against System.currentTimeMillis(). The timeout methods take
 * epoch-millisecond start stamps, where zero or below marks a timer that was never started. Each
 * method builds its own formatter or calendar, so the only state shared between calls is the
 * default pattern.
 */
package com.prilerix.cbprmobile.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

    public static final long TIME_MILLIS_SECOND = 1000;
    public static final long TIME_MILLIS_12_HOURS = 43200000;
    public static final long TIME_MILLIS_6_HOURS = 21600000;
    public static final long TIME_MILLIS_3_HOURS = 10800000;
    public static final long TIME_MILLIS_HOUR = 3600000;
    public static final long TIME_MILLIS_DAY = 86400000;
    public static final long TIME_MILLIS_MINUTE = 60000;
    public static final long TIME_MILLIS_30_MINUTES = 1800000;
    public static final long TIME_MILLIS_5_MINUTES = 300000;

    /**
     * Default pattern for the one-argument toString and fromString; HH is the 24-hour clock.
     */
    private static String dateFormat = "yyyy-MM-dd HH:mm:ss";

    public static String toString(Date date) {
        return toString(date, dateFormat);
    }

    /**
     * A null date yields the empty string rather than an exception. A new SimpleDateFormat per
     * call means no formatter is shared between threads; it uses the default locale and time zone.
     */
    public static String toString(Date date, String format) {
        if (date == null) {
            return "";
        }
        DateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * Throws ParseException when the start of cad does not match format.
     */
    public static Date fromString(String cad, String format) throws ParseException {
        DateFormat df = new SimpleDateFormat(format);
        return df.parse(cad);
    }

    public static Date fromString(String cad) throws ParseException {
        return fromString(cad, dateFormat);
    }

    public static String formatTime(Date date) {
        return toString(date, "HH:mm:ss");
    }

    public static int getYear() {
        Calendar cal = GregorianCalendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    /**
     * Splits the duration by successive division and remainder, dropping leftover milliseconds.
     * For 90,061,000 ms the formatted form is "1 d 1 h 1 min 1 s " with a trailing space; the
     * unformatted form is "25:01:01", because days are folded into hours.
     */
    public static String formatTimeElapsed(long milliseconds, boolean formatted, boolean displaySeconds) {
        long day = milliseconds / TIME_MILLIS_DAY;
        milliseconds = milliseconds % TIME_MILLIS_DAY;
        long hour = milliseconds / TIME_MILLIS_HOUR;
        milliseconds = milliseconds % TIME_MILLIS_HOUR;
        long minutes = milliseconds / TIME_MILLIS_MINUTE;
        milliseconds = milliseconds % TIME_MILLIS_MINUTE;
        long seconds = milliseconds / TIME_MILLIS_SECOND;
        StringBuffer atxt = new StringBuffer();
        if (formatted) {
            if (day > 0) {
                atxt.append(day);
                atxt.append(" d ");
            }
            if (hour > 0) {
                atxt.append(hour);
                atxt.append(" h ");
            }
            if (minutes > 0) {
                atxt.append(minutes);
                atxt.append(" min ");
            }
            // Zero units are skipped, but an all-zero duration still prints "0 s ", so the text is
            // never empty.
            if (seconds > 0 || atxt.length() == 0) {
                atxt.append(seconds);
                atxt.append(" s ");
            }
        } else {
            if (day > 0) {
                hour += day * 24;
            }
            // Hours and their colon appear only when nonzero, so 65,000 ms with seconds gives
            // "01:05".
            if (hour > 0) {
                if (hour < 10) {
                    atxt.append("0");
                }
                atxt.append(hour);
                atxt.append(":");
            }

            if (minutes < 10) {
                atxt.append("0");
            }
            atxt.append(minutes);

            if (displaySeconds) {
                atxt.append(":");
                if (seconds < 10) {
                    atxt.append("0");
                }
                atxt.append(seconds);
            }
        }
        return atxt.toString();
    }

    public static boolean isTimeElapsed(long timeMillisSince, long timeMillisElapsed) {
        return isTimeElapsed(timeMillisSince, timeMillisElapsed, false);
    }

    /**
     * With resetTimeDetection false, a start of zero or below means the timer is not running, and
     * the result is false. With it true, such a start is measured from the epoch, so any ordinary
     * timeout counts as elapsed.
     */
    public static boolean isTimeElapsed(long timeMillisSince, long timeMillisElapsed, boolean resetTimeDetection) {
        boolean elapsed = false;
        if (!resetTimeDetection && timeMillisSince <= 0) {
            return false;
        }
        long milliseconds = (System.currentTimeMillis() - timeMillisSince);
        if (milliseconds >= timeMillisElapsed) {
            elapsed = true;
        }
        return elapsed;
    }

    /**
     * A timer started 10,000 ms ago with a 30,000 ms timeout returns 20,000, and the result turns
     * negative once the timeout has passed. An unstarted timer returns 0.
     */
    public static long getTimeMillisRemaining(long timeMillisSince, long timeMillisOfTimeout) {
        if (timeMillisSince > 0) {
            return (timeMillisOfTimeout - (System.currentTimeMillis() - timeMillisSince));
        }
        return 0;
    }

    /**
     * A null date returns -1. An equal day of month counts as a full month, so day 10 to day 10 of
     * the same month gives 1. A later start day first sets the base to 0, so day 10 of January to
     * day 5 of March gives 2.
     */
    public static int getMonthsBetweenDates(Date iniDate, Date endDate) {
        int monthsBetween = -1;
        if (iniDate != null && endDate != null) {
            Calendar iniCal = GregorianCalendar.getInstance();
            iniCal.setTime(iniDate);
            Calendar endCal = GregorianCalendar.getInstance();
            endCal.setTime(endDate);
            int day = endCal.get(Calendar.DAY_OF_MONTH) - iniCal.get(Calendar.DAY_OF_MONTH);
            if (day < 0) {
                // An earlier end day is counted through the end month's length. Start 31 and end
                // 28 in a 28-day month give 28 + 28 - 31 = 25, so the base becomes 0. Start 29 and
                // end 1 give 0, so the base stays -1.
                int days = endCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                int daysBetween = endCal.get(Calendar.DAY_OF_MONTH) + days - iniCal.get(Calendar.DAY_OF_MONTH);
                if (daysBetween > 0) {
                    monthsBetween = 0;
                }
            } else {
                monthsBetween = 1;
            }
            monthsBetween += endCal.get(Calendar.MONTH) - iniCal.get(Calendar.MONTH);
            monthsBetween += (endCal.get(Calendar.YEAR) - iniCal.get(Calendar.YEAR)) * 12;
        }
        return monthsBetween;
    }

    /**
     * Verifica si las fechas iniDate y endDate exceden el número de meses indicados en monthsRange.
     */
    public static boolean isDateRangeExceeded(Date iniDate, Date endDate, int monthsRange) {
        // Null dates give -1, so they never exceed a monthsRange of zero or more.
        int months = getMonthsBetweenDates(iniDate, endDate);
        return months > monthsRange;
    }

    public static int[] getYearMonthDay(Date date) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        // Calendar's month is zero-based, so January is 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new int[]{year, month, day};
    }

    public static int[] getHourMinutesAndSeconds(Date date) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        return new int[]{hour, minutes, seconds};
    }

    public static Date setHourMinutesAndSeconds(Date date, int hour, int minutes, int seconds) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        // Zeroing milliseconds makes results equal at second precision. The lenient calendar rolls
        // hour 24 over to 00 of the next day.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        // Negative days move backwards, and month and year boundaries are carried over.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static long getTimeElapsed(long milliseconds) {
        // A future target gives the positive milliseconds left, and a past one gives a negative
        // value.
        return milliseconds - System.currentTimeMillis();
    }

}
