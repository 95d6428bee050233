/*
 * Binds a device, identified by product key and device name, to the signed-in user in two
 * asynchronous steps. bindDevice starts a thread that asks LocalDeviceMgr for the device token,
 * and the success callback passes that token to toBind, which sends the bind request through the
 * IoT API client. Neither step reports back to the caller; results only reach the log.
 */
package com.belderix.bta.utils;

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
     * 绑定代码
     */
    public static void bindDevice(final Context context, final String pk, final String dn) {
        /*
         * 开启线程异步调用
         */
        new Thread(new Runnable() {
            public void run() {
                /*
                 * 参数3，60000，表示设备token超时时间60秒，单位毫秒
                 *
                 * 参数4，参数类型为int，含义是重试次数
                 */
                LocalDeviceMgr.getInstance().getDeviceToken(context, pk, dn, 60 * 1000,
                        2, new IOnDeviceTokenGetListener() {
                            @Override
                            public void onSuccess(String s) {
                                // The token and the captured pk and dn go straight into the bind
                                // request, so the request targets the device whose token was
                                // fetched.
                                toBind(pk, dn, s);
                            }

                            @Override
                            public void onFail(String s) {
                                // A token failure ends the flow: toBind is never called, and only
                                // the message is logged.
                                Log.e(TAG, s);
                            }
                        });
            }
        }).start();
    }

    /*
     * 获取到token之后，就根据获取到的token进行绑定
     */
    private static void toBind(String pk, String dn, String token) {
        // The request names the bind path, API version 1.0.2 and iotAuth, and carries the token
        // together with the key and name it was fetched for.
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/awss/enrollee/user/bind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("token", token)
                .addParam("deviceName", dn)
                .addParam("productKey", pk)
                .build();
        new IoTAPIClientFactory().getClient()
                .send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Log.e(TAG, "绑定失败");
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        // Any response is logged at debug level whatever its code, so only this
                        // log line shows whether the server accepted the bind.
                        Log.d(TAG, "bindDevice onResponse "
                                + ioTResponse.getMessage() + ", code=" + ioTResponse.getCode());
                    }
                });
    }
}
