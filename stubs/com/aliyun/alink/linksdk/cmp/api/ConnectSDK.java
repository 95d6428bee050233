/*
 * Stand-in for the Aliyun link SDK's connection manager com.aliyun.alink.linksdk.cmp.api.ConnectSDK.
 * Only the API-gateway connection exists: an ApiGatewayRequest goes to the local cloud on a background
 * thread (LocalCloud.iot(path, apiVersion, params)) and comes back as AResponse.data = the JSON answer
 * text. There is no persistent (MQTT) connection, so it has no connect info and refuses other requests.
 */
package com.aliyun.alink.linksdk.cmp.api;

import com.aliyun.alink.linksdk.cmp.connect.apigw.ApiGatewayRequest;
import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tools.AError;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import localcloud.LocalCloud;

public class ConnectSDK {
    private static final String API_GATEWAY_ID = "LINK_API_GATEWAY";
    private static final String PERSISTENT_ID = "LINK_PERSISTENT";
    private static final ConnectSDK INSTANCE = new ConnectSDK();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ConnectSDK getInstance() {
        return INSTANCE;
    }

    public String getApiGatewayConnectId() {
        return API_GATEWAY_ID;
    }

    public String getPersistentConnectId() {
        return PERSISTENT_ID;
    }

    public AConnectInfo getConnectInfo(String connectId) {
        return null;
    }

    public void send(String connectId, final ARequest request, final IConnectSendListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!(request instanceof ApiGatewayRequest)) {
                    fail(request, listener, "no connection for this request");
                    return;
                }
                ApiGatewayRequest r = (ApiGatewayRequest) request;
                AResponse response = new AResponse();
                try {
                    response.data = LocalCloud.get().iot(r.path, r.apiVersion,
                            r.params == null ? new HashMap<String, Object>() : new HashMap<>(r.params));
                } catch (Exception e) {
                    fail(request, listener, String.valueOf(e.getMessage()));
                    return;
                }
                if (listener != null) {
                    listener.onResponse(request, response);
                }
            }
        });
    }

    private static void fail(ARequest request, IConnectSendListener listener, String msg) {
        if (listener != null) {
            AError error = new AError();
            error.setCode(-1);
            error.setMsg(msg);
            listener.onFailure(request, error);
        }
    }
}
