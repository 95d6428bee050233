/*
 * Sends requests through the IoT API client and passes each result to an ApiDataCallBack on the
 * main thread, using ThreadPool's main-thread handler. The two BaseRequest overloads wrap their
 * arguments in an ILopRequest and delegate to the ILopRequest overload. That overload maps the
 * response data with fastjson to the type argument of the callback's generic superclass. The two
 * map overloads hand on fastjson JSONObject or JSONArray values instead. Only the HTTPS map
 * overload watches for 401 responses, using the shared static invalidAuthAPICount flag. An
 * exception while building or sending a request is only logged, and the callback is never called
 * for it.
 */
package com.belderix.bta.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.component.R;
import com.belderix.bta.event.AliUserInfoInvalidEvent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApiClient {

    private static String TAG = BaseApiClient.class.getSimpleName();

    /**
     * Wraps baseRequest, path and version in an ILopRequest and sends it through the ILopRequest
     * overload, so the response is mapped to the callback's type argument.
     */
    public static void send(String path, String version, BaseRequest baseRequest, ApiDataCallBack dataCallBack) {
        send(new ILopRequest(baseRequest, path, version), dataCallBack);
    }

    /**
     * Like the shorter BaseRequest overload, but also passes authType and host. The ILopRequest
     * overload falls back to "iotAuth" when authType is empty, and leaves the builder's host unset
     * when host is empty.
     */
    public static void send(String path, String version, String authType, String host, BaseRequest baseRequest, ApiDataCallBack dataCallBack) {
        send(new ILopRequest(baseRequest, path, version, authType, host), dataCallBack);
    }

    /**
     * Always uses HTTPS with iotAuth. Both code 200 and code 0 count as success here, and any
     * other code fails with the response's own code and localized message.
     */
    public static void send(String path, String version, Map<String, Object> request, final ApiDataCallBack dataCallBack) {
        try {
            IoTRequestBuilder builder = new IoTRequestBuilder()
                    .setApiVersion(version)
                    .setPath(path)
                    .setScheme(Scheme.HTTPS)
                    .setAuthType("iotAuth");
            // A null or empty map sends the request with no parameters rather than an empty set.
            if (request != null && !request.isEmpty()) {
                builder.setParams(request);
            }
            IoTRequest iotRequest = builder.build();

            // A client is taken from a new factory on each call, so no client state is kept by
            // this class.
            IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
            ioTAPIClient.send(iotRequest, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    // A transport failure reaches the callback as code 0 with the
                    // network-exception string, and the exception itself is dropped.
                    if (dataCallBack != null) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                dataCallBack.onFail(0, AApplication.getInstance().getString(R.string.component_network_exception));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    // AliUserInfoInvalidEvent is posted once until a later request succeeds.
                    // Every 401 fails the callback.
                    if (ioTResponse != null && ioTResponse.getCode() == 401) {
                        if (invalidAuthAPICount == 0) {
                            invalidAuthAPICount = 1;
                            // The event is posted on the thread running onResponse, before the
                            // failure is queued to the main thread, so subscribers learn of it
                            // ahead of the callback.
                            EventBus.getDefault().post(new AliUserInfoInvalidEvent());
                        }
                        if (dataCallBack != null) {
                            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    dataCallBack.onFail(0, AApplication.getInstance().getString(R.string.app_account_identify_invalid));
                                }
                            });
                        }
                        // Returns here for every 401, after the callback was told.
                        return;
                    }
                    // The flag is reset before the null-callback check, so a successful request
                    // without a callback still re-arms the 401 event.
                    if (ioTResponse != null && (ioTResponse.getCode() == 200 || ioTResponse.getCode() == 0)) {
                        invalidAuthAPICount = 0;
                    }
                    if (dataCallBack == null) {
                        return;
                    }

                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null response fails with code -1, which keeps it apart from the
                            // code 0 used for transport failures.
                            if (ioTResponse == null) {
                                dataCallBack.onFail(-1, "");
                            } else if (ioTResponse.getCode() == 200 || ioTResponse.getCode() == 0) {
                                Object data = ioTResponse.getData();
                                Object object = null;
                                if (data != null) {

                                    try {
                                        // org.json data is converted to fastjson by re-parsing its
                                        // string form. Other data types are passed on as they are,
                                        // and a parse failure is only logged, so onSuccess(null)
                                        // still runs then.
                                        if (ioTResponse.getData() instanceof JSONObject) {
                                            object = com.alibaba.fastjson.JSONObject.parseObject(ioTResponse.getData().toString());
                                        } else if (ioTResponse.getData() instanceof JSONArray) {
                                            object = com.alibaba.fastjson.JSONArray.parseArray(ioTResponse.getData().toString());
                                        } else {
                                            object = data;
                                        }
                                    } catch (Exception e) {
                                        ALog.e(TAG, "Exception: " + e.toString());
                                    }
                                    dataCallBack.onSuccess(object);
                                } else {
                                    dataCallBack.onSuccess(null);
                                }
                            } else {
                                // Codes other than 200, 0 and 401 land here; for example, a 460
                                // response gives onFail(460, its localized message).
                                dataCallBack.onFail(ioTResponse.getCode(), ioTResponse.getLocalizedMsg());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            ILog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Works like the HTTPS map overload, but with three differences. The scheme is chosen by the
     * caller, 401 gets no special handling, and only code 200 counts as success, so code 0 fails
     * here.
     */
    public static void send(String path, String version, Scheme scheme, Map<String, Object> request, final ApiDataCallBack dataCallBack) {
        try {
            IoTRequestBuilder builder = new IoTRequestBuilder()
                    .setApiVersion(version)
                    .setPath(path)
                    .setScheme(scheme)
                    .setAuthType("iotAuth");
            if (request != null && !request.isEmpty()) {
                builder.setParams(request);
            }
            IoTRequest iotRequest = builder.build();

            IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
            ioTAPIClient.send(iotRequest, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    if (dataCallBack != null) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                dataCallBack.onFail(0, AApplication.getInstance().getString(R.string.component_network_exception));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    if (dataCallBack == null) {
                        return;
                    }

                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (ioTResponse != null && ioTResponse.getCode() == 200) {
                                Object data = ioTResponse.getData();
                                // Typed as fastjson JSON, so data that is neither an org.json
                                // object nor an array stays null and is delivered as
                                // onSuccess(null).
                                JSON object = null;
                                if (data != null) {

                                    try {
                                        if (ioTResponse.getData() instanceof JSONObject) {
                                            object = com.alibaba.fastjson.JSONObject.parseObject(ioTResponse.getData().toString());
                                        } else if (ioTResponse.getData() instanceof JSONArray) {
                                            object = com.alibaba.fastjson.JSONArray.parseArray(ioTResponse.getData().toString());
                                        }
                                    } catch (Exception e) {
                                        ALog.e(TAG, "Exception: " + e.toString());
                                    }
                                    dataCallBack.onSuccess(object);
                                } else {
                                    dataCallBack.onSuccess(null);
                                }
                            } else {
                                // A null response fails with code 0 and an empty message, unlike
                                // the -1 used by the HTTPS map overload.
                                dataCallBack.onFail(ioTResponse == null ? 0 : ioTResponse.getCode(), ioTResponse == null ? "" : ioTResponse.getLocalizedMsg());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            ILog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * A null request returns at once and the callback is never called. The response type comes
     * from the callback's class. When the callback is an anonymous subclass written as
     * ApiDataCallBack<MessageCountApi.Response>, type is MessageCountApi.Response. When the
     * superclass is not parameterized, the cast throws and type stays null.
     */
    public static void send(ILopRequest iLopRequest, final ApiDataCallBack dataCallBack) {
        if (iLopRequest == null) {
            return;
        }

        // Response type is taken from the callback's generic superclass
        Type type = null;
        if (dataCallBack != null) {
            try {
                ParameterizedType genericSuperclass = (ParameterizedType) dataCallBack.getClass().getGenericSuperclass();
                // Only the first type argument is read, and any exception here is swallowed,
                // leaving type null.
                type = genericSuperclass.getActualTypeArguments()[0];
            } catch (Exception e) {
            }
        }


        try {
            // Kept as a Type, so a generic argument such as List<Foo> is mapped as well.
            final Type mappingClazz = type;
            Map stringObjectMap = iLopRequest.getParams();
            IoTRequestBuilder builder = new IoTRequestBuilder()
                    .setScheme(iLopRequest.getScheme())
                    .setPath(iLopRequest.getPath())
                    .setAuthType(TextUtils.isEmpty(iLopRequest.getAuthType()) ? "iotAuth" : iLopRequest.getAuthType())
                    .setApiVersion(iLopRequest.getApiVersion());

            // A params map that is null or empty adds no parameters to the request.
            if (stringObjectMap != null && !stringObjectMap.isEmpty()) {
                builder.setParams(stringObjectMap);
            }

            // The host is only overridden when one is given; otherwise the builder's default host
            // applies.
            if (!TextUtils.isEmpty(iLopRequest.getHost())) {
                builder.setHost(iLopRequest.getHost());
            }

            IoTRequest iotRequest = builder.build();

            IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
            ioTAPIClient.send(iotRequest, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, final Exception e) {
                    if (dataCallBack != null) {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the map overloads, this passes the exception's own
                                // localized message instead of the network-exception resource
                                // string.
                                dataCallBack.onFail(0, e.getLocalizedMessage());
                            }
                        });
                    }
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                    if (dataCallBack == null) {
                        return;
                    }

                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 200 counts as success here. Code 0 and 401 take the onFail
                            // branch with the response's code and message.
                            if (ioTResponse != null && ioTResponse.getCode() == 200) {
                                Object data = ioTResponse.getData();
                                Object object = null;
                                if (data != null) {

                                    try {
                                        // The data's string form is parsed straight into the
                                        // captured type. For a JSONObject with
                                        // {"device":2,"share":1,"announcement":0} and a callback
                                        // typed to MessageCountApi.Response, the result is a
                                        // Response with device 2. A parse failure is only logged,
                                        // and onSuccess(null) follows.
                                        object = JSON.parseObject(ioTResponse.getData().toString(), mappingClazz);
                                    } catch (Exception e) {
                                        ALog.e(TAG, "Exception: " + e.toString());
                                    }

                                    dataCallBack.onSuccess(object);
                                } else {
                                    dataCallBack.onSuccess(null);
                                }
                            } else {
                                dataCallBack.onFail(ioTResponse == null ? 0 : ioTResponse.getCode(), ioTResponse == null ? "" : ioTResponse.getLocalizedMsg());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            ILog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Shared by all requests; set to 1 on a 401 and back to 0 on a successful response.
     */
    private static int invalidAuthAPICount = 0;

}
