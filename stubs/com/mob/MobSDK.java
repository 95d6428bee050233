/*
 * Stand-in for MobSDK (com.mob) MobSDK: keeps the app key given to init() and the privacy grant.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static String appKey;
    private static boolean policyGranted;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }

    public static String getAppkey() {
        return appKey;
    }

    /** The second argument is the SDK's OperationCallback; nothing calls back here. */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
