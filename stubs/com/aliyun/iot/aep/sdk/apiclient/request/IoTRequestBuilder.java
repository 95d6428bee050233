/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder. */
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.HashMap;
import java.util.Map;

public class IoTRequestBuilder {
    private Scheme scheme = Scheme.HTTPS;
    private String host;
    private String path;
    private String apiVersion;
    private String authType;
    private final Map<String, Object> params = new HashMap<>();

    public IoTRequestBuilder setScheme(Scheme scheme) {
        this.scheme = scheme;
        return this;
    }

    public IoTRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    /** Replaces the parameters with a copy of the given map (null clears them). */
    public IoTRequestBuilder setParams(Map<String, ?> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public IoTRequestBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public IoTRequest build() {
        final Scheme s = scheme;
        final String h = host;
        final String p = path;
        final String v = apiVersion;
        final String a = authType;
        final Map<String, Object> m = new HashMap<>(params);
        return new IoTRequest() {
            @Override public Scheme getScheme() { return s; }
            @Override public String getHost() { return h; }
            @Override public String getPath() { return p; }
            @Override public String getApiVersion() { return v; }
            @Override public String getAuthType() { return a; }
            @Override public Map<String, Object> getParams() { return m; }

            @Override
            public String toString() {
                return "IoTRequest{" + p + " v" + v + " " + m + "}";
            }
        };
    }
}
