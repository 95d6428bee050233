/*
 * Answers build-flavour questions from one string, which getEditionDetermine returns as the
 * constant "release". Since no check below compares against "release", every one of them returns
 * false.
 */
package com.belderix.bta.utils;

import android.util.Log;

public class EditionUtil {
    public static String getEditionDetermine() {
        // Logs at error level on every call, including each of the repeated calls made by the
        // checks below.
        Log.e("tag", "BuildConfig.BUILD_TYPE:release");
        return "release";
    }

    /**
     * debug版本
     *
     * @return
     */
    public static boolean isDebugEdtion() {
        return "debug".equalsIgnoreCase(getEditionDetermine());
    }

    /**
     * 线上apk发布版本
     *
     * @return
     */
    public static boolean isPublicEdition() {
        return "publish".equalsIgnoreCase(getEditionDetermine()) || "publishGoogle".equalsIgnoreCase(getEditionDetermine());
    }

    /**
     * Google Play 发布版本
     *
     * @return
     */
    public static boolean isPublicGoogleEdition() {
        if ("publishGoogle".equalsIgnoreCase(getEditionDetermine())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for any of three publish names, ignoring case.
     */
    public static boolean isPublish() {
        return "publish".equalsIgnoreCase(getEditionDetermine())
                || "publishGoogle".equalsIgnoreCase(getEditionDetermine())
                || "publishDevelop".equalsIgnoreCase(getEditionDetermine());
    }

}
