/* Stand-in for the Aliyun link SDK's timing tracker com.aliyun.alink.linksdk.tools.ut.AUserTrack: logs the record locally, uploads nothing. */
package com.aliyun.alink.linksdk.tools.ut;

import android.util.Log;

public class AUserTrack {
    private static final String TAG = "AUserTrack";

    public static void record(String event, long start, long end) {
        Log.d(TAG, event + " " + (end - start) + "ms");
    }

    public static void record(String event, long start, long end, String errorCode) {
        Log.d(TAG, event + " " + (end - start) + "ms code=" + errorCode);
    }

    public static void record(String event, String page, long start, long end) {
        Log.d(TAG, event + "/" + page + " " + (end - start) + "ms");
    }
}
