/*
 * Part of the local cloud stand-in (see LocalCloud): the Aliyun IoT cloud's side of a gateway's
 * MQTT channel (GatewayChannel), for the phone acting as gateway of a mesh node it just provisioned.
 * register answers the RPC thing.proxy.provisioning.product_register: each proxied device
 * {productKey, deviceName, random, sign} whose sign is HmacSHA1 (SignUtils) of the other three
 * with its product's secret gets its device secret; login checks a sub-device's sign (productKey,
 * deviceName, clientId with its device secret) and online/offline set the device's status.
 */
package localcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.dm.api.SignUtils;

import java.util.HashMap;
import java.util.Map;

public final class Gateway {
    private Gateway() {
    }

    /** The answer (JSON text: {code, data: {successes: [{productKey, deviceName, deviceSecret}]}, message}) to a product_register RPC. */
    public static String register(String payload) {
        LocalCloud lc = LocalCloud.get();
        synchronized (lc) {
            JSONObject rpc = JSON.parseObject(payload);
            JSONArray proxied = rpc.getJSONObject("params").getJSONArray("proxieds");
            JSONArray ok = new JSONArray();
            for (int i = 0; i < proxied.size(); i++) {
                JSONObject p = proxied.getJSONObject(i);
                JSONObject d = lc.deviceByName(p.getString("productKey"), p.getString("deviceName"));
                String secret = lc.product(p.getString("productKey")).getString("productSecret");
                Map<String, String> signed = new HashMap<>();
                for (String k : new String[]{"productKey", "deviceName", "random"}) {
                    signed.put(k, p.getString(k));
                }
                if (d == null || secret == null || !SignUtils.hmacSign(signed, secret).equals(p.getString("sign"))) {
                    return LocalCloud.obj("id", rpc.getString("id"), "code", 6288, "message", "device not found or sign mismatch").toJSONString();
                }
                ok.add(LocalCloud.obj("productKey", d.getString("productKey"), "deviceName", d.getString("deviceName"),
                        "deviceSecret", d.getString("deviceSecret")));
            }
            return LocalCloud.obj("id", rpc.getString("id"), "code", 200, "data", LocalCloud.obj("successes", ok)).toJSONString();
        }
    }

    /** The iotId of the sub-device whose login sign is right, else null. */
    public static String login(String productKey, String deviceName, String clientId, String sign) {
        LocalCloud lc = LocalCloud.get();
        synchronized (lc) {
            JSONObject d = lc.deviceByName(productKey, deviceName);
            if (d == null) {
                return null;
            }
            Map<String, String> signed = new HashMap<>();
            signed.put("productKey", productKey);
            signed.put("deviceName", deviceName);
            signed.put("clientId", clientId);
            return SignUtils.hmacSign(signed, d.getString("deviceSecret")).equals(sign) ? d.getString("iotId") : null;
        }
    }

    public static void online(String iotId, boolean online) {
        LocalCloud.get().setOnline(iotId, online);
    }
}
