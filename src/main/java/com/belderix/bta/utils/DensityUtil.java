/*
 * Converts between dp, sp and pixels, and reads the screen size in pixels. All four conversions
 * share one factor: the display's scaledDensity rounded up to the nearest of 1, 1.5, 2 or 3, or
 * kept as is above 3. The value is then multiplied or divided by that factor and rounded half up.
 * The real-size methods pick an API path by SDK level and fall back to the window's usable metrics
 * when the raw size cannot be read.
 */
package com.belderix.bta.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DensityUtil {

    /**
     * dp转换成px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = getScale(context);
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 7 dp at
        // scale 1.5 gives 10.5 + 0.5 = 11.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转换成dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = getScale(context);
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px转换sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = getScale(context);
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = getScale(context);
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font size setting, for dp as well as sp, so a
     * larger system font also enlarges dp conversions.
     */
    private static float getScale(Context context) {
        final float scaleDensityFont = context.getResources().getDisplayMetrics().scaledDensity;
        return findScale(scaleDensityFont);
    }

    /**
     * 获取手机真实宽度
     *
     * @param context 上下文
     * @return int
     */
    public static int getRealWidth(Context context) {
        Display display = getDisplay(context);
        int width = 0;
        // On API 17+ this reads the full display size, including system bars. On API 14–16 it
        // calls getRawWidth by reflection, falling back to the usable width. Below 14 the result
        // stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            width = metrics.widthPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) mGetRawW.invoke(display);
            } catch (Exception e) {
                width = getScreenWidth(context);
            }
        }
        return width;
    }

    /**
     * 获取手机真实高度
     *
     * @param context 上下文
     * @return int
     */
    public static int getRealHeight(Context context) {
        Display display = getDisplay(context);
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            height = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                height = getScreenHeight(context);
            }
        }
        return height;
    }

    /**
     * 获取手机屏幕宽度
     *
     * @param context 上下文
     * @return int
     */
    private static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getDisplay(context);
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 获取手机屏幕高度
     *
     * @param context 上下文
     * @return int
     */
    private static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getDisplay(context);
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * An Activity supplies its own window manager, while other contexts use the system service;
     * returns null if no window manager is available.
     */
    private static Display getDisplay(Context context) {
        WindowManager wm;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            wm = activity.getWindowManager();
        } else {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (wm != null) {
            return wm.getDefaultDisplay();
        }
        return null;
    }

    /**
     * Examples: 2.625 becomes 3.0, 1.75 becomes 2.0, 0.75 becomes 1.0, and 3.5 is returned
     * unchanged.
     */
    private static float findScale(float ratio) {
        if (ratio <= 1.0f) {
            return 1.0f;
        }
        if (ratio <= 1.5f) {
            return 1.5f;
        }
        if (ratio <= 2.0f) {
            return 2.0f;
        }
        if (ratio <= 3.0f) {
            return 3.0f;
        }
        return ratio;
    }
}
