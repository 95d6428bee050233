/*
 * Sends scene-module logging through one shared ILogger, built once from HLoggerFactory with the
 * "scene-" name, with one static method per level.
 */
package com.belderix.bta.page.scene.utils;

import com.aliyun.alink.linksdk.tools.log.HLoggerFactory;
import com.aliyun.alink.linksdk.tools.log.ILogger;

public class ALog {
    private static ILogger logger = (new HLoggerFactory()).getInstance("scene-");

    public static void d(String tag, String content) {
        ALog.logger.d(tag, content);
    }

    public static void i(String tag, String content) {
        ALog.logger.i(tag, content);
    }

    public static void w(String tag, String content) {
        ALog.logger.w(tag, content);
    }

    public static void e(String tag, String content) {
        ALog.logger.e(tag, content);
    }

    /**
     * A null errorContent becomes an empty prefix. A null exception logs "EXCEPTION: unknown" and
     * prints no stack trace.
     */
    public static void e(String tag, String errorContent, Exception e) {
        if (e != null) {
            ALog.logger.e(tag, (null == errorContent ? "" : errorContent) + " EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        } else {
            ALog.logger.e(tag, (null == errorContent ? "" : errorContent) + " EXCEPTION: unknown");
        }
    }
}
