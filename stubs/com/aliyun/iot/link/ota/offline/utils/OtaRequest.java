/* Stand-in for the Living SDK offline-OTA request com.aliyun.iot.link.ota.offline.utils.OtaRequest: an HTTPS iotAuth API call. */
package com.aliyun.iot.link.ota.offline.utils;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class OtaRequest {
    private final OtaBaseRequest request;
    private final String path;
    private final String apiVersion;

    public OtaRequest(OtaBaseRequest request, String path, String apiVersion) {
        this.request = request;
        this.path = path;
        this.apiVersion = apiVersion;
    }

    public Scheme getScheme() { return Scheme.HTTPS; }
    public String getHost() { return null; }
    public String getPath() { return path; }
    public String getApiVersion() { return apiVersion; }
    public String getAuthType() { return "iotAuth"; }

    public Map<String, Object> getParams() {
        return request == null ? null : request.getParams();
    }
}
