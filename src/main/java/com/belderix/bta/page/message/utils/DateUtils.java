/*
 * Formats and compares message times in the device's default time zone and locale. The public
 * methods accept either millisecond text or second counts, turn both into milliseconds, and share
 * format and sameDay.
 */
package com.belderix.bta.page.message.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the message lists. Text times (gmtCreate) are milliseconds; long times (push_time) are
 * seconds. Title dates are the day, footer dates the time of day.
 */
public class DateUtils {

    private static final String TITLE_PATTERN = "yyyy-MM-dd";
    private static final String FOOTER_PATTERN = "HH:mm";

    public String covertDate2TitleDate(String millis) {
        return format(parseMillis(millis), TITLE_PATTERN);
    }

    public String covertDate2fotterDate(String millis) {
        return format(parseMillis(millis), FOOTER_PATTERN);
    }

    /**
     * Seconds are scaled to milliseconds before formatting; for example, 1700000000 becomes
     * 1700000000000.
     */
    public String covertDateTitleDate(long seconds) {
        return format(seconds * 1000, TITLE_PATTERN);
    }

    public String covertDateFotterDate(long seconds) {
        return format(seconds * 1000, FOOTER_PATTERN);
    }

    /**
     * Text that does not parse becomes 0, so two bad inputs compare as the same day.
     */
    public boolean isTheSameDay(String millis1, String millis2) {
        return sameDay(parseMillis(millis1), parseMillis(millis2));
    }

    public boolean isTheSameDayInSeconds(long seconds1, long seconds2) {
        return sameDay(seconds1 * 1000, seconds2 * 1000);
    }

    /**
     * Text that is no number reads as 0.
     */
    private long parseMillis(String millis) {
        try {
            return Long.parseLong(millis);
        } catch (Exception e) {
            // This catch covers both null and non-numeric text, since Long.parseLong throws
            // NumberFormatException for each. The 0 then formats as the epoch instant in local
            // time.
            return 0;
        }
    }

    private String format(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe, so no
        // instance is shared between callers.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private boolean sameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        // The same year and the same day of the year mean the same calendar day in the default
        // zone. The year check keeps, for example, day 5 of two different years apart.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
