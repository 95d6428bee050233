/*
 * Base type for request objects whose fields become the request's parameter map.
 */
package com.aliyun.iot.link.ota.offline.utils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * RPC 请求基类
 */

public class OtaBaseRequest implements Serializable {
    private final String TAG = "OtaBaseRequest";

    /**
     * Gson serializes the runtime object, so subclass fields are included; fastjson then parses
     * that JSON into a Map. Any failure is logged and null is returned.
     */
    public Map<String, Object> getParams() {
        try {
            return JSONObject.parseObject(new Gson().toJson(this), Map.class);
        } catch (Exception e) {
            ALog.d(TAG, e.toString());
        }
        return null;
    }
}
