/* Stand-in for the Aliyun thing-model SDK's entry point com.aliyun.alink.linksdk.tmp.TmpSdk. */
package com.aliyun.alink.linksdk.tmp;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;

public class TmpSdk {
    public static DeviceManager getDeviceManager() {
        return DeviceManager.getInstance();
    }

    public static Context getContext() {
        return AApplication.getInstance();
    }
}
