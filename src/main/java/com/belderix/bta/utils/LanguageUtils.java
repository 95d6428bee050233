/*
 * Reads the locale the app's resources use and applies a language tag to a Resources object.
 */
package com.belderix.bta.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the app shows, and switching it.
 */
public class LanguageUtils {

    public static Locale GetAppLocal() {
        // The system locale is the fallback, kept whenever reading the application's own
        // configuration throws.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        try {
            locale = com.aliyun.iot.aep.sdk.framework.AApplication.getInstance().getResources().getConfiguration().locale;
        } catch (Exception ignored) {
        }
        return locale;
    }

    /**
     * language is a tag such as "zh-CN" or "en-US".
     */
    public static void switchLanguage(Resources resources, String language) {
        if (resources == null || TextUtils.isEmpty(language)) {
            return;
        }
        Configuration config = resources.getConfiguration();
        // Underscores become hyphens, so "zh_CN" parses like "zh-CN"; the modified configuration
        // is then pushed back through updateConfiguration.
        config.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
