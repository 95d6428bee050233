/*
 * Holds the parts of one IoT API call, read through getters by the code that sends it. Parameters
 * are fetched from the BaseRequest on each getParams call, which gives null when there is no
 * request.
 */
package com.belderix.bta.network;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

/**
 * One IoT API call: path, API version, auth type, optional host, and the parameters taken from a
 * BaseRequest's fields. Always HTTPS.
 */
public class ILopRequest {
    private final BaseRequest request;
    private final String path;
    private final String apiVersion;
    private final String authType;
    private final String host;

    public ILopRequest(BaseRequest request, String path, String apiVersion) {
        // The short form uses auth type "iotAuth" and a null host.
        this(request, path, apiVersion, "iotAuth", null);
    }

    public ILopRequest(BaseRequest request, String path, String apiVersion, String authType, String host) {
        this.request = request;
        this.path = path;
        this.apiVersion = apiVersion;
        this.authType = authType;
        this.host = host;
    }

    public Map getParams() {
        return request == null ? null : request.getParams();
    }

    public String getPath() {
        return path;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public String getHost() {
        return host;
    }

    public Scheme getScheme() {
        return Scheme.HTTPS;
    }
}
