/*
 * Stand-in for the Aliyun link SDK's local CoAP stack com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP.
 * No device is reachable on a local network here: requests go unanswered and no resource is ever
 * called, as with a silent device.
 */
package com.aliyun.alink.linksdk.alcs.coap;

import com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource;

import java.util.concurrent.atomic.AtomicLong;

public class AlcsCoAP {
    private static final AtomicLong NEXT_CONTEXT = new AtomicLong(1);

    public long createCoAPContext(AlcsCoAPContext context, AlcsCoAPResource resource) {
        return NEXT_CONTEXT.getAndIncrement();
    }

    public void registerAllResource(long contextId, AlcsCoAPResource resource, String productKey, String deviceName) {
    }

    public void sendRequest(long contextId, AlcsCoAPRequest request, IAlcsCoAPReqHandler handler) {
    }
}
