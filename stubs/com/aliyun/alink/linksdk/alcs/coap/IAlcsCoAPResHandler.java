/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPResHandler (request received on a resource). */
package com.aliyun.alink.linksdk.alcs.coap;

public interface IAlcsCoAPResHandler {
    void onRecRequest(AlcsCoAPContext context, AlcsCoAPRequest request);
}
