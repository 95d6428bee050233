/*
 * Sends an OTA cloud request through the IoT API client and delivers the outcome to an
 * OtaBaseDataCallBack, always on the main thread. The first send only wraps a request object,
 * scheme and path into an OtaRequest. The second send reads the callback's generic type argument
 * by reflection, builds the IoTRequest and dispatches it asynchronously. A response with code 200
 * has its data parsed with fastjson into that type and passed to onSuccess. Transport failures,
 * non-200 codes, parse errors and exceptions while building are all reported through onFail.
 */
package com.aliyun.iot.link.ota.offline.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class OtaApiClient {
    private static String TAG = OtaApiClient.class.getSimpleName();

    public static void send(final String scheme, final String path, final OtaBaseRequest otaRequest, final OtaBaseDataCallBack dataCallBack) {
        OtaRequest request = new OtaRequest(otaRequest, scheme, path);
        send(request, dataCallBack);
    }

    /**
     * A null request returns at once and the callback is never called.
     */
    public static void send(final OtaRequest request, final OtaBaseDataCallBack dataCallBack) {
        if (null == request) {
            return;
        }
        Type type = null;
        if (null != dataCallBack) {
            // The callback's class must have a parameterized direct superclass, as with an
            // anonymous subclass like new Callback<Foo>() {}, which yields Foo. Any failure here
            // is swallowed and leaves type null.
            try {
                ParameterizedType parameterizedType = (ParameterizedType) dataCallBack.getClass().getGenericSuperclass();
                type = (parameterizedType).getActualTypeArguments()[0];
            } catch (Exception e) {

            }
        }
        try {
            final IoTRequestBuilder builder = new IoTRequestBuilder();
            // If the type argument is itself generic, such as List<Foo>, this cast throws and the
            // outer catch reports onFail(0, ...). A null type gives a null mapping class.
            final Class mappingClazz = (Class) type;
            final Map params = request.getParams();
            builder.setScheme(request.getScheme())
                    .setPath(request.getPath())
                    .setAuthType(TextUtils.isEmpty(request.getAuthType())?"iotAuth":request.getAuthType())
                    .setApiVersion(request.getApiVersion());
            // Params are only set when the map has entries; a null or empty map leaves the
            // builder's params untouched.
            if (null != params && !params.isEmpty()) {
                builder.setParams(params);
            }
            if (!TextUtils.isEmpty(request.getHost())) {
                builder.setHost(request.getHost());
            }
            IoTRequest ioRequest = builder.build();
            new IoTAPIClientFactory().getClient().send(ioRequest, new IoTCallback() {
                @Override
                public void onFailure(final IoTRequest ioRequest, final Exception e) {
                    if (null != dataCallBack) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                dataCallBack.onFail(0, e.getLocalizedMessage());
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final IoTRequest request, final IoTResponse response) {
                    if (null == dataCallBack) {
                        return;
                    }

                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 200 counts as success; a 200 with null data calls
                            // onSuccess(null).
                            if (null != response && response.getCode() == 200) {
                                Object data = null;
                                if (null != response.getData()) {
                                    try {
                                        // The data object is turned back into a JSON string and
                                        // parsed into the mapping class. A parse error calls
                                        // onFail(0, ...) and returns, so onSuccess is not called.
                                        data = JSON.parseObject(response.getData().toString(), mappingClazz);
                                    } catch (Exception e) {
                                        ALog.e(TAG, "Exception: " + e.toString());
                                        dataCallBack.onFail(0, e.getLocalizedMessage());
                                        return;
                                    }
                                    dataCallBack.onSuccess(data);
                                } else {
                                    dataCallBack.onSuccess(null);
                                }
                            } else {
                                // For a non-200 response the server code and localized message are
                                // passed on; a null response gives code 0 and an empty message.
                                dataCallBack.onFail(null == response ? 0 : response.getCode(), null == response ? "" : response.getLocalizedMsg());
                            }
                        }
                    });
                }
            });
        } catch (final Exception e) {
            // Exceptions thrown while building or dispatching are logged, then posted to the main
            // thread as onFail(0, message), the same as a transport failure.
            ALog.e(TAG, e.getLocalizedMessage());
            if (null != dataCallBack) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        dataCallBack.onFail(0, e.getLocalizedMessage());
                    }
                });
            }
        }
    }

}
