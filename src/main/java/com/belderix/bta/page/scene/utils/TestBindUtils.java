/*
 * Binds a device in two steps. On a new thread it asks LocalDeviceMgr for the device's token. On
 * success it sends that token, the product key and the device name to /awss/enrollee/user/bind
 * through the IoT API client. The caller gets no result back.
 */
package com.belderix.bta.page.scene.utils;

import android.content.Context;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

public class TestBindUtils {
    private static final String TAG = "TestBindUtils";

    /**
     * context stays referenced by the thread and the SDK callback until the token lookup ends.
     */
    public static void bindDevice(Context context, final String pk, final String dn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDeviceMgr.getInstance().getDeviceToken(context, pk, dn,
                        60 * 1000, 2, new IOnDeviceTokenGetListener() {
                            @Override
                            public void onSuccess(String token) {
                                // toBind runs on whichever thread the SDK delivers onSuccess on.
                                toBind(pk, dn, token);
                            }

                            @Override
                            public void onFail(String s) {

                            }
                        });
            }
        }).start();
    }

    private static void toBind(String productKey, String deviceName, String token) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/enrollee/user/bind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("token", token)
                .addParam("deviceName", deviceName)
                .addParam("productKey", productKey)
                .build();
        // Each call gets a client from a new factory. On failure only a fixed message is logged,
        // without the exception. onResponse logs the message and code whatever the code is, so a
        // non-success code is not handled as a failure.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "绑定失败");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Log.d(TAG, "bindDevice onResponse " + response.getMessage() + ", code="
                        + response.getCode());
            }
        });
    }
}
