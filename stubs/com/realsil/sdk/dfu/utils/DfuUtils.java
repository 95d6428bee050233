/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.utils) DfuUtils: formatting and DFU tuning
 * helpers.
 */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.image.ImageVersionWrapper;

import java.util.Locale;

public class DfuUtils {
    public static String formatBatteryLevel(int level) {
        return level + "%";
    }

    /** Image level for a battery level drawable (0-100). */
    public static int getBatteryLevel(int level) {
        return Math.max(0, Math.min(100, level));
    }

    public static String formatImageVersionWithBinId(int icType, int binId, int otaVersion, int version) {
        return new ImageVersionWrapper.Builder().setOtaVersion(otaVersion).setImageVersion(version)
                .setFormatWithBinId(icType, binId).build().getFormatedVersion();
    }

    public static String formatLinkKey(byte[] key) {
        if (key == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.US, "%02X", key[i]));
        }
        return sb.toString();
    }

    /** Speed-control level to a speed; 0 or less means no control. */
    public static int getControlSpeed(int level) {
        return level > 0 ? level * 10 : 0;
    }

    public static int getRecommendBuffercheckLevel(int icType) {
        return 16;
    }
}
