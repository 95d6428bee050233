/*
 * Stand-in for the Aliyun device-centre SDK's Wi-Fi provisioning com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz.
 * startAddDevice passes the pre-check and asks for the Wi-Fi settings (onProvisionPrepare(1));
 * toggleProvision reports onProvisioning. When a simulated device of the set product waits nearby
 * (localcloud.Nearby, radio "wifi", "wifi+mesh" or "ble") and the password is the one it knows (if any), it
 * joins that Wi-Fi and the attempt ends with
 * onProvisionedResult(true, its product key, device name, mac and bind token). Otherwise two seconds
 * after the start it ends with onProvisionedResult(false, the device set, DCErrorCode 101617) unless
 * stopAddDevice came first. Callbacks arrive on the main thread.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.base.WiFiFreqType;

public class AddDeviceBiz {
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private static final long FAIL_AFTER_MS = 2000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DeviceInfo device;
    private IAddDeviceListener listener;
    private int provisionTimeOutS = 60;
    private Runnable pendingFailure;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setProvisionTimeOut(int seconds) {
        this.provisionTimeOutS = seconds;
    }

    public void startAddDevice(Context context, final IAddDeviceListener l) {
        stopAddDevice();
        listener = l;
        if (l == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != l) {
                    return;
                }
                l.onPreCheck(true, null);
                l.onProvisionPrepare(1);
            }
        });
        pendingFailure = new Runnable() {
            @Override
            public void run() {
                if (listener != l) {
                    return;
                }
                listener = null;
                pendingFailure = null;
                l.onProvisionedResult(false, device != null ? device : new DeviceInfo(),
                        new DCErrorCode("101617", "provision timeout: no device answered"));
            }
        };
        main.postDelayed(pendingFailure, FAIL_AFTER_MS);
    }

    public void toggleProvision(final String ssid, String password, int timeoutS) {
        final IAddDeviceListener l = listener;
        if (l != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == l) {
                        l.onProvisioning();
                    }
                }
            });
            // by category (productKey unknown) the phone takes the first device access point it finds
            final com.alibaba.fastjson.JSONObject near = device == null ? null : device.productKey != null
                    ? localcloud.Nearby.waiting(device.productKey) : localcloud.Nearby.find("wifi", "waiting").stream().findFirst().orElse(null);
            final String linkType = device == null ? null : device.linkType;
            if (near != null && near.getString("radio").matches("wifi.*|ble")
                    && (near.getString("wifiPassword") == null || near.getString("wifiPassword").equals(password))) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != l) {
                            return;
                        }
                        stopAddDevice();
                        com.alibaba.fastjson.JSONObject on = localcloud.Nearby.join(near.getString("iotId"), ssid);
                        DeviceInfo info = new DeviceInfo();
                        info.productKey = on.getString("productKey");
                        info.deviceName = on.getString("deviceName");
                        info.mac = on.getString("mac");
                        info.token = on.getString("token");
                        info.linkType = linkType;
                        l.onProvisionedResult(true, info, null);
                    }
                });
            }
        }
    }

    public void stopAddDevice() {
        if (pendingFailure != null) {
            main.removeCallbacks(pendingFailure);
            pendingFailure = null;
        }
        listener = null;
    }

    /** The SSID the phone is on, without quotes, or null. */
    public String getCurrentSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    public String getWifiType(Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null && info.getFrequency() > 4900 ? WiFiFreqType.WIFI_5G.value() : WiFiFreqType.WIFI_2_4G.value();
    }

    public int getWifiRssid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? -127 : info.getRssi();
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
