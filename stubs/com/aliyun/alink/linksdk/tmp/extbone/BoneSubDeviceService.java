/*
 * Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.extbone.BoneSubDeviceService.
 * It tells the gateway-side BoneKit plugins of a new sub-device; no plugin runs here, so it only
 * reports success to the (optional) listener.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;

import org.json.JSONObject;

public class BoneSubDeviceService {
    public void notifySubDeviceBinded(JSONObject params, IProcessListener listener) {
        if (listener != null) {
            listener.onSuccess(null);
        }
    }
}
