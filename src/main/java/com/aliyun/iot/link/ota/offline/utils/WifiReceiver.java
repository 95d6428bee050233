/*
 * Broadcast receiver that logs Wi-Fi signal, connection and on/off changes and passes the SSID to
 * a listener when the network connects. Only NETWORK_STATE_CHANGED_ACTION with a CONNECTED state
 * reaches the listener; every other action is only logged. Which actions arrive depends on the
 * IntentFilter the receiver is registered with.
 */
package com.aliyun.iot.link.ota.offline.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aliyun.iot.aep.sdk.log.ALog;

/**
 * WiFi 状态广播接收器
 */
public class WifiReceiver extends BroadcastReceiver {
    private static final String TAG = "wifiReceiver";
    /**
     * May be null, in which case connections are only logged.
     */
    private OnWiFIConnectedListener onWiFIConnectedListener = null;

    public WifiReceiver(OnWiFIConnectedListener onWiFIConnectedListener) {
        this.onWiFIConnectedListener = onWiFIConnectedListener;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        //获取动作
        String action = intent.getAction();
        //wifi信号
        if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            ALog.i(TAG, "wifi Intensity change");
            //网络连接状态改变
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // This action is expected to carry the network info extra; its state alone decides
            // whether the listener is called.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            //如果网络连接做了断开动作
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                ALog.i(TAG, "wifi disconnected");

            } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
                ALog.i(TAG, "connected " + mWifiInfo.getSSID());
                if (onWiFIConnectedListener != null) {
                    // Android wraps SSIDs in double quotes, so all quote characters are stripped;
                    // "\"MyWifi\"" becomes MyWifi.
                    onWiFIConnectedListener.connectedWIFI(mWifiInfo.getSSID().replaceAll("\"", ""));
                }
            }

        }
        //wifi开关状态
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // When the extra is missing it defaults to WIFI_STATE_DISABLED, so such an intent is
            // logged as "close wifi".
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {

                ALog.i(TAG, "close wifi");
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                ALog.i(TAG, "start wifi");
            }
        }
    }

    public interface OnWiFIConnectedListener {
        public void connectedWIFI(String ssid);
    }
}
