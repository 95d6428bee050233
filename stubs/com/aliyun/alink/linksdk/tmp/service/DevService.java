/*
 * Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.service.DevService. Breeze
 * (BLE) sub-device login needs the radio and the device, neither of which exists here: it fails at once
 * on a background thread.
 */
package com.aliyun.alink.linksdk.tmp.service;

public class DevService {

    public interface ServiceListener {
        void onComplete(boolean isSuccess, Object bundle);
    }

    public static void breezeSubDevLogin(String productKey, String mac, final ServiceListener listener) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(false, null);
            }
        }, "breezeSubDevLogin").start();
    }
}
