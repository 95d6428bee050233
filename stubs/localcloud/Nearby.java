/*
 * Part of the local cloud stand-in (see LocalCloud): simulated devices near the phone that wait to
 * be added. Each is a device of the local cloud (LocalCloud.addDevice, offline until it is on the
 * network) plus how the phone reaches it, its "radio":
 * - "wifi": takes the Wi-Fi name and password from the device-centre stand-in (AddDeviceBiz); with
 *   the field wifiPassword (the password of the Wi-Fi near it) it joins only when given that one;
 * - "ble":  the same, and BLE discovery (LocalDeviceMgr) finds it while it waits;
 * - "mesh": a BLE mesh node, found by a mesh scan and provisioned through the nRF mesh stand-in;
 *   "wifi+mesh": a gateway taking Wi-Fi like "wifi" that then joins the mesh (its mesh UUID holds
 *   the MD5 of its device name);
 * - "zigbee": joins a gateway of the account that permits joining (/thing/gateway/permit);
 * - "cellular": on the network by itself (cellular or Ethernet); only waits to be bound.
 * Tests (and local tries) add them with add(...); the stand-ins find, provision and answer them.
 * The records are the local cloud's table "nearby", so LocalCloud.reset clears them too.
 * A mesh node's side of the Bluetooth link is meshWrite (the bytes the phone writes, the bytes the
 * node notifies back, as the nRF mesh stand-in frames them); whoever carries the radio (a test's
 * Bluetooth shadows) advertises each mesh node per advert() and hears of changes through listener.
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
            Object wifiPassword = f.remove("wifiPassword");
            String iotId = lc.addDevice(productKey, deviceName, f);
            JSONObject d = lc.row("devices", iotId);
            JSONObject n = LocalCloud.obj("iotId", iotId, "radio", radio, "productKey", productKey, "deviceName", deviceName,
                    "mac", d.getString("mac"), "productId", String.valueOf(f.containsKey("productId") ? f.get("productId")
                            : lc.product(productKey).get("productId")), "state", "waiting");
            if (radio.contains("mesh")) {
                String six = radio.startsWith("wifi") ? md5(deviceName).substring(0, 12)
                        : n.getString("mac").replace(":", "");
                StringBuilder id = new StringBuilder("A80171");
                long pid = Long.parseLong(n.getString("productId"));
                for (int i = 0; i < 4; i++) {
                    id.append(String.format("%02X", (pid >> (8 * i)) & 0xFF));
                }
                for (int k = 0; k < 6; k++) { // a MAC low byte first, the gateway's MD5 as it reads
                    int i = radio.startsWith("wifi") ? k : 5 - k;
                    id.append(six, 2 * i, 2 * i + 2);
                }
                String hex = id.append("020000").toString().toUpperCase();
                n.put("uuid", hex.replaceAll("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
                n.put("attrs", new JSONObject(true));
            }
            if (wifiPassword != null) {
                n.put("wifiPassword", String.valueOf(wifiPassword));
            }
            lc.put("nearby", iotId, n);
            if ("cellular".equals(radio)) {
                n.put("state", "online");
                n.put("token", lc.randomHex(32));
            }
            changed();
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
            changed();
            return n.clone();
        }
    }

    /** Told (on the calling thread) whenever a device is added or changes state. */
    public static volatile Runnable listener;

    private static void changed() {
        Runnable r = listener;
        if (r != null) {
            r.run();
        }
    }

    /**
     * What the mesh node iotId advertises: {mac, name, service: "1827" (unprovisioned, with
     * serviceData = its UUID and OOB info) or "1828" (a provisioned proxy)}.
     */
    public static JSONObject advert(String iotId) {
        JSONObject n = find(null, null).stream().filter(x -> x.getString("iotId").equals(iotId)).findFirst().orElse(null);
        if (n == null || n.getString("uuid") == null) {
            return null;
        }
        boolean waiting = n.getIntValue("address") == 0;
        return LocalCloud.obj("mac", n.getString("mac"), "name", n.getString("deviceName"), "service", waiting ? "1827" : "1828",
                "serviceData", waiting ? n.getString("uuid").replace("-", "") + "0000" : "");
    }

    /**
     * The mesh node with this Bluetooth address gets bytes the phone wrote; returns the PDUs it
     * notifies back. Provisioning: invite (03 00) gets the capabilities (03 01, one element), the
     * address (03 07 hi lo) provisions it. Network PDUs (00 src dst opcode4 params): an app key add
     * (opcode 0) gets its status (8003, success), composition get (8008) the composition data (02:
     * company 0922, one element with model 0000 and vendor model 0922:0000), and a vendor message
     * (10 read, 11 write, 12 write without answer; parameters: tid, then attribute type low byte,
     * high byte, value) gets 13 with the tid and the attributes read or written. Attribute 0003 reads
     * "pk ps dn ds pid", 0005 the version, 0011 (Wi-Fi "ssid\0password\0") puts the node on that
     * Wi-Fi; other attributes keep what was written.
     */
    public static List<byte[]> meshWrite(String mac, byte[] pdu) {
        LocalCloud lc = LocalCloud.get();
        List<byte[]> out = new ArrayList<>();
        synchronized (lc) {
            JSONObject n = lc.first("nearby", x -> mac.equalsIgnoreCase(x.getString("mac")) && x.getString("uuid") != null);
            if (n == null || pdu == null || pdu.length < 2) {
                return out;
            }
            if (pdu[0] == 0x03 && pdu[1] == 0x00 && n.getIntValue("address") == 0) {
                out.add(new byte[]{0x03, 0x01, 0x01});
            } else if (pdu[0] == 0x03 && pdu[1] == 0x07 && pdu.length >= 4) {
                n.put("address", (pdu[2] & 0xFF) << 8 | (pdu[3] & 0xFF));
                n.put("state", "provisioned");
            } else if (pdu[0] == 0x00 && pdu.length >= 9 && n.getIntValue("address") != 0) {
                java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(pdu);
                in.get();
                int src = in.getShort() & 0xFFFF;
                in.getShort();
                int op = in.getInt();
                byte[] p = java.util.Arrays.copyOfRange(pdu, 9, pdu.length);
                if (op == 0x0000) {
                    out.add(network(n, src, 0x8003, new byte[]{0x00, 0x00, 0x00, 0x00}));
                } else if (op == 0x8008) {
                    out.add(network(n, src, 0x02, new byte[]{0x00, 0x22, 0x09, 0, 0, 0, 0, 0x0A, 0, 0x03, 0,
                            0, 0, 0x01, 0x01, 0x00, 0x00, 0x22, 0x09, 0x00, 0x00}));
                } else if ((op == 0x10 || op == 0x11 || op == 0x12) && p.length >= 1) {
                    byte[] answer = vendor(lc, n, op, p);
                    if (op != 0x12) {
                        out.add(network(n, src, 0x13, answer));
                    }
                }
            }
        }
        if (!out.isEmpty() || (pdu.length > 1 && pdu[1] == 0x07)) {
            changed();
        }
        return out;
    }

    private static byte[] network(JSONObject n, int dst, int op, byte[] params) {
        return java.nio.ByteBuffer.allocate(9 + params.length).put((byte) 0x00).putShort((short) n.getIntValue("address"))
                .putShort((short) dst).putInt(op).put(params).array();
    }

    private static byte[] vendor(LocalCloud lc, JSONObject n, int op, byte[] p) {
        java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
        answer.write(p[0]);
        JSONObject attrs = n.getJSONObject("attrs");
        JSONObject d = lc.row("devices", n.getString("iotId"));
        for (int i = 1; i + 1 < p.length; i += 2) {
            String type = String.format("%02X%02X", p[i + 1] & 0x7F, p[i] & 0xFF);
            byte[] value;
            if (op != 0x10) {
                value = java.util.Arrays.copyOfRange(p, i + 2, p.length);
                i = p.length;
                if ("0011".equals(type)) {
                    n.put("ssid", new String(value).split("\0")[0]);
                    n.put("state", "online");
                    lc.setOnline(n.getString("iotId"), true);
                } else {
                    attrs.put(type, hexString(value));
                }
            } else if ("0003".equals(type)) {
                JSONObject product = lc.product(n.getString("productKey"));
                if (product.getString("productSecret") == null) {
                    product.put("productSecret", lc.randomId(16));
                }
                value = (n.getString("productKey") + " " + product.getString("productSecret") + " " + n.getString("deviceName")
                        + " " + d.getString("deviceSecret") + " " + n.getString("productId") + " ").getBytes();
            } else if ("0005".equals(type)) {
                String[] v = d.getString("version").split("\\.");
                value = new byte[v.length];
                for (int k = 0; k < v.length; k++) {
                    value[k] = (byte) Integer.parseInt(v[k]);
                }
            } else {
                value = attrs.getString(type) == null ? new byte[0] : hexBytes(attrs.getString(type));
            }
            answer.write(Integer.parseInt(type.substring(2), 16));
            answer.write(Integer.parseInt(type.substring(0, 2), 16));
            answer.write(value, 0, value.length);
        }
        return answer.toByteArray();
    }

    static byte[] hexBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hexString(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    static String md5(String text) {
        try {
            return hexString(java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
