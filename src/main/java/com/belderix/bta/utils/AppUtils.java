package com.belderix.bta.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * App info and input filters for text fields.
 */
public class AppUtils {
    private static final Pattern NAME_FILTER = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5 _-]");
    private static final Pattern EMOJI_FILTER = Pattern.compile("[\uD800-\uDBFF][\uDC00-\uDFFF]|[\u2600-\u27BF]");
    private static final Pattern PASSWORD_FILTER = Pattern.compile("[^a-zA-Z0-9]");

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Names: keeps letters, digits, Chinese characters, space, "_" and "-".
     */
    public static String stringFilter(String str) {
        return NAME_FILTER.matcher(str).replaceAll("");
    }

    /**
     * Free text: drops emoji.
     */
    public static String filterEmoji(String str) {
        return EMOJI_FILTER.matcher(str).replaceAll("");
    }

    /**
     * Passwords: keeps letters and digits only.
     */
    public static String filterPassword(String str) {
        return PASSWORD_FILTER.matcher(str).replaceAll("");
    }
}
