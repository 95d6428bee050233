/* Stand-in for the Aliyun link SDK's API-gateway request com.aliyun.alink.linksdk.cmp.connect.apigw.ApiGatewayRequest. */
package com.aliyun.alink.linksdk.cmp.connect.apigw;

import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class ApiGatewayRequest extends ARequest {
    public String path;
    public String apiVersion;
    public Map<String, Object> params;
    public Scheme scheme = Scheme.HTTPS;

    public static ApiGatewayRequest build(String path, String apiVersion, Map<String, Object> params) {
        ApiGatewayRequest r = new ApiGatewayRequest();
        r.path = path;
        r.apiVersion = apiVersion;
        r.params = params;
        return r;
    }

    @Override
    public String toString() {
        return "ApiGatewayRequest{" + path + " v" + apiVersion + " " + params + "}";
    }
}
