/*
 * Every method body is empty, so calling any of these patch, crash or startup hooks returns at
 * once with no effect.
 */
package com.belderix.bta.utils;

import android.app.Application;

public class SopHixUTCrashAPIHelper {

    public static void initSophix(Application application, boolean isDebug) {
    }

    /**
     * 查询和加载最新补丁
     */
    public static void queryAndLoadNewPatch() {
    }

    public static void crashApiExit() {
    }

    public static void startUT() {
    }

}
