/* Stand-in for the Living SDK offline-OTA Wi-Fi helper com.aliyun.iot.link.ota.offline.utils.NetWorkUtils. */
package com.aliyun.iot.link.ota.offline.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetWorkUtils {

    /** The phone's IPv4 address on its Wi-Fi network, else on any local network, or "0.0.0.0". */
    public static String getLocalIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "0.0.0.0";
    }

    /** Registers the receiver for Wi-Fi changes; returns the SSID the phone is on now (to return to later). */
    public static String registerWIFIReceiver(Context context, String deviceSsid, WifiReceiver receiver) {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.getApplicationContext().registerReceiver(receiver, filter);
        return currentSsid(context);
    }

    /** Unregisters the receiver and goes back to the given network. */
    public static void unRegisterWIFIReceiver(Context context, WifiReceiver receiver, String ssid) {
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(ssid)) {
            switchWifi(context, ssid);
        }
    }

    /** Connects to a saved network of that SSID, when there is one. */
    @SuppressWarnings("deprecation")
    public static void switchWifi(Context context, String ssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || ssid == null) {
            return;
        }
        String quoted = "\"" + ssid.replace("\"", "") + "\"";
        try {
            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            if (configs == null) {
                return;
            }
            for (WifiConfiguration c : configs) {
                if (quoted.equals(c.SSID)) {
                    wm.disconnect();
                    wm.enableNetwork(c.networkId, true);
                    wm.reconnect();
                    return;
                }
            }
        } catch (SecurityException ignored) {
        }
    }

    private static String currentSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getSSID().replace("\"", "");
    }
}
