package com.belderix.bta.ut;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for tracking records.
 */
public class UserTrackUtils {

    /**
     * The current time in UTC, e.g. "2024-05-01 08:30:15.123".
     */
    public static String getUTCTimeToString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
