/* Stand-in for the OpenAccount UI SDK's com.alibaba.sdk.android.openaccount.ui.util.ToastUtils. */
package com.alibaba.sdk.android.openaccount.ui.util;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;

public class ToastUtils {
    public static void toast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** The code is shown after the message, as the SDK does. */
    public static void toast(Context context, String message, int code) {
        toast(context, message + "(" + code + ")");
    }

    public static void toastSystemError(Context context) {
        toast(context, ResourceUtils.getString(context, "ali_sdk_openaccount_text_system_error"));
    }
}
