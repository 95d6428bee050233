/* Stand-in for the Living SDK's API request interface com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest. */
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public interface IoTRequest {
    Scheme getScheme();

    String getHost();

    String getPath();

    String getApiVersion();

    String getAuthType();

    Map<String, Object> getParams();
}
