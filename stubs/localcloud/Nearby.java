/*
 * Part of the local cloud stand-in (see LocalCloud): simulated devices near the phone that wait to
 * be added. Each is a device of the local cloud (LocalCloud.addDevice, offline until it is on the
 * network) plus how the phone reaches it, its "radio":
 * - "wifi": takes the Wi-Fi name and password from the device-centre stand-in (AddDeviceBiz);
 * - "ble":  the same, and BLE discovery (LocalDeviceMgr) finds it while it waits;
 * - "mesh": a BLE mesh node, found by a mesh scan and provisioned through the nRF mesh stand-in;
 * - "zigbee": joins a gateway of the account that permits joining (/thing/gateway/permit);
 * - "cellular": on the network by itself (cellular or Ethernet); only waits to be bound.
 * Tests (and local tries) add them with add(...); the stand-ins find, provision and answer them.
 * The records are the local cloud's table "nearby", so LocalCloud.reset clears them too.
 */
package localcloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Nearby {
    private Nearby() {
    }

    /**
     * A device of product productKey waiting to be added over radio; its product is created with
     * defaults when unknown. fields may hold mac, productId and any LocalCloud.addDevice field.
     * Returns its iotId.
     */
    public static String add(String radio, String productKey, String deviceName, Map<String, Object> fields) {
        LocalCloud lc = LocalCloud.get();
        synchronized (lc) {
            Map<String, Object> f = new HashMap<>();
            if (fields != null) {
                f.putAll(fields);
            }
            if (!f.containsKey("mac")) {
                String hex = lc.randomHex(12);
                f.put("mac", hex.replaceAll("(..)(?!$)", "$1:"));
            }
            f.put("status", "cellular".equals(radio) ? 1 : 3);
            String iotId = lc.addDevice(productKey, deviceName, f);
            JSONObject d = lc.row("devices", iotId);
            JSONObject n = LocalCloud.obj("iotId", iotId, "radio", radio, "productKey", productKey, "deviceName", deviceName,
                    "mac", d.getString("mac"), "productId", String.valueOf(f.containsKey("productId") ? f.get("productId")
                            : lc.product(productKey).get("productId")), "state", "waiting");
            lc.put("nearby", iotId, n);
            return iotId;
        }
    }

    /** Copies of the devices that use this radio and are in this state ("waiting", "online"); null matches any. */
    public static List<JSONObject> find(String radio, String state) {
        LocalCloud lc = LocalCloud.get();
        synchronized (lc) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : lc.where("nearby", x -> (radio == null || radio.equals(x.getString("radio")))
                    && (state == null || state.equals(x.getString("state"))))) {
                out.add(n.clone());
            }
            return out;
        }
    }

    /** A copy of the waiting device of this product (the first one), or null. */
    public static JSONObject waiting(String productKey) {
        for (JSONObject n : find(null, "waiting")) {
            if (n.getString("productKey").equals(productKey)) {
                return n;
            }
        }
        return null;
    }

    /** A copy of the device of this product key and device name, or null. */
    public static JSONObject get(String productKey, String deviceName) {
        for (JSONObject n : find(null, null)) {
            if (n.getString("productKey").equals(productKey) && n.getString("deviceName").equals(deviceName)) {
                return n;
            }
        }
        return null;
    }

    /**
     * The waiting device iotId joins the network ssid (null for one that needs none): it comes
     * online and issues the bind token it will hand to the phone. Returns its record.
     */
    public static JSONObject join(String iotId, String ssid) {
        LocalCloud lc = LocalCloud.get();
        synchronized (lc) {
            JSONObject n = lc.row("nearby", iotId);
            n.put("state", "online");
            n.put("ssid", ssid);
            n.put("token", lc.randomHex(32));
            lc.setOnline(iotId, true);
            return n.clone();
        }
    }
}
