/*
 * Converts between text and dates with a SimpleDateFormat built on each call using the device
 * locale. The shorter overloads take the time zone from the device, and the longer ones take it as
 * an argument.
 */
package com.belderix.bta.page.scene.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text to and from times, with a pattern and optionally a time zone (default: the device's).
 */
public class TimeUtil {

    public static Date parseDate(String date, String pattern) throws ParseException {
        return parseDate(date, pattern, TimeZone.getDefault());
    }

    public static Date parseDate(String date, String pattern, TimeZone timeZone) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        // Throws ParseException when the start of the text does not fit the pattern. Any text
        // after a fitting prefix is ignored.
        return format.parse(date);
    }

    public static String formatDate(long time, String pattern) {
        return formatDate(time, pattern, TimeZone.getDefault());
    }

    public static String formatDate(long time, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        // Example: time 0 with pattern "yyyy-MM-dd" and zone UTC gives "1970-01-01".
        return format.format(new Date(time));
    }
}
