/*
 * Stand-in for MobPush (com.mob.pushsdk) MobPush: keeps the registered receivers, a registration id
 * made once per process, and whether push is stopped. No push server is reached: the local cloud
 * hands a pass-through message for this registration id to deliver().
 */
package com.mob.pushsdk;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {
    private static final List<MobPushReceiver> RECEIVERS = new CopyOnWriteArrayList<>();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString().replace("-", "");
    private static volatile boolean stopped;

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !RECEIVERS.contains(receiver)) {
            RECEIVERS.add(receiver);
        }
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        callback.onCallback(REGISTRATION_ID);
    }

    /** A pass-through message for a registration id; this phone's receivers hear it on the main thread. */
    public static void deliver(String registrationId, String content) {
        if (stopped || !REGISTRATION_ID.equals(registrationId)) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            for (MobPushReceiver r : RECEIVERS) {
                r.onCustomMessageReceive(com.aliyun.iot.aep.sdk.framework.AApplication.getInstance(), new MobPushCustomMessage(content));
            }
        });
    }

    public static boolean isPushStopped() {
        return stopped;
    }

    public static void stopPush() {
        stopped = true;
    }

    public static void restartPush() {
        stopped = false;
    }
}
