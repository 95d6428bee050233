/*
 * Rejects taps that come too soon after the last accepted one, using one static timestamp that
 * both methods and all callers share.
 */
package com.belderix.bta.utils;

/**
 * 防止快速重复点击工具
 */
public class ClickHelper {
    private static long lastClickTime;

    public static boolean isFastDoubleClick(long threshold) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // With threshold 1000: a tap accepted at t=5000 makes a call at 5400 return true, leaving
        // the stamp unchanged, while a call at 6000 returns false and stores 6000.
        if (0 < timeD && timeD < threshold) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
