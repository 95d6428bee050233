/* Stand-in for the Aliyun link SDK's CoAP response com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPResponse. */
package com.aliyun.alink.linksdk.alcs.coap;

public class AlcsCoAPResponse {
    private final String payload;

    public AlcsCoAPResponse(String payload) {
        this.payload = payload;
    }

    public String getPayloadString() {
        return payload;
    }
}
