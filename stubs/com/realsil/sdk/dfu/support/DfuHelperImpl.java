/*
 * Stand-in for the Realtek DFU support library (com.realsil.sdk.dfu.support) DfuHelperImpl: texts
 * and string resources for DFU states and errors (framework strings; the SDK's own are not here).
 */
package com.realsil.sdk.dfu.support;

import android.content.Context;

import java.util.Locale;

public class DfuHelperImpl {
    public static int getProgressStateResId(int state) {
        return android.R.string.unknownName;
    }

    public static int getWorkModeNameResId(int workMode) {
        return android.R.string.unknownName;
    }

    public static String parseError(Context context, int errorCode, int subCode) {
        return String.format(Locale.US, "DFU error 0x%04X (0x%04X)", errorCode, subCode);
    }

    public static String parseImageValidateError(Context context, int result) {
        return String.format(Locale.US, "image check failed (%d)", result);
    }

    public static String parseImageVersionIndicator(int indication) {
        switch (indication) {
            case 0:
                return "Not supported";
            case 1:
                return "Bank0";
            case 2:
                return "Bank1";
            default:
                return "Unknown(" + indication + ")";
        }
    }

    public static String parseUpdateMechanism(int mechanism) {
        return String.format(Locale.US, "0x%02X", mechanism);
    }
}
