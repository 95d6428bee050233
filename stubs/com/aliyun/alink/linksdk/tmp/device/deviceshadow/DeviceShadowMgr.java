/*
 * Stand-in for the Aliyun thing-model SDK's device shadow com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr.
 * refreshDeviceShadow reads the device's properties from the local cloud on a background thread
 * (LocalCloud.iot("/thing/properties/get", "1.0.0", {iotId})): onSuccess(answer's data) on code 200,
 * else onFail(ErrorInfo(code, message)).
 */
package com.aliyun.alink.linksdk.tmp.device.deviceshadow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import localcloud.LocalCloud;

public class DeviceShadowMgr {
    private static final DeviceShadowMgr INSTANCE = new DeviceShadowMgr();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DeviceShadowMgr getInstance() {
        return INSTANCE;
    }

    public void refreshDeviceShadow(final String iotId, UpdateParam param, final IProcessListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                Object data = null;
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("iotId", iotId);
                    JSONObject answer = JSON.parseObject(LocalCloud.get().iot("/thing/properties/get", "1.0.0", params));
                    code = answer.getIntValue("code");
                    msg = answer.getString("message");
                    data = answer.get("data");
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                }
                if (listener == null) {
                    return;
                }
                if (code == 200) {
                    listener.onSuccess(data);
                } else {
                    listener.onFail(new ErrorInfo(code, msg));
                }
            }
        });
    }
}
