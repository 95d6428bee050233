/*
 * Stand-in for the two remote servers the app talks to (the maker's own server "MX" and the Aliyun
 * IoT cloud): one in-memory store on this machine.
 * - MX: an HTTP server on 127.0.0.1 (startServer) answering the Retrofit paths of MXServiceApi and
 *   CookingApi (MxServer, MxApi).
 * - Aliyun: iot(path, apiVersion, params), called by the IoT SDK stand-ins (IoTAPIClientFactory,
 *   LoginBusiness, PanelDevice, ...), answers {code, data, message, localizedMsg} (IotApi, IotMore).
 * Every answer is computed from the store: tables of JSON objects keyed by id. Tests and the
 * stand-in device SDKs use the public methods (smsCode, addProduct, addDevice, reset, ...).
 */
package localcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

public class LocalCloud {
    private static final LocalCloud INSTANCE = new LocalCloud();

    public static LocalCloud get() {
        return INSTANCE;
    }

    /** A request refused with a code and message (MX code, or Aliyun code). */
    static class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** One request: its parameters (query and body merged), the signed-in account, files sent. */
    static class Call {
        String path;
        /** Aliyun API version asked for (null for MX). */
        String version;
        String method = "POST";
        JSONObject p = new JSONObject();
        JSONObject user;
        Map<String, byte[]> files = new HashMap<>();
        String token;

        String s(String k) {
            Object v = p.get(k);
            return v == null ? null : String.valueOf(v);
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) {
                throw new Fail(400, "missing parameter " + k);
            }
            return v;
        }

        int i(String k, int def) {
            Object v = p.get(k);
            if (v == null || String.valueOf(v).isEmpty()) {
                return def;
            }
            try {
                return (int) Double.parseDouble(String.valueOf(v));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JSONObject user() {
            if (user == null) {
                throw new Fail(401, "identity invalid");
            }
            return user;
        }

        List<String> strings(String k) {
            List<String> out = new ArrayList<>();
            Object v = p.get(k);
            if (v instanceof String && ((String) v).startsWith("[")) {
                v = JSON.parseArray((String) v);
            }
            if (v instanceof Collection) {
                for (Object o : (Collection<?>) v) {
                    out.add(String.valueOf(o));
                }
            } else if (v != null && !String.valueOf(v).isEmpty()) {
                for (String s : String.valueOf(v).split(",")) {
                    out.add(s.trim());
                }
            }
            return out;
        }

        JSONObject obj(String k) {
            Object v = p.get(k);
            if (v instanceof String) {
                v = JSON.parse((String) v);
            }
            return v instanceof JSONObject ? (JSONObject) v : v instanceof Map ? new JSONObject((Map) v) : null;
        }

        JSONArray arr(String k) {
            Object v = p.get(k);
            if (v instanceof String && ((String) v).startsWith("[")) {
                v = JSON.parseArray((String) v);
            }
            return v instanceof JSONArray ? (JSONArray) v : v instanceof Collection ? new JSONArray(new ArrayList<>((Collection<?>) v)) : new JSONArray();
        }
    }

    interface Handler {
        Object handle(Call c);
    }

    final Random random = new Random();
    final Map<String, LinkedHashMap<String, JSONObject>> db = new HashMap<>();
    final Map<String, Handler> iotRoutes = new HashMap<>();
    final Map<String, Handler> mxRoutes = new HashMap<>();
    long seq = 1000;
    /** Account id of the Aliyun session (set by /account/authCodeLogin). */
    String iotAccountId;
    private MxServer server;

    private LocalCloud() {
        IotApi.register(this);
        IotMore.register(this);
        MxApi.register(this);
    }

    // ------------------------------------------------------------------ public methods

    /** Starts the MX server on 127.0.0.1 (port 0 = any free port), once; returns its base URL. */
    public synchronized String startServer(int port) {
        if (server == null) {
            server = new MxServer(this, port);
        }
        String url = server.baseUrl();
        System.setProperty("belderix.base_url", url);
        return url;
    }

    /** Base URL of the running MX server, or null. */
    public synchronized String baseUrl() {
        return server == null ? null : server.baseUrl();
    }

    public synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The SMS code last sent to this phone (for tests and local tries), or null. */
    public synchronized String smsCode(String phone) {
        JSONObject r = row("sms", phone);
        return r == null ? null : r.getString("code");
    }

    /** Empties the store (accounts, devices, products, everything) and ends the IoT session. */
    public synchronized void reset() {
        db.clear();
        iotAccountId = null;
        seq = 1000;
    }

    /**
     * Adds or updates a product. fields may hold any product field (camelCase): image, categoryKey,
     * categoryName, categoryId, cateType (1 kitchen, 2 security), nodeType (DEVICE/GATEWAY), netType
     * (NET_WIFI, NET_BT, NET_ZIGBEE, NET_CELLULAR, NET_ETHERNET), linkTypeId (list of ints: 2 Wi-Fi,
     * 5 BLE-assisted, 7 mesh, 8 Wi-Fi+mesh, 10 combo mesh), productType, panelTypeId, statusConfig,
     * shareType, sharingMode, productModel, properties (list of {identifier, name, dataType:{type, specs}}),
     * panelVersion, panelUrl, firmwareVersion, firmwareUrl.
     */
    public synchronized JSONObject addProduct(String productKey, String name, Map<String, Object> fields) {
        JSONObject p = row("products", productKey);
        if (p == null) {
            p = new JSONObject(true);
            p.put("productKey", productKey);
            p.put("productId", (int) next());
            p.put("name", name);
            p.put("image", "");
            p.put("categoryKey", "Light");
            p.put("categoryName", "Light");
            p.put("categoryId", 1);
            p.put("cateType", 1);
            p.put("nodeType", "DEVICE");
            p.put("netType", "NET_WIFI");
            p.put("linkTypeId", JSONArray.parseArray("[2]"));
            p.put("productType", 1);
            p.put("panelTypeId", 1);
            p.put("statusConfig", 1);
            p.put("shareType", 1);
            p.put("sharingMode", 1);
            p.put("sendCount", 1);
            p.put("productModel", productKey);
            p.put("status", "RELEASE");
            p.put("properties", JSONArray.parseArray(
                    "[{\"identifier\":\"PowerSwitch\",\"name\":\"PowerSwitch\",\"accessMode\":\"rw\","
                            + "\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"off\",\"1\":\"on\"}}}]"));
            put("products", productKey, p);
        }
        if (name != null) {
            p.put("name", name);
        }
        if (fields != null) {
            p.putAll(fields);
        }
        return p.clone();
    }

    /**
     * Adds a simulated device (as the device stand-ins and tests do); its product is created with
     * defaults when unknown. fields may hold: nickName, mac, uuid, meshAddress, status (1 online,
     * 3 offline), version, deviceSecret, gatewayIotId, properties (map identifier -> value).
     * Returns the device's iotId (the same one when the device already exists).
     */
    public synchronized String addDevice(String productKey, String deviceName, Map<String, Object> fields) {
        JSONObject d = deviceByName(productKey, deviceName);
        if (d == null) {
            if (row("products", productKey) == null) {
                addProduct(productKey, productKey, null);
            }
            d = new JSONObject(true);
            d.put("iotId", randomId(20));
            d.put("productKey", productKey);
            d.put("deviceName", deviceName);
            d.put("deviceSecret", randomId(32));
            d.put("nickName", "");
            d.put("status", 1);
            d.put("version", "1.0.0");
            d.put("mac", "");
            d.put("properties", new JSONObject(true));
            d.put("gmtCreate", now());
            d.put("gmtModified", now());
            put("devices", d.getString("iotId"), d);
        }
        if (fields != null) {
            Object props = fields.get("properties");
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (!"properties".equals(e.getKey())) {
                    d.put(e.getKey(), e.getValue());
                }
            }
            if (props instanceof Map) {
                setProps(d, (Map<String, Object>) props, false);
            }
        }
        return d.getString("iotId");
    }

    /** A copy of the stored device, or null. */
    public synchronized JSONObject device(String iotId) {
        JSONObject d = row("devices", iotId);
        return d == null ? null : d.clone();
    }

    /** iotId of the device with this product key and device name, or null. */
    public synchronized String iotId(String productKey, String deviceName) {
        JSONObject d = deviceByName(productKey, deviceName);
        return d == null ? null : d.getString("iotId");
    }

    /** A device reports property values (as a real device would); the app hears /thing/properties. */
    public synchronized void reportProperties(String iotId, Map<String, Object> items) {
        JSONObject d = row("devices", iotId);
        if (d != null) {
            setProps(d, items, true);
            IotMore.onProperties(this, d, items);
        }
    }

    /** A device goes online or offline; the app hears /thing/status. */
    public synchronized void setOnline(String iotId, boolean online) {
        JSONObject d = row("devices", iotId);
        if (d != null) {
            d.put("status", online ? 1 : 3);
            JSONObject m = new JSONObject();
            m.put("iotId", iotId);
            m.put("productKey", d.getString("productKey"));
            m.put("deviceName", d.getString("deviceName"));
            m.put("status", JSON.parseObject("{\"value\":" + (online ? 1 : 3) + ",\"time\":" + now() + "}"));
            push("/thing/status", m);
        }
    }

    /** The account id of the account with this phone (or e-mail), or null. */
    public synchronized String accountId(String phone) {
        JSONObject a = accountByLogin(phone);
        return a == null ? null : a.getString("id");
    }

    /** Creates an account (phone or e-mail, password may be empty) for tests; returns its id. */
    public synchronized String addAccount(String phone, String password) {
        JSONObject a = accountByLogin(phone);
        return (a != null ? a : newAccount(phone, "86", password)).getString("id");
    }

    /** Creates a home owned by the account (its current home when it has none); returns the homeId. */
    public synchronized String addHome(String accountId, String name) {
        String id = "h" + randomHex(16).toLowerCase();
        put("homes", id, obj("homeId", id, "name", name, "ownerId", accountId, "createMillis", now(), "order", next()));
        JSONObject a = row("accounts", accountId);
        if (a != null && row("homes", a.getString("currentHomeId")) == null) {
            a.put("currentHomeId", id);
        }
        return id;
    }

    /** Binds a device to an account as its owner, in the given home (may be null); for tests. */
    public synchronized void bindDevice(String accountId, String iotId, String homeId) {
        JSONObject d = row("devices", iotId);
        if (d == null || row("accounts", accountId) == null) {
            throw new IllegalArgumentException("unknown account or device");
        }
        bind(accountId, iotId, true);
        if (homeId != null) {
            d.put("homeId", homeId);
        }
        d.put("homeOrder", next());
    }

    /** A copy of every row of a table (accounts, devices, homes, rooms, scenes, messages, ...). */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table).values()) {
            out.add(r.clone());
        }
        return out;
    }

    /** Stores a row in a table (for tests and stand-ins: FAQ, docs, firmware, push records ...). */
    public synchronized JSONObject putRow(String table, String id, Map<String, Object> fields) {
        JSONObject r = row(table, id);
        if (r == null) {
            r = new JSONObject(true);
            put(table, id, r);
        }
        r.putAll(fields);
        return r.clone();
    }

    /**
     * A message for an account's message centre (Aliyun /message/center): type "device" (alarm),
     * "announcement" (notice), or "share". Returns its id.
     */
    public synchronized String addMessage(String accountId, String type, String title, String body, String iotId) {
        JSONObject m = new JSONObject(true);
        String id = String.valueOf(next());
        m.put("id", Long.parseLong(id));
        m.put("accountId", accountId);
        m.put("messageType", type);
        m.put("type", "MESSAGE");
        m.put("title", title);
        m.put("body", body);
        m.put("isRead", 0);
        m.put("gmtCreate", now());
        m.put("gmtModified", now());
        if (iotId != null) {
            JSONObject d = row("devices", iotId);
            m.put("iotId", iotId);
            if (d != null) {
                m.put("productKey", d.getString("productKey"));
                m.put("deviceName", d.getString("deviceName"));
                m.put("nickName", d.getString("nickName"));
            }
        }
        put("messages", id, m);
        return id;
    }

    /** A waiting share of a device from one account to another (as /uc/shareDevicesAndScenes makes). Returns its recordId. */
    public synchronized String addShare(String fromId, String toId, String iotId) {
        String rid = String.valueOf(next());
        put("shares", rid, obj("recordId", rid, "batchId", rid, "fromId", fromId, "toId", toId, "iotId", iotId, "status", 0,
                "gmtCreate", now(), "gmtModified", now(), "hiddenFor", new JSONArray()));
        return rid;
    }

    /** A push record for an account (MX /v1/user/pushRecord). Returns its record_id. */
    public synchronized long addPushRecord(String accountId, String title, String summary, String url) {
        long id = next();
        JSONObject r = new JSONObject(true);
        r.put("record_id", id);
        r.put("accountId", accountId);
        r.put("push_time", now());
        r.put("title", title);
        r.put("summary", summary);
        r.put("url", url == null ? "" : url);
        r.put("is_read", 0);
        put("pushRecords", String.valueOf(id), r);
        return id;
    }

    /** A support staff reply in a feedback thread (MX /v1/feedback/msgList shows it as unread). */
    public synchronized void replyFeedback(long feedbackId, String content) {
        JSONObject f = row("feedback", String.valueOf(feedbackId));
        if (f != null) {
            MxApi.reply(this, f, content, null, 2);
        }
    }

    /** A login ticket shown as a QR code by a machine (MX /v1/auth/sanlogin authorises it). */
    public synchronized String createLoginTicket(String clientId) {
        String t = randomId(24);
        JSONObject r = new JSONObject(true);
        r.put("m_ticket", t);
        r.put("clientid", clientId == null ? "" : clientId);
        r.put("qr_code_url", "");
        r.put("status", 0);
        r.put("token", "");
        put("tickets", t, r);
        return t;
    }

    /** Stores a file the MX server serves at baseUrl + "/files/" + name (panels, firmware, PDFs). */
    public synchronized String putFile(String name, byte[] bytes) {
        JSONObject f = new JSONObject();
        f.put("bytes", bytes);
        put("files", name, f);
        return fileUrl(name);
    }

    synchronized byte[] file(String name) {
        JSONObject f = row("files", name);
        return f == null ? null : (byte[]) f.get("bytes");
    }

    String fileUrl(String name) {
        String base = server == null ? "http://127.0.0.1" : server.baseUrl();
        return base + "/files/" + name;
    }

    // ------------------------------------------------------------------ Aliyun entry

    /** Answers one Aliyun IoT API request; returns the JSON body {code, data, message, localizedMsg}. */
    public synchronized String iot(String path, String apiVersion, Map<String, Object> params) {
        JSONObject out = new JSONObject(true);
        out.put("id", UUID.randomUUID().toString());
        String p = path == null ? "" : (path.startsWith("/") ? path : "/" + path);
        Handler h = iotRoutes.get(p);
        try {
            if (h == null) {
                throw new Fail(404, "unknown api " + p);
            }
            Call c = new Call();
            c.path = p;
            c.version = apiVersion;
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    Object v = e.getValue();
                    if (v != null && v.getClass().getName().startsWith("org.json.")) {
                        v = JSON.parse(v.toString());
                    }
                    c.p.put(e.getKey(), v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                            ? v : JSON.toJSON(v));
                }
            }
            c.user = iotAccountId == null ? null : row("accounts", iotAccountId);
            Object data = h.handle(c);
            out.put("code", 200);
            out.put("message", "success");
            out.put("localizedMsg", "");
            out.put("data", data);
        } catch (Fail f) {
            out.put("code", f.code);
            out.put("message", f.getMessage());
            out.put("localizedMsg", f.getMessage());
        } catch (RuntimeException e) {
            out.put("code", 500);
            out.put("message", String.valueOf(e));
            out.put("localizedMsg", "server error");
        }
        return JSON.toJSONString(out);
    }

    // ------------------------------------------------------------------ store

    LinkedHashMap<String, JSONObject> table(String name) {
        return db.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    JSONObject row(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    JSONObject put(String table, String id, JSONObject r) {
        table(table).put(id, r);
        return r;
    }

    JSONObject remove(String table, String id) {
        return id == null ? null : table(table).remove(id);
    }

    List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table).values()) {
            if (test.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    JSONObject first(String table, Predicate<JSONObject> test) {
        for (JSONObject r : table(table).values()) {
            if (test.test(r)) {
                return r;
            }
        }
        return null;
    }

    long next() {
        return ++seq;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    String randomId(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    String randomHex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        return b.toString();
    }

    /** {total, pageNo, pageSize, data} of one page of the list (Aliyun paging). */
    static JSONObject page(List<?> all, int pageNo, int pageSize) {
        if (pageNo < 1) {
            pageNo = 1;
        }
        if (pageSize < 1) {
            pageSize = 20;
        }
        JSONObject o = new JSONObject(true);
        o.put("total", all.size());
        o.put("pageNo", pageNo);
        o.put("pageSize", pageSize);
        int from = (int) Math.min(all.size(), (pageNo - 1L) * pageSize);
        int to = (int) Math.min(all.size(), (long) from + pageSize);
        o.put("data", new JSONArray(new ArrayList<>(all.subList(from, to))));
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    // ------------------------------------------------------------------ accounts

    JSONObject accountByLogin(String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        return first("accounts", a -> login.equals(a.getString("phone")) || login.equalsIgnoreCase(String.valueOf(a.get("email"))));
    }

    JSONObject newAccount(String phone, String area, String password) {
        JSONObject a = new JSONObject(true);
        String id = String.valueOf(next() * 7919 % 100000000 + 100000000L);
        a.put("id", id);
        a.put("phone", phone == null ? "" : phone);
        a.put("email", phone != null && phone.contains("@") ? phone : "");
        a.put("area", area == null || area.isEmpty() ? "86" : area);
        a.put("password", password == null ? "" : password);
        a.put("nickname", "");
        a.put("avatar", "");
        a.put("identityId", "50" + randomId(18).toLowerCase());
        a.put("openid", "oa" + randomId(16));
        a.put("openids", new JSONObject());
        a.put("gmtCreate", now());
        put("accounts", id, a);
        return a;
    }

    /** Issues a new MX token for the account. */
    String issueToken(JSONObject account) {
        String t = randomId(40);
        put("tokens", t, obj("token", t, "accountId", account.getString("id")));
        return t;
    }

    JSONObject accountByToken(String token) {
        if (token == null) {
            return null;
        }
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        JSONObject t = row("tokens", token);
        return t == null ? null : row("accounts", t.getString("accountId"));
    }

    /** Checks and (when consume) uses up the SMS code sent to this phone. */
    void checkCode(String phone, String code, boolean consume) {
        JSONObject r = row("sms", phone);
        if (r == null || code == null || !code.equals(r.getString("code"))) {
            throw new Fail(10002, "verification code is wrong");
        }
        if (now() - r.getLongValue("time") > 10 * 60 * 1000L) {
            throw new Fail(10003, "verification code has expired");
        }
        if (consume) {
            remove("sms", phone);
        }
    }

    // ------------------------------------------------------------------ devices

    JSONObject deviceByName(String pk, String dn) {
        return first("devices", d -> d.getString("productKey").equals(pk) && d.getString("deviceName").equals(dn));
    }

    JSONObject product(String pk) {
        JSONObject p = row("products", pk);
        return p != null ? p : addProductInternal(pk);
    }

    private JSONObject addProductInternal(String pk) {
        addProduct(pk, pk, null);
        return row("products", pk);
    }

    JSONObject needDevice(String iotId) {
        JSONObject d = row("devices", iotId);
        if (d == null) {
            throw new Fail(6205, "device not found: " + iotId);
        }
        return d;
    }

    /** The binding of an account to a device ({accountId, iotId, owned 1/0}), or null. */
    JSONObject binding(String accountId, String iotId) {
        return row("bindings", accountId + "|" + iotId);
    }

    JSONObject bind(String accountId, String iotId, boolean owner) {
        JSONObject b = binding(accountId, iotId);
        if (b == null) {
            b = obj("accountId", accountId, "iotId", iotId, "owned", owner ? 1 : 0, "gmtCreate", now(),
                    "order", next());
            put("bindings", accountId + "|" + iotId, b);
        }
        b.put("owned", owner ? 1 : 0);
        if (owner) {
            JSONObject d = row("devices", iotId);
            d.put("ownerId", accountId);
        }
        return b;
    }

    /** Removes an account's binding; the owner's unbind frees the device of every binding. */
    void unbind(String accountId, String iotId) {
        JSONObject d = row("devices", iotId);
        JSONObject b = binding(accountId, iotId);
        if (b == null) {
            throw new Fail(6221, "device is not bound to this account");
        }
        if (b.getIntValue("owned") == 1 && d != null) {
            for (JSONObject o : where("bindings", x -> iotId.equals(x.getString("iotId")))) {
                remove("bindings", o.getString("accountId") + "|" + iotId);
            }
            d.remove("ownerId");
            d.remove("homeId");
            d.remove("roomId");
            d.put("nickName", "");
            for (JSONObject g : table("groups").values()) {
                g.getJSONArray("nodes").removeIf(n -> iotId.equals(((JSONObject) n).getString("iotid")));
            }
            for (JSONObject g : table("controlGroups").values()) {
                g.getJSONArray("iotIds").remove(iotId);
            }
            JSONObject m = obj("value", obj("operation", "Unbind", "iotId", iotId, "productKey", d.getString("productKey"),
                    "deviceName", d.getString("deviceName")));
            push("/_thing/event/notify", m);
        } else {
            remove("bindings", accountId + "|" + iotId);
        }
    }

    /** Devices bound to the account (owned and shared), in binding order. */
    List<JSONObject> devicesOf(String accountId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : where("bindings", x -> accountId.equals(x.getString("accountId")))) {
            JSONObject d = row("devices", b.getString("iotId"));
            if (d != null) {
                out.add(d);
            }
        }
        return out;
    }

    String deviceName(JSONObject d) {
        String nick = d.getString("nickName");
        if (nick != null && !nick.isEmpty()) {
            return nick;
        }
        return product(d.getString("productKey")).getString("name");
    }

    /** The device as the Aliyun living APIs list it for this account. */
    JSONObject aliDevice(JSONObject d, String accountId, Collection<String> identifiers) {
        JSONObject p = product(d.getString("productKey"));
        JSONObject b = accountId == null ? null : binding(accountId, d.getString("iotId"));
        JSONObject o = new JSONObject(true);
        o.put("iotId", d.getString("iotId"));
        o.put("elementId", d.getString("iotId"));
        o.put("elementType", "DEVICE");
        o.put("thingType", "DEVICE");
        o.put("deviceName", d.getString("deviceName"));
        o.put("productKey", d.getString("productKey"));
        o.put("productName", p.getString("name"));
        o.put("productImage", p.getString("image"));
        o.put("productModel", p.getString("productModel"));
        o.put("categoryKey", p.getString("categoryKey"));
        o.put("categoryName", p.getString("categoryName"));
        o.put("categoryImage", p.getString("image"));
        o.put("categoryId", p.get("categoryId"));
        o.put("nickName", d.getString("nickName"));
        o.put("name", d.getString("deviceName")); // the app takes "name" as the device's name in the cloud
        o.put("netType", p.getString("netType"));
        o.put("nodeType", p.getString("nodeType"));
        o.put("status", d.getIntValue("status"));
        o.put("owned", b == null ? 0 : b.getIntValue("owned"));
        o.put("myRole", b != null && b.getIntValue("owned") == 1 ? "OWNED" : "SHARED");
        JSONObject me = row("accounts", accountId);
        o.put("identityId", me == null ? null : me.getString("identityId"));
        JSONObject owner = row("accounts", d.getString("ownerId"));
        o.put("identityAlias", owner == null ? "" : owner.getString("phone"));
        o.put("mac", d.getString("mac"));
        o.put("uuid", d.getString("uuid"));
        o.put("gmtModified", d.getLongValue("gmtModified"));
        o.put("bindTime", b == null ? 0 : b.getLongValue("gmtCreate"));
        o.put("firmwareVersion", d.getString("version"));
        String gw = d.getString("gatewayIotId");
        if (gw != null) {
            JSONObject g = row("devices", gw);
            o.put("gatewayIotId", gw);
            o.put("masterDeviceIotId", gw);
            o.put("masterDeviceNetStatus", g == null ? 3 : g.getIntValue("status"));
        }
        JSONObject home = row("homes", d.getString("homeId"));
        o.put("homeId", home == null ? null : home.getString("homeId"));
        o.put("homeName", home == null ? null : home.getString("name"));
        JSONObject room = row("rooms", d.getString("roomId"));
        o.put("roomId", room == null ? null : room.getString("roomId"));
        o.put("roomName", room == null ? null : room.getString("name"));
        JSONArray list = new JSONArray();
        JSONObject props = d.getJSONObject("properties");
        for (String k : identifiers == null ? props.keySet() : identifiers) {
            JSONObject v = props.getJSONObject(k);
            if (v != null) {
                list.add(obj("identifier", k, "value", String.valueOf(v.get("value")), "timeStamp", v.get("time")));
            }
        }
        o.put("propertyList", list);
        return o;
    }

    /** Sets property values; from the app (fromDevice false) or reported by the device. */
    void setProps(JSONObject d, Map<String, Object> items, boolean push) {
        JSONObject props = d.getJSONObject("properties");
        JSONObject pushed = new JSONObject(true);
        long t = now();
        for (Map.Entry<String, Object> e : items.entrySet()) {
            JSONObject v = obj("value", e.getValue(), "time", t);
            props.put(e.getKey(), v);
            pushed.put(e.getKey(), v);
        }
        d.put("gmtModified", t);
        if (push) {
            push("/thing/properties", obj("iotId", d.getString("iotId"), "productKey", d.getString("productKey"),
                    "deviceName", d.getString("deviceName"), "items", pushed));
        }
    }

    /** Sends a MobPush pass-through message to a phone (by its registration id), when MobPush is there. */
    void pushToPhone(String clientId, String content) {
        try {
            Class.forName("com.mob.pushsdk.MobPush").getMethod("deliver", String.class, String.class).invoke(null, clientId, content);
        } catch (Throwable ignored) {
            // no push service (plain JVM)
        }
    }

    /** Sends a downstream message through the MobileChannel stand-in (when it is there). */
    void push(String topic, JSONObject data) {
        try {
            Class<?> c = Class.forName("com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel");
            Object ch = c.getMethod("getInstance").invoke(null);
            c.getMethod("dispatchDownstream", String.class, String.class).invoke(ch, topic, data.toJSONString());
        } catch (Throwable ignored) {
            // no channel (plain JVM): nobody listens
        }
    }
}
