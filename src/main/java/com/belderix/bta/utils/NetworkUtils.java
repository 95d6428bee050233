/*
 * Reports whether the device has any connected network, falling back to the application instance
 * when no context is given.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;

/**
 * 网络相关
 * <p> 获取网络状态等
 *
 */
public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * 判断网络是否连接
     *
     * @param context 上下文
     * @return true, 已连接网络; false, 没有连接网络.
     */
    public static boolean isNetworkConnected(Context context) {
        // Starts false, so a missing service, a null info array or any caught exception all report
        // not connected; exceptions are logged.
        boolean bConnected = false;

        try {
            if (null == context)
                context = AApplication.getInstance();
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (null == connMgr)
                return bConnected;

            // One connected network is enough, so Wi-Fi down but mobile data up still gives true.
            NetworkInfo[] arrNetWorkInfo = connMgr.getAllNetworkInfo();
            if (null != arrNetWorkInfo) {
                for (NetworkInfo item : arrNetWorkInfo) {
                    if (null != item && item.isConnected()) {
                        bConnected = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ILog.e(TAG, "exception", e);
        }

        return bConnected;
    }

    /**
     * 判断网络是否连接
     *
     * @return true, 已连接网络; false, 没有连接网络.
     */
    public static boolean isNetworkConnected() {
        return isNetworkConnected(null);
    }


}
