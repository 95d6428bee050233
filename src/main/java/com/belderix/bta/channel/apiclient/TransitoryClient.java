package com.belderix.bta.channel.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * Sends IoT API requests through the SDK's API client; the callback comes on the client's thread.
 */
public class TransitoryClient {
    private static final TransitoryClient INSTANCE = new TransitoryClient();

    public static TransitoryClient getInstance() {
        return INSTANCE;
    }

    public void asynRequest(IoTRequest request, IoTCallback callback) {
        new IoTAPIClientFactory().getClient().send(request, callback);
    }
}
