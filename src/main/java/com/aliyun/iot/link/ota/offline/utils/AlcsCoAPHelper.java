/*
 * Builds the pieces needed to broadcast a local OTA start request over CoAP and to receive the
 * device's finish callback. createAlcsCoAPInfo sets up a CoAP context on port 5683 whose resource
 * at the finish path is served by the given response handler. It then prepares a non-confirmable
 * GET to the broadcast address, carrying a JSON envelope around the caller's map. It registers the
 * resource under that context with the device name and secret, and hands the client, the request
 * and the context id back to the caller.
 */
package com.aliyun.iot.link.ota.offline.utils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPConstant;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPContext;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPRequest;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPResHandler;
import com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource;
import com.aliyun.iot.aep.sdk.log.ALog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlcsCoAPHelper {
    public static final int WAITTIME = 60000;
    private static final String TAG = "AlcsCoAPHelper";
    private static final String COAPURL = "255.255.255.255";
    private static final String SENDADDRESS = "/sys/ota/local/start";
    private static final String FINISHADDRESS = "/sys/ota/local/finish";
    private static final int SENDPORT = 5683;
    private static final String ID = "57236";
    private static final String VERSION = "1.0";
    private static final String METHON = "ota.local.start";
    private static final int PERMISSION = 3;

    /**
     * Returns a three-element list in fixed order: index 0 is the AlcsCoAP client, 1 the prepared
     * AlcsCoAPRequest, and 2 the context id boxed as a Long, so callers must cast by position.
     */
    public static List<Object> createAlcsCoAPInfo(String productKey, String deviceName, String deviceSecret, Map<String, Object> map,
                                                  IAlcsCoAPResHandler resHandler, IAlcsCoAPReqHandler reqHandler) {
        AlcsCoAP alcsCoAP = new AlcsCoAP();
        AlcsCoAPContext context = new AlcsCoAPContext();
        context.setAddress(SENDADDRESS);
        context.setPort(SENDPORT);
        context.setWaitTime(1000);
        AlcsCoAPResource resource = new AlcsCoAPResource("ota_finish", true);
        resource.setPath(FINISHADDRESS);
        resource.setPermission(PERMISSION);
        resource.setHandler(resHandler);
        // The returned id ties this context to the later registerAllResource call and is handed
        // back to the caller as the third list element.
        long contextId = alcsCoAP.createCoAPContext(context, resource);
        AlcsCoAPRequest request = new AlcsCoAPRequest(AlcsCoAPConstant.Code.GET, AlcsCoAPConstant.Type.NON);
        // If resolving the address throws, only the stack trace is printed and the request is
        // still built and returned without a destination.
        try {
            request.setDestination(InetAddress.getByName(COAPURL));
            request.setDestinationPort(SENDPORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ALog.i(TAG, "url:" + COAPURL);
        request.setURI(COAPURL + SENDADDRESS);
        ALog.i(TAG, JSON.toJSONString(map));
        // The payload has the shape {"params": map, "id": ID, "version": "1.0", "method":
        // "ota.local.start"}, with the caller's map nested unchanged under "params".
        Map<String, Object> content = new HashMap<>();
        content.put("params", map);
        content.put("id", ID);
        content.put("version", VERSION);
        content.put("method", METHON);
        request.setPayload(JSON.toJSONString(content));
        request.setScheme("coap");
        ALog.i(TAG, JSON.toJSONString(content));
        // Registration happens after the request is fully built; it binds the finish resource to
        // the context id together with deviceName and deviceSecret.
        alcsCoAP.registerAllResource(contextId, resource, deviceName, deviceSecret);
        List<Object> list = new ArrayList<>();
        list.add(alcsCoAP);
        list.add(request);
        list.add(contextId);
        return list;
    }
}
