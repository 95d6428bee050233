/*
 * Gathers app version and device facts into an ordered map. The LinkedHashMap keeps them in the
 * order added, version first and device last.
 */
package com.belderix.logcat.base_log_save;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device and app facts written at the top of each log file.
 */
public class BaseLogCollect {

    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<>();
        // If the package lookup fails, the version keys are left out and only the four device keys
        // are returned.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", pi.versionName);
            info.put("versionCode", String.valueOf(pi.versionCode));
        } catch (Exception ignored) {
        }
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        info.put("release", Build.VERSION.RELEASE);
        return info;
    }
}
