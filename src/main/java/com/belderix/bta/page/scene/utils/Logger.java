/*
 * Prints debug text to standard output in 2048-character pieces and dumps a list one element per
 * call.
 */
package com.belderix.bta.page.scene.utils;

import java.util.List;

public class Logger {

    public static void d(final String tag, final String text) {
        // For example, 5000 characters print as 0–2047, 2048–4095, then the last 904. Text of
        // exactly 2048 characters prints in one call, and null prints "null".
        if (text != null && text.length() > 2048) {
            int offset = 0;
            while (offset < text.length()) {
                int chunkSize = 2048;
                if (offset + chunkSize >= text.length()) {
                    System.out.println(text.substring(offset));
                } else {
                    System.out.println(text.substring(offset, offset + chunkSize));
                }
                offset += chunkSize;
            }
        } else {
            System.out.println(text);
        }
    }

    /**
     * A null list logs at error level and an empty one at debug level through the SDK's ALog.
     * Elements must be non-null, because each one is printed through toString.
     */
    public static void list(String TAG, List list) {
        if (list == null) {
            com.aliyun.iot.aep.sdk.log.ALog.e(TAG, "list == null");
            return;
        }
        if (list.isEmpty()) {
            com.aliyun.iot.aep.sdk.log.ALog.d(TAG, "empty list");
            return;
        }
        for (Object item : list) {
            d(TAG, item.toString());
        }
    }
}
