/*
 * Keeps one encrypted Wi-Fi password per network in AConfigure's stored config, keyed by the
 * current SSID followed directly by the BSSID. Values are encrypted and decrypted with
 * SecurityGuard's dynamic data encryption. The save, get and clear calls all build the key from
 * the network connected at call time, so each call acts on whatever network is connected at that
 * moment.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;

public class PWDHelper {
    private static final String TAG = "PWDHelper";

    /**
     * 存密码
     */
    public static void savePwd(Context context, String pwd) {
        try {
            String encryptPwd = SecurityGuardManager.getInstance(context).getDynamicDataEncryptComp().dynamicEncryptDDp(pwd);
            // The key joins SSID and BSSID with no separator; a missing part adds "" to it, or the
            // text "null" if the BSSID is null.
            AConfigure.getInstance().updateSpConfig(getSSID(context) + getWifiBSSID(context), encryptPwd);
        } catch (SecException e) {
            // If encryption fails, the exception is printed and nothing is stored.
            e.printStackTrace();
        }
    }

    /**
     * 取密码
     */
    public static String getPwd(Context context) {
        try {
            String pwd = AConfigure.getInstance().getSpConfig(getSSID(context) + getWifiBSSID(context));
            // A missing value, or one blanked by clearPwd, returns "" without trying to decrypt.
            if (TextUtils.isEmpty(pwd)) {
                return "";
            } else {
                return SecurityGuardManager.getInstance(context).getDynamicDataEncryptComp().dynamicDecryptDDp(pwd);
            }
        } catch (SecException e) {
            e.printStackTrace();
        }
        // Reached only when decryption throws SecException; callers get "" just as for no saved
        // password.
        return "";
    }

    /**
     * clear pwd
     */
    public static void clearPwd(Context context) {
        try {
            // Clearing overwrites the entry with "" rather than removing it; getPwd treats that as
            // no password.
            AConfigure.getInstance().updateSpConfig(getSSID(context) + getWifiBSSID(context), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获得当前连接的wifi的ssid
     *
     * @param context context
     */
    public static String getSSID(Context context) {
        if (context == null) {
            ALog.d(TAG, "context is null");
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                String ssid = wifiInfo.getSSID();
                // The platform returns a UTF-8 SSID wrapped in double quotes, and this strips
                // them, so "Home" in quotes becomes Home; an unquoted value, or a bare pair of
                // quotes (length 2), yields "".
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return "";
    }

    /**
     * 获得当前连接的wifi的bssid
     *
     * @param context context
     */
    public static String getWifiBSSID(Context context) {
        if (context == null) {
            ALog.d(TAG, "context is null");
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Unlike getSSID, the connection info is not null-checked here, and the BSSID is
            // returned as the platform gives it.
            return wifiManager.getConnectionInfo().getBSSID();
        }
        return "";
    }
}
