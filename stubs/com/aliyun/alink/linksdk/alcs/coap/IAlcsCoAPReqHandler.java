/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler (answer to a sent request). */
package com.aliyun.alink.linksdk.alcs.coap;

public interface IAlcsCoAPReqHandler {
    void onReqComplete(AlcsCoAPContext context, int code, AlcsCoAPResponse response);
}
