package com.belderix.bta.page.message.utils;

import android.graphics.drawable.Drawable;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * Looks up resources through the application instance, so it works from code without an Activity;
 * the `Drawable` and colour calls pass no theme.
 */
public class ResourceUtil {
    public static String getString(int id) {
        return AApplication.getInstance().getResources().getString(id);
    }

    public static Drawable getDrawable(int id) {
        return AApplication.getInstance().getResources().getDrawable(id);
    }

    public static int getColor(int id) {
        return AApplication.getInstance().getResources().getColor(id);
    }
}
