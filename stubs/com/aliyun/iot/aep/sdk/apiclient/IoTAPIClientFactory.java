/*
 * Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory. Its client hands
 * each request to the local cloud (localcloud.LocalCloud.iot) on a background thread, turns the JSON
 * answer {code, data, message, localizedMsg, id} into an IoTResponse and calls back on that thread.
 * A 401 answer to an iotAuth request is also reported to the token-invalid listener, as the SDK does.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import localcloud.LocalCloud;

public class IoTAPIClientFactory {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final IoTAPIClient CLIENT = new IoTAPIClient() {
        @Override
        public void send(final IoTRequest request, final IoTCallback callback) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    IoTResponse response;
                    try {
                        if (request == null || request.getPath() == null) {
                            throw new IllegalArgumentException("request without path");
                        }
                        Map<String, Object> params = request.getParams() == null
                                ? new HashMap<String, Object>() : new HashMap<>(request.getParams());
                        String answer = LocalCloud.get().iot(request.getPath(), request.getApiVersion(), params);
                        response = toResponse(answer);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure(request, e);
                        }
                        return;
                    }
                    if (response.getCode() == 401 && "iotAuth".equals(request.getAuthType())) {
                        IoTCredentialManageImpl.getInstance(null).onIoTTokenInvalid();
                    }
                    if (callback != null) {
                        callback.onResponse(request, response);
                    }
                }
            });
        }
    };

    public IoTAPIClient getClient() {
        return CLIENT;
    }

    static IoTResponse toResponse(String answer) throws org.json.JSONException {
        JSONObject json = JSON.parseObject(answer);
        if (json == null) {
            throw new IllegalStateException("empty answer");
        }
        String id = json.getString("id");
        return new IoTResponse(id != null ? id : UUID.randomUUID().toString(),
                json.getIntValue("code"), json.getString("message"), json.getString("localizedMsg"),
                toOrgJson(json.get("data")), answer.getBytes(StandardCharsets.UTF_8));
    }

    /** fastjson values to the org.json values the SDK hands out. */
    static Object toOrgJson(Object value) throws org.json.JSONException {
        if (value instanceof JSONObject) {
            return new org.json.JSONObject(((JSONObject) value).toJSONString());
        }
        if (value instanceof JSONArray) {
            return new org.json.JSONArray(((JSONArray) value).toJSONString());
        }
        return value;
    }
}
