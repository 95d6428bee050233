/*
 * Shows a short toast through the application context, so callers need no Context of their own.
 */
package com.belderix.bta.page.message.utils;

import android.widget.Toast;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class MToast {
    public static void showToast(String msg) {
        Toast.makeText(
                AApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
