/* Stand-in for the Aliyun link SDK's CoAP constants com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPConstant. */
package com.aliyun.alink.linksdk.alcs.coap;

public class AlcsCoAPConstant {
    public enum Code {
        GET,
        POST,
        PUT,
        DELETE
    }

    public enum Type {
        CON,
        NON,
        ACK,
        RST
    }
}
