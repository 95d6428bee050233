/*
 * Stand-in for the Aliyun link SDK's local CoAP stack com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP.
 * The devices on the local network are the local cloud's devices (localcloud.LocalCloud): the one
 * whose product key and device name were given to registerAllResource answers the offline upgrade
 * request ("ota.local.start", params url, md5, version) once: it fetches the firmware from url and
 * answers {"code":200}, or {"code":4001} when the file cannot be fetched or its md5 differs; after
 * flashing it reports the new version to the cloud and calls the finish resource with
 * {"code":200}. Any other request goes unanswered, as with a silent device.
 */
package com.aliyun.alink.linksdk.alcs.coap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import localcloud.LocalCloud;

public class AlcsCoAP {
    private static final AtomicLong NEXT_CONTEXT = new AtomicLong(1);
    /** contextId -> {finish resource, productKey, deviceName} */
    private final Map<Long, Object[]> devices = new ConcurrentHashMap<>();

    public long createCoAPContext(AlcsCoAPContext context, AlcsCoAPResource resource) {
        return NEXT_CONTEXT.getAndIncrement();
    }

    public void registerAllResource(long contextId, AlcsCoAPResource resource, String productKey, String deviceName) {
        devices.put(contextId, new Object[]{resource, productKey, deviceName});
    }

    public void sendRequest(long contextId, AlcsCoAPRequest request, IAlcsCoAPReqHandler handler) {
        Object[] d = devices.get(contextId);
        JSONObject msg = request.getPayloadString() == null ? null : JSON.parseObject(request.getPayloadString());
        if (d == null || msg == null || !"ota.local.start".equals(msg.getString("method"))
                || LocalCloud.get().iotId((String) d[1], (String) d[2]) == null) {
            return;
        }
        devices.remove(contextId);
        JSONObject params = msg.getJSONObject("params");
        new Thread(() -> {
            boolean ok = params.getString("md5").equalsIgnoreCase(md5(params.getString("url")));
            handler.onReqComplete(null, 0, new AlcsCoAPResponse("{\"code\":" + (ok ? 200 : 4001) + "}"));
            if (ok) {
                LocalCloud.get().addDevice((String) d[1], (String) d[2],
                        Collections.singletonMap("version", params.getString("version")));
                AlcsCoAPRequest finish = new AlcsCoAPRequest(AlcsCoAPConstant.Code.POST, AlcsCoAPConstant.Type.CON);
                finish.setPayload("{\"code\":200}");
                ((AlcsCoAPResource) d[0]).getHandler().onRecRequest(null, finish);
            }
        }, "coap-device").start();
    }

    private static String md5(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(out.toByteArray())));
        } catch (Exception e) {
            return "";
        }
    }
}
