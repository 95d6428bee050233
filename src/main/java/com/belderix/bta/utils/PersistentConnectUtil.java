/*
 * Looks up the persistent long-connection info from the ConnectSDK singleton, using the SDK's
 * current persistent connect id.
 */
package com.belderix.bta.utils;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.connect.channel.PersistentConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;
import com.belderix.bta.ILog;

public class PersistentConnectUtil {
    private static final String TAG = "PersistentConnectUtil";

    /**
     * 获取长连接信息，主要是pk,dn
     *
     * @return
     */
    public static PersistentConnectInfo getPersistentConnectInfo() {
        // Returns null, after logging, when the info is missing, belongs to another connection
        // type, or lacks a product key or device name. A non-null result therefore always has both
        // fields filled.
        AConnectInfo connectInfo = ConnectSDK.getInstance().getConnectInfo(ConnectSDK.getInstance().getPersistentConnectId());
        if (connectInfo == null || !(connectInfo instanceof PersistentConnectInfo)) {
            ILog.e(TAG, "realTimeUpload connectInfo error. connectionInfo=" + connectInfo);
            return null;
        }

        PersistentConnectInfo persistentConnectInfo = (PersistentConnectInfo) connectInfo;
        if (TextUtils.isEmpty(persistentConnectInfo.productKey) || TextUtils.isEmpty(persistentConnectInfo.deviceName)) {
            ILog.e(TAG, "realTimeUpload connectionInfo pk or dn empty.");
            return null;
        }

        return persistentConnectInfo;
    }
}
