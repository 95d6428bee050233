/*
 * Wraps the IoT API client SDK to build IoTRequest objects from a path and a parameter map, and to
 * send them. Every buildRequest overload starts from createIoTRequestBuilder, which seeds the
 * builder with this instance's version, scheme and auth flag; each overload then overrides some of
 * those. Sending uses a client from a lazily created factory, with either the callback stored by
 * setAPIClientListener or one given per call. The no-arg constructor sets the version to "1.0.1",
 * while the three-argument one takes scheme and version from the caller.
 */
package com.belderix.bta.page.message.apibusines;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.belderix.bta.ILog;

import java.util.Map;

public class APIClientBusiness {

    private static final String TAG = "APIClientBusiness";

    /**
     * Stays true in both constructors through this initializer, so unless setNeedAuth(false) is
     * called every builder gets auth type "iotAuth".
     */
    private boolean needAuth = true;

    private String host;

    private Scheme scheme;

    private String version;

    private IoTAPIClient mIoTAPIClient;

    private IoTAPIClientFactory mIoTAPIClientFactory;

    private IoTRequestBuilder mIoTRequestBuilder;

    private IoTCallback mIotCallBack;

    public APIClientBusiness() {
        init();
    }

    /**
     * Does not call init, so the version is whatever the caller passes; a null or empty value
     * leaves the builder's API version unset.
     */
    public APIClientBusiness(Scheme scheme, String host, String version) {
        this.host = host;
        this.scheme = scheme;
        this.version = version;
    }

    private void init() {
        version = "1.0.1";
        needAuth = true;
    }

    public void setScheme(Scheme scheme) {
        this.scheme = scheme;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public void setAPIClientListener(IoTCallback callback) {
        this.mIotCallBack = callback;
    }

    /**
     * Always uses HTTPS and version 1.0.1, overriding the scheme and version fields set in the
     * builder.
     */
    public IoTRequest buildRequest(String path, Map<String, Object> params) {

        IoTRequestBuilder requestBuilder = createIoTRequestBuilder();

        requestBuilder
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.1") // API版本号
                .setPath(path)    // API接口名称
                .setParams(params);  // 请求参数(json object的map方式)

        return requestBuilder.build();
    }

    /**
     * The caller's scheme and version replace the instance defaults for this request only.
     */
    public IoTRequest buildRequest(String apiVersion, Scheme scheme, String path, Map<String, Object> params) {

        IoTRequestBuilder requestBuilder = createIoTRequestBuilder();

        requestBuilder
                .setScheme(scheme)
                .setApiVersion(apiVersion) // API版本号
                .setPath(path)    // API接口名称
                .setParams(params);  // 请求参数(json object的map方式)

        return requestBuilder.build();
    }

    /**
     * Forces HTTPS with the caller's version; with null params setParams is skipped, so the
     * builder keeps no parameters of its own setting.
     */
    public IoTRequest buildRequest(String apiversion, String path, Map<String, Object> params) {

        IoTRequestBuilder requestBuilder = createIoTRequestBuilder();

        if (params == null) {  //参数为空时不设置请求参数

            requestBuilder
                    .setScheme(Scheme.HTTPS)
                    .setApiVersion(apiversion) // API版本号
                    .setPath(path);    // API接口名称

        } else {
            requestBuilder
                    .setScheme(Scheme.HTTPS)
                    .setApiVersion(apiversion) // API版本号
                    .setPath(path)    // API接口名称
                    .setParams(params);  // 请求参数(json object的map方式)
        }


        return requestBuilder.build();
    }

    /**
     * Sets no version, so the instance version seeded by createIoTRequestBuilder stays; a no-arg
     * instance therefore sends "1.0.1" with the caller's scheme.
     */
    public IoTRequest buildRequest(Scheme scheme, String path, Map<String, Object> params) {

        IoTRequestBuilder requestBuilder = createIoTRequestBuilder();
        requestBuilder
                .setScheme(scheme)
                .setPath(path)    // API接口名称
                .setParams(params);  // 请求参数(json object的map方式)

        return requestBuilder.build();
    }

    /**
     * Uses the callback from setAPIClientListener; when it is missing this only logs an error and
     * still sends the request.
     */
    public synchronized void sendRequest(IoTRequest request) {
        if (mIotCallBack == null) {
            ILog.e(TAG, "please set the IoTCallback!");
        }

        createIoTAPIClinet().send(request, this.mIotCallBack);
    }

    /**
     * The per-call callback is used instead of the stored one, which is left unchanged.
     */
    public synchronized void sendRequest(IoTRequest request, IoTCallback callback) {
        createIoTAPIClinet().send(request, callback);
    }

    public void destroy() {
    }

    /**
     * For a no-arg instance this yields version "1.0.1", no scheme, and auth type "iotAuth" before
     * any overload adds its own settings.
     */
    private IoTRequestBuilder createIoTRequestBuilder() {
        IoTRequestBuilder requestBuilder = new IoTRequestBuilder();

        if (!TextUtils.isEmpty(version)) {
            requestBuilder.setApiVersion(version); // API版本号
        }

        if (scheme != null) {
            requestBuilder.setScheme(scheme);
        }

        if (needAuth) {
            requestBuilder.setAuthType("iotAuth");
        }

        return requestBuilder;
    }

    /**
     * Only reached from the synchronized sendRequest methods, so one factory is created on first
     * send and reused, while getClient is asked again on every send.
     */
    private IoTAPIClient createIoTAPIClinet() {
        if (mIoTAPIClientFactory == null) {
            mIoTAPIClientFactory = new IoTAPIClientFactory();
        }

        return mIoTAPIClientFactory.getClient();
    }
}
