/*
 * Builds authenticated HTTPS requests for the IoT API client and sends them, reporting each
 * outcome to a ShareBaseListener on the main thread. Subclasses first call buildBaseRequest to get
 * a builder preset with version, path, scheme, parameters and auth type. They then build the
 * request and pass it to request. A response whose code is 200 or 0 goes to onSuccess with the
 * response data; any other code, or a transport failure, goes to onFail.
 */
package com.belderix.bta.page.share.base;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;

import java.net.HttpURLConnection;
import java.util.Map;

public class ShareBaseBusiness {


    private static final String VERSION = "1.0.7";
    private static final String AUTH_TYPE = "iotAuth";
    private static final String TAG = "ShareBaseBusiness";

    /**
     * Returns the builder rather than a built request so the caller can still adjust it before
     * building; the given map becomes the request parameters.
     */
    protected IoTRequestBuilder buildBaseRequest(Map map, String path) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setApiVersion(VERSION);
        builder.setPath(path);
        builder.setScheme(Scheme.HTTPS); //设置请求协议，HTTPS请求
        builder.setParams(map);
        builder.setAuthType(AUTH_TYPE);
        return builder;
    }

    /**
     * Sends asynchronously through a client obtained from a new factory. The listener may be null,
     * in which case the outcome is ignored.
     */
    protected void request(IoTRequest request, ShareBaseListener listener) {
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                try {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    });
                } catch (Exception e1) {
                    // Catches only failures raised while posting to the main thread; the listener
                    // itself runs later inside the Runnable, outside this try.
                    ILog.e(TAG, "exception happen when call listener.onFailed", e1);
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                ILog.e(TAG, "request onResponse");
                // Both HTTP 200 and 0 count as success. For example, code 200 or 0 calls onSuccess
                // with getData(), while 401 calls onFail with the whole response.
                if (HttpURLConnection.HTTP_OK == ioTResponse.getCode() || ioTResponse.getCode() == 0) {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(ioTResponse.getData());
                            }
                        }
                    });
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Unlike the success branch, a listener exception in onFail is
                                // caught and logged here, so it does not propagate from the
                                // main-thread handler.
                                try {
                                    listener.onFail(ioTResponse);
                                } catch (Exception e) {
                                    ILog.e(TAG, "exception happen when call listener.onFailed", e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Both methods are invoked from Runnables posted to the main-thread handler, so
     * implementations can update views directly.
     */
    public interface ShareBaseListener {
        void onSuccess(Object data);

        void onFail(IoTResponse response);
    }
}
