/*
 * Part of the local cloud (see LocalCloud): the handlers of the app's own server, one per path of
 * MXServiceApi / CookingApi (beans in belderix_component.http.bean; field names as the app parses
 * them). Each handler reads or changes the shared store and returns the "data" of the answer.
 */
package localcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static localcloud.LocalCloud.Fail;
import static localcloud.LocalCloud.now;
import static localcloud.LocalCloud.obj;

final class MxApi {
    private MxApi() {
    }

    static void register(LocalCloud lc) {
        Map<String, LocalCloud.Handler> r = lc.mxRoutes;
        String v = "/app/v1";

        // ---------------------------------------------------------------- account
        r.put(v + "/auth/sendVerifyCode", c -> {
            String phone = c.need("phone");
            int scene = c.i("scene", 2);
            if (scene == 1 && lc.accountByLogin(phone) != null) {
                throw new Fail(10405, "this phone number is already registered");
            }
            if (scene == 0 && lc.accountByLogin(phone) == null) {
                throw new Fail(10404, "this phone number is not registered");
            }
            String code = String.format("%06d", lc.random.nextInt(1000000));
            lc.put("sms", phone, obj("phone", phone, "code", code, "scene", scene, "time", now()));
            return null;
        });
        r.put(v + "/auth/checkVerifyCode", c -> {
            lc.checkCode(c.need("phone"), c.need("code"), false);
            return null;
        });
        r.put(v + "/auth/register", c -> {
            String phone = c.need("account");
            if (lc.accountByLogin(phone) != null) {
                throw new Fail(10405, "this phone number is already registered");
            }
            lc.checkCode(phone, c.need("code"), true);
            return auth(lc, lc.newAccount(phone, c.s("area"), c.need("password")));
        });
        r.put(v + "/auth/login", c -> {
            JSONObject a = lc.accountByLogin(c.need("account"));
            if (a == null) {
                throw new Fail(10404, "account does not exist");
            }
            if (!a.getString("password").equals(c.s("password")) || a.getString("password").isEmpty()) {
                throw new Fail(10401, "wrong account or password");
            }
            return auth(lc, a);
        });
        r.put(v + "/auth/verifyCodeLogin", c -> {
            String phone = c.need("account");
            lc.checkCode(phone, c.need("code"), true);
            JSONObject a = lc.accountByLogin(phone);
            return auth(lc, a != null ? a : lc.newAccount(phone, c.s("area"), ""));
        });
        r.put(v + "/auth/autoLogin", c -> {
            throw new Fail(10406, "one-key login is not available");
        });
        r.put(v + "/auth/resetPwdLogin", c -> {
            String phone = c.need("account");
            JSONObject a = lc.accountByLogin(phone);
            if (a == null) {
                throw new Fail(10404, "account does not exist");
            }
            lc.checkCode(phone, c.need("code"), true);
            a.put("password", c.need("password"));
            return auth(lc, a);
        });
        r.put(v + "/auth/thirdLogin", c -> {
            String key = c.need("platform") + ":" + c.need("openid");
            JSONObject a = lc.first("accounts", x -> x.getJSONObject("openids").containsKey(key));
            if (a == null) {
                throw new Fail(10404, "no account is bound to this third-party login");
            }
            return auth(lc, a);
        });
        r.put(v + "/auth/thirdRegister", c -> {
            String phone = c.need("account");
            lc.checkCode(phone, c.need("code"), true);
            JSONObject a = lc.accountByLogin(phone);
            if (a == null) {
                a = lc.newAccount(phone, c.s("area"), "");
            }
            a.getJSONObject("openids").put(c.need("platform") + ":" + c.need("openid"), now());
            return auth(lc, a);
        });
        // A login from another phone (its MobPush registration id, "clientid") signs the previous one out.
        for (String p : new String[]{"/auth/register", "/auth/login", "/auth/verifyCodeLogin", "/auth/resetPwdLogin",
                "/auth/thirdLogin", "/auth/thirdRegister"}) {
            LocalCloud.Handler h = r.get(v + p);
            r.put(v + p, c -> {
                JSONObject out = (JSONObject) h.handle(c);
                JSONObject a = lc.accountByToken(out.getString("token"));
                String client = c.s("clientid");
                if (client != null && !client.isEmpty()) {
                    String last = a.getString("clientId");
                    if (last != null && !last.equals(client)) {
                        lc.pushToPhone(last, "OtherLogin");
                    }
                    a.put("clientId", client);
                }
                return out;
            });
        }
        r.put("/app/v1/auth/sanlogin", c -> {
            JSONObject a = c.user();
            JSONObject t = lc.row("tickets", c.need("m_ticket"));
            if (t == null) {
                throw new Fail(10407, "the QR code has expired");
            }
            t.put("status", 1);
            t.put("token", lc.issueToken(a));
            t.put("accountId", a.getString("id"));
            JSONObject out = t.clone();
            out.remove("accountId");
            return out;
        });
        r.put(v + "/user/logout", c -> {
            if (c.token != null) {
                lc.remove("tokens", c.token);
            }
            if (c.user != null && c.user.getString("id").equals(lc.iotAccountId)) {
                lc.iotAccountId = null;
            }
            return null;
        });
        r.put(v + "/user/delete", c -> {
            JSONObject a = c.user();
            String id = a.getString("id");
            for (JSONObject d : lc.devicesOf(id)) {
                lc.unbind(id, d.getString("iotId"));
            }
            lc.table("tokens").values().removeIf(t -> id.equals(t.getString("accountId")));
            lc.table("homes").values().removeIf(h -> id.equals(h.getString("ownerId")));
            lc.remove("accounts", id);
            if (id.equals(lc.iotAccountId)) {
                lc.iotAccountId = null;
            }
            return personal(a);
        });
        r.put(v + "/user/syncIdentityid", c -> {
            JSONObject a = c.user();
            if (c.s("identityid") != null) {
                a.put("identityId", c.s("identityid"));
            }
            return null;
        });
        r.put(v + "/user/getIdentityid", c -> {
            c.user();
            JSONObject a = lc.accountByLogin(c.need("phone"));
            if (a == null) {
                throw new Fail(10404, "account does not exist");
            }
            return obj("token", "", "identityid", a.getString("identityId"));
        });
        r.put(v + "/user/info", c -> personal(c.user()));
        r.put(v + "/user/updateInfo", c -> {
            JSONObject a = c.user();
            if (c.s("head_url") != null) {
                a.put("avatar", c.s("head_url"));
            }
            if (c.s("avatar") != null) {
                a.put("avatar", c.s("avatar"));
            }
            if (c.s("nickname") != null) {
                a.put("nickname", c.s("nickname"));
            }
            return personal(a);
        });
        r.put(v + "/user/stat", c -> {
            c.user().put("lastActive", now());
            return null;
        });
        r.put(v + "/privacy/change", c -> {
            JSONObject doc = latestDoc(lc, 1);
            int id = doc == null || c.user == null ? 0 : doc.getIntValue("doc_id");
            return obj("doc_id", id != 0 && id != c.user.getIntValue("privacyRead") ? id : 0);
        });
        r.put(v + "/privacy/read", c -> {
            if (c.user != null) {
                c.user.put("privacyRead", c.i("doc_id", 0));
            }
            return null;
        });

        // ---------------------------------------------------------------- products, devices
        r.put(v + "/product/list", c -> list(products(lc, p -> mxProduct(p)), 1, 1000));
        r.put(v + "/product/categoryInfo", c -> categories(lc));
        r.put(v + "/product/home/categoryInfo", c -> categories(lc));
        r.put(v + "/config/attr/mapping", c -> {
            JSONObject m = lc.row("config", "attrMapping");
            if (m == null) {
                throw new Fail(10404, "no attribute mapping");
            }
            return m.clone();
        });
        r.put(v + "/device/fetchDeviceList", c -> {
            JSONObject a = c.user();
            int type = c.i("cate_type", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                if (type == 0 || lc.product(d.getString("productKey")).getIntValue("cateType") == type) {
                    out.add(myDevice(lc, d, a.getString("id")));
                }
            }
            return pageOf(out, c.i("page_no", 1), c.i("page_size", 20));
        });
        r.put(v + "/device/bind", c -> {
            JSONObject a = c.user();
            String iotId = c.s("iotid");
            JSONObject d = iotId == null || iotId.isEmpty() ? null : lc.row("devices", iotId);
            if (d == null && c.s("product_key") != null && !c.s("product_key").isEmpty()) {
                d = lc.row("devices", lc.addDevice(c.s("product_key"), c.need("device_name"), null));
            }
            if (d == null) {
                throw new Fail(10404, "device does not exist");
            }
            JSONObject b = lc.binding(a.getString("id"), d.getString("iotId"));
            String owner = d.getString("ownerId");
            if (owner != null && !owner.equals(a.getString("id"))) {
                throw new Fail(10409, "the device is bound to another account");
            }
            if (b == null || b.getIntValue("owned") != 1) {
                lc.bind(a.getString("id"), d.getString("iotId"), true);
            }
            for (String k : new String[]{"uuid", "mac"}) {
                if (c.s(k) != null && !c.s(k).isEmpty()) {
                    d.put(k, c.s(k));
                }
            }
            if (c.s("mesh_address") != null && !c.s("mesh_address").isEmpty()) {
                d.put("meshAddress", c.s("mesh_address"));
            }
            if (c.s("name") != null && !c.s("name").isEmpty()) {
                d.put("nickName", c.s("name"));
            }
            if (c.s("homeid") != null && lc.row("homes", c.s("homeid")) != null) {
                d.put("homeId", c.s("homeid"));
            }
            d.put("lat", c.s("lat"));
            d.put("lon", c.s("lon"));
            JSONObject out = new JSONObject(true);
            for (String k : new String[]{"homeid", "name", "uuid", "mesh_address", "product_key", "product_secret",
                    "device_name", "device_secret", "lat", "lon", "mac"}) {
                out.put(k, c.s(k) == null ? "" : c.s(k));
            }
            out.put("iotid", d.getString("iotId"));
            out.put("product_key", d.getString("productKey"));
            out.put("device_name", d.getString("deviceName"));
            return out;
        });
        r.put(v + "/device/reset", c -> {
            // The app's server forgets its own record of the device (mesh address, group nodes); the
            // account's binding is ended by the Aliyun unbind the app sends before this.
            c.user();
            String iotId = c.need("iotid");
            JSONObject d = lc.row("devices", iotId);
            if (d != null) {
                d.remove("meshAddress");
                for (JSONObject g : lc.table("groups").values()) {
                    g.getJSONArray("nodes").removeIf(n -> iotId.equals(((JSONObject) n).getString("iotid")));
                }
            }
            return null;
        });
        r.put(v + "/device/forceUnbind", c -> {
            c.user();
            JSONObject d = lc.deviceByName(c.need("product_key"), c.need("device_name"));
            if (d != null && d.getString("ownerId") != null) {
                lc.unbind(d.getString("ownerId"), d.getString("iotId"));
            }
            return null;
        });
        r.put(v + "/device/bindShared", c -> {
            JSONObject a = c.user();
            String iotId = c.need("iotid");
            lc.needDevice(iotId);
            if (lc.binding(a.getString("id"), iotId) == null) {
                lc.bind(a.getString("id"), iotId, false);
            }
            return null;
        });
        r.put(v + "/device/unbindShared", c -> {
            JSONObject a = c.user();
            for (String iotId : c.strings("iotid_list")) {
                JSONObject b = lc.binding(a.getString("id"), iotId);
                if (b != null && b.getIntValue("owned") == 0) {
                    lc.unbind(a.getString("id"), iotId);
                }
            }
            return null;
        });
        r.put(v + "/device/updateNickname", c -> {
            JSONObject a = c.user();
            JSONObject d = lc.needDevice(c.need("iotid"));
            if (lc.binding(a.getString("id"), d.getString("iotId")) == null) {
                throw new Fail(10403, "no permission for this device");
            }
            d.put("nickName", c.s("nickname") == null ? "" : c.s("nickname"));
            d.put("gmtModified", now());
            return null;
        });
        r.put(v + "/device/version/update", c -> {
            c.user();
            JSONObject d = lc.needDevice(c.s("iotId") != null ? c.s("iotId") : c.need("iotid"));
            d.put("version", c.need("version"));
            return null;
        });
        r.put(v + "/device/uuid", c -> {
            JSONObject a = c.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                if (d.getString("uuid") != null && !d.getString("uuid").isEmpty()) {
                    out.add(obj("iotid", d.getString("iotId"), "uuid", d.getString("uuid")));
                }
            }
            return list(out, 1, Math.max(1, out.size()));
        });
        r.put(v + "/device/info", c -> {
            c.user();
            JSONObject d = lc.needDevice(c.need("iotid"));
            return obj("uuid", d.getString("uuid") == null ? "" : d.getString("uuid"));
        });
        r.put(v + "/panel/h5/upgradeInfo", c -> {
            JSONObject p = lc.row("products", c.need("product_key"));
            if (p == null) {
                throw new Fail(10404, "unknown product");
            }
            return obj("version", p.getString("panelVersion"), "url", p.getString("panelUrl"));
        });
        r.put(v + "/panel/upgradeInfo", c -> {
            JSONObject best = null;
            for (JSONObject p : lc.table("products").values()) {
                if (p.getString("panelVersion") != null && (best == null
                        || compare(p.getString("panelVersion"), best.getString("panelVersion")) > 0)) {
                    best = p;
                }
            }
            return best == null ? null : obj("version", best.getString("panelVersion"), "version_code", 0,
                    "remark", best.getString("name"), "url", best.getString("panelUrl"), "upgrade_type", 0);
        });

        // ---------------------------------------------------------------- mesh network of a home
        r.put(v + "/home/mesh/networkKey", c -> meshKey(lc, c.user(), c.need("homeid")));
        r.put(v + "/home/mesh/rule", c -> {
            JSONObject m = meshOf(lc, c.user(), c.need("homeid"));
            return obj("network_key", m.getString("network_key"), "mesh_rule", m.getString("mesh_rule"));
        });
        r.put(v + "/home/mesh/update", c -> {
            JSONObject a = c.user();
            String rule = c.need("mesh_rule");
            JSONObject m = null;
            try {
                JSONArray keys = JSON.parseObject(rule).getJSONArray("netKeys");
                for (int i = 0; keys != null && i < keys.size() && m == null; i++) {
                    String k = keys.getJSONObject(i).getString("key");
                    m = lc.first("meshes", x -> x.getString("network_key").equalsIgnoreCase(k));
                }
            } catch (RuntimeException ignored) {
                // not a mesh document: kept for the account's last home
            }
            if (m == null) {
                String home = c.s("homeid") != null ? c.s("homeid") : a.getString("meshHome");
                if (home == null) {
                    throw new Fail(10404, "no home for this mesh network");
                }
                m = meshOf(lc, a, home);
            }
            m.put("mesh_rule", rule);
            return obj("network_key", m.getString("network_key"), "mesh_rule", rule);
        });

        // ---------------------------------------------------------------- mesh groups
        r.put(v + "/device/group/ctrl/address", c -> {
            c.user();
            String key = c.need("network_key");
            int addr = 0xC000;
            for (JSONObject g : lc.table("groups").values()) {
                if (sameNet(lc, g, key)) {
                    addr = Math.max(addr, g.getIntValue("mesh_address") + 1);
                }
            }
            return obj("mesh_address", addr);
        });
        r.put(v + "/device/group/ctrl/list", c -> {
            c.user();
            String key = c.need("network_key");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : lc.table("groups").values()) {
                if (sameNet(lc, g, key)) {
                    out.add(g.clone());
                }
            }
            return list(out, 1, Math.max(1, out.size()));
        });
        r.put(v + "/device/group/ctrl/info", c -> group(lc, c.i("group_id", -1)).clone());
        r.put(v + "/device/group/ctrl/create", c -> {
            JSONObject a = c.user();
            JSONObject g = new JSONObject(true);
            int id = (int) lc.next();
            g.put("group_id", id);
            g.put("mesh_address", c.i("mesh_address", 0xC000));
            g.put("name", c.need("name"));
            g.put("roomid", c.s("roomid"));
            g.put("room_name", c.s("room_name"));
            g.put("ctime", now() / 1000);
            g.put("network_key", c.need("network_key"));
            g.put("category_key", c.s("category_key") == null ? "" : c.s("category_key"));
            g.put("nodes", c.arr("nodes"));
            g.put("ownerId", a.getString("id"));
            lc.put("groups", String.valueOf(id), g);
            return g.clone();
        });
        r.put(v + "/device/group/ctrl/update", c -> {
            c.user();
            JSONObject g = group(lc, c.i("group_id", -1));
            for (String k : new String[]{"name", "roomid", "room_name"}) {
                if (c.p.containsKey(k)) {
                    g.put(k, c.s(k));
                }
            }
            if (c.p.containsKey("nodes")) {
                g.put("nodes", c.arr("nodes"));
            }
            return null;
        });
        r.put(v + "/device/group/ctrl/node/delete", c -> {
            c.user();
            JSONObject g = group(lc, c.i("group_id", -1));
            String iotId = c.need("iotid");
            g.getJSONArray("nodes").removeIf(n -> iotId.equals(((JSONObject) n).getString("iotid")));
            return null;
        });
        r.put(v + "/device/group/ctrl/delete", c -> {
            c.user();
            for (String id : c.strings("group_ids")) {
                lc.remove("groups", String.valueOf((int) Double.parseDouble(id)));
            }
            return null;
        });

        // ---------------------------------------------------------------- virtual buttons
        r.put(v + "/virtual/list", c -> {
            c.user();
            String home = c.need("homeid");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : lc.where("virtuals", x -> home.equals(x.getString("homeid")))) {
                out.add(virtualBean(lc, b));
            }
            return list(out, 1, Math.max(1, out.size()));
        });
        r.put(v + "/virtual/create", c -> {
            JSONObject a = c.user();
            long id = lc.next();
            JSONObject given = lc.row("config", "virtualVid"); // a number once given is not given again
            int vid = given == null ? 1 : given.getIntValue("vid") + 1;
            for (JSONObject x : lc.table("virtuals").values()) {
                vid = Math.max(vid, x.getIntValue("vid") + 1);
            }
            lc.put("config", "virtualVid", obj("vid", vid));
            JSONObject b = obj("virtual_id", id, "vid", String.valueOf(vid), "homeid", c.s("homeid"), "name", c.need("name"),
                    "icon", c.s("icon") == null ? "" : c.s("icon"), "label_color", c.s("label_color") == null ? "" : c.s("label_color"),
                    "ownerId", a.getString("id"));
            lc.put("virtuals", String.valueOf(id), b);
            return virtualBean(lc, b);
        });
        r.put(v + "/virtual/update", c -> {
            c.user();
            JSONObject b = virtual(lc, c.s("virtual_id"));
            for (String k : new String[]{"name", "icon", "label_color"}) {
                if (c.s(k) != null) {
                    b.put(k, c.s(k));
                }
            }
            return null;
        });
        r.put(v + "/virtual/delete", c -> {
            c.user();
            for (String id : c.strings("virtual_ids")) {
                String key = String.valueOf((long) Double.parseDouble(id));
                lc.remove("virtuals", key);
                lc.table("actions").values().removeIf(x -> key.equals(x.getString("virtual_id")));
            }
            return null;
        });
        r.put(v + "/virtual/info", c -> {
            c.user();
            JSONObject b = virtual(lc, c.s("virtual_id"));
            JSONArray acts = new JSONArray();
            for (JSONObject x : lc.where("actions", x -> b.getString("virtual_id").equals(x.getString("virtual_id")))) {
                acts.add(obj("action_id", x.getLongValue("action_id"), "iotid", x.getString("bind_iotid"),
                        "name", actionName(lc, x), "rule", x.getString("rule")));
            }
            return obj("name", b.getString("name"), "vid", b.getString("vid"), "icon", b.getString("icon"),
                    "label_color", b.getString("label_color"), "virtual_actions", acts);
        });
        r.put(v + "/virtual/action/create", c -> {
            c.user();
            JSONObject b = virtual(lc, c.s("virtual_id"));
            return newAction(lc, obj("kind", "virtual", "virtual_id", b.getString("virtual_id"), "vid", b.getString("vid"),
                    "bind_iotid", c.s("bind_iotid"), "rule", c.s("rule")));
        });
        r.put(v + "/virtual/action/update", c -> updateAction(lc, c));
        r.put(v + "/virtual/action/delete", c -> deleteAction(lc, c, false));
        r.put(v + "/virtual/action/delCommit", c -> deleteAction(lc, c, true));

        // ---------------------------------------------------------------- sensor rules
        r.put(v + "/device/linkage/cond", c -> {
            c.user();
            JSONObject d = lc.needDevice(c.need("iotid"));
            JSONObject p = lc.product(d.getString("productKey"));
            JSONArray conds = p.getJSONArray("linkageConds");
            List<JSONObject> out = new ArrayList<>();
            if (conds != null) {
                for (Object o : conds) {
                    out.add((JSONObject) JSON.toJSON(o));
                }
            } else {
                for (Object o : p.getJSONArray("properties")) {
                    JSONObject t = (JSONObject) JSON.toJSON(o);
                    JSONObject dt = t.getJSONObject("dataType");
                    String type = dt == null ? "" : dt.getString("type");
                    // opCode: the mesh attribute type (hex) of the property, from the attribute mapping
                    String op = null;
                    JSONObject row = lc.row("config", "attrMapping");
                    JSONObject map = row == null ? null : JSON.parseObject(row.getString("attr_config"));
                    for (String attr : map == null ? new java.util.HashSet<String>() : map.keySet()) {
                        JSONObject e = map.getJSONObject(attr);
                        if (e != null && String.valueOf(e.get("iLop_property")).contains("\"" + t.getString("identifier") + "\"")
                                || e != null && t.getString("identifier").equals(e.get("iLop_property"))) {
                            op = attr;
                        }
                    }
                    if (op != null && ("bool".equals(type) || "enum".equals(type))) {
                        out.add(obj("identifier", t.getString("identifier"), "name", t.getString("name"), "opCode", op,
                                "dataType", obj("specs", dt.getJSONObject("specs"), "type", type)));
                    }
                }
            }
            return list(out, 1, Math.max(1, out.size()));
        });
        r.put(v + "/device/sensor/create", c -> {
            c.user();
            lc.needDevice(c.need("iotid"));
            return newAction(lc, obj("kind", "sensor", "iotid", c.s("iotid"), "identifier", c.s("identifier"),
                    "value", c.s("value"), "bind_iotid", c.s("bind_iotid"), "rule", c.s("rule"), "name", c.s("name")));
        });
        r.put(v + "/device/sensor/rule", c -> {
            c.user();
            String iotId = c.need("iotid");
            String ident = c.s("identifier");
            String value = c.s("value");
            JSONArray acts = new JSONArray();
            for (JSONObject x : lc.where("actions", x -> "sensor".equals(x.getString("kind")) && iotId.equals(x.getString("iotid"))
                    && (ident == null || ident.equals(x.getString("identifier"))) && (value == null || value.equals(x.getString("value"))))) {
                acts.add(obj("action_id", x.getLongValue("action_id"), "bind_iotid", x.getString("bind_iotid"),
                        "name", actionName(lc, x), "rule", x.getString("rule")));
            }
            List<JSONObject> out = new ArrayList<>();
            if (!acts.isEmpty()) { // a condition without rules is not listed
                out.add(obj("identifier", ident, "value", value, "device_actions", acts));
            }
            return list(out, 1, 1);
        });
        r.put(v + "/device/allRules", c -> {
            c.user();
            String iotId = c.need("bind_iotid");
            JSONArray sensor = new JSONArray();
            JSONArray virtual = new JSONArray();
            for (JSONObject x : lc.where("actions", x -> iotId.equals(x.getString("bind_iotid")))) {
                if ("sensor".equals(x.getString("kind"))) {
                    sensor.add(obj("iotid", x.getString("iotid"), "name", actionName(lc, x), "identifier", x.getString("identifier"),
                            "value", x.getString("value"), "bind_iotid", iotId, "rule", x.getString("rule")));
                } else {
                    JSONObject b = lc.row("virtuals", x.getString("virtual_id"));
                    virtual.add(obj("name", b == null ? "" : b.getString("name"), "vid", x.getString("vid"), "rule", x.getString("rule")));
                }
            }
            return obj("sensor", sensor, "virtual", virtual);
        });
        r.put(v + "/device/sensor/update", c -> updateAction(lc, c));
        r.put(v + "/device/sensor/delete", c -> deleteAction(lc, c, false));
        r.put(v + "/device/sensor/delCommit", c -> deleteAction(lc, c, true));
        r.put(v + "/device/prop/name", c -> {
            c.user();
            JSONObject d = lc.needDevice(c.need("iotid"));
            JSONObject names = d.getJSONObject("propNames");
            if (names == null) {
                names = new JSONObject();
                d.put("propNames", names);
            }
            names.put(c.need("identifier"), c.need("name"));
            return null;
        });

        // ---------------------------------------------------------------- weather
        r.put(v + "/weather/location", c -> {
            String kw = c.need("keyword");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : lc.table("locations").values()) {
                if (String.valueOf(l.get("city_name")).contains(kw) || String.valueOf(l.get("province_name")).contains(kw)) {
                    out.add(location(l));
                }
            }
            return list(out, 1, Math.max(1, out.size()));
        });
        r.put(v + "/weather/geoToLocation", c -> {
            double lon = Double.parseDouble(c.need("lon"));
            double lat = Double.parseDouble(c.need("lat"));
            JSONObject best = null;
            double dist = Double.MAX_VALUE;
            for (JSONObject l : lc.table("locations").values()) {
                double d = Math.pow(l.getDoubleValue("lon") - lon, 2) + Math.pow(l.getDoubleValue("lat") - lat, 2);
                if (d < dist) {
                    dist = d;
                    best = l;
                }
            }
            if (best == null) {
                throw new Fail(10404, "no location near this point");
            }
            return location(best);
        });
        r.put(v + "/weather/oneHour", c -> {
            JSONObject w = lc.row("weather", c.need("location_key"));
            if (w == null) {
                throw new Fail(10404, "no weather for this location");
            }
            return w.clone();
        });

        // ---------------------------------------------------------------- help, docs, upgrade, OSS
        r.put("/app/v2/help/upgradeInfo", c -> {
            String current = c.s("version") == null ? "0" : c.s("version");
            JSONObject best = null;
            for (JSONObject x : lc.table("appVersions").values()) {
                if (compare(x.getString("version"), current) > 0 && (best == null || compare(x.getString("version"), best.getString("version")) > 0)) {
                    best = x;
                }
            }
            return best == null ? null : best.clone();
        });
        r.put(v + "/help/faqList", c -> {
            int type = c.i("faq_type", 0);
            String pk = c.s("product_key");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : lc.table("faq").values()) {
                if ((type == 0 || f.getIntValue("faq_type") == type) && (pk == null || pk.isEmpty()
                        || pk.equals(f.getString("product_key")) || f.getString("product_key") == null)) {
                    out.add(obj("title", f.getString("title"), "url", f.getString("url"), "content", f.getString("content")));
                }
            }
            return list(out, c.i("page_no", 1), c.i("page_size", 20));
        });
        r.put(v + "/help/docInfo", c -> {
            JSONObject d = latestDoc(lc, c.i("doc_type", 0));
            if (d == null) {
                throw new Fail(10404, "no such document");
            }
            return obj("title", d.getString("title"), "url", d.getString("url"), "content", d.getString("content"));
        });
        r.put(v + "/help/faqProductList", c -> {
            JSONObject p = lc.row("products", c.need("product_key"));
            if (p == null) {
                throw new Fail(10404, "unknown product");
            }
            return obj("err_pdf_url", pdf(p, "errPdfUrl", 1), "product_pdf_url", p.getString("productPdfUrl") == null ? null
                    : pdf(p, "productPdfUrl", 2), "voice_pdf_url", pdf(p, "voicePdfUrl", 3));
        });
        r.put(v + "/oss/stsPolicyToken", c -> {
            JSONObject a = c.user();
            String base = lc.baseUrl() == null ? "http://127.0.0.1" : lc.baseUrl();
            return obj("endPoint", base, "bucktName", "oss", "dir", "upload/" + a.getString("id") + "/",
                    "accessKeyId", lc.randomId(16), "accessKeySecret", lc.randomId(30), "securityToken", lc.randomId(40),
                    "uploadFilePath", "");
        });
        r.put(v + "/oss/uploadImage", c -> upload(lc, c, "image"));
        r.put(v + "/oss/uploadLog", c -> upload(lc, c, "log"));

        // ---------------------------------------------------------------- OTA
        r.put(v + "/ota/newVersion", c -> {
            c.user();
            JSONObject d = lc.needDevice(c.need("iotid"));
            JSONObject fw = newFirmware(lc, d);
            if (fw == null) {
                throw new Fail(10020, "the firmware is up to date", obj("current_version", d.getString("version"),
                        "version", d.getString("version"), "algorithms", 1, "hash", "", "oss_url", "", "upgrade_type", 0));
            }
            return fw;
        });
        r.put(v + "/ota/device", c -> {
            JSONObject a = c.user();
            JSONArray out = new JSONArray();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                JSONObject fw = newFirmware(lc, d);
                if (fw != null && lc.binding(a.getString("id"), d.getString("iotId")).getIntValue("owned") == 1) {
                    out.add(obj("product_key", d.getString("productKey"), "iotid", d.getString("iotId"),
                            "target_version", fw.getString("version"), "name", lc.deviceName(d),
                            "image", lc.product(d.getString("productKey")).getString("image")));
                }
            }
            return obj("list", out);
        });
        r.put(v + "/ota/remind", c -> {
            JSONObject a = c.user();
            boolean remind = false;
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                remind |= newFirmware(lc, d) != null;
            }
            return obj("remind", remind);
        });

        // ---------------------------------------------------------------- feedback
        r.put(v + "/feedback/submit", c -> {
            JSONObject a = c.user();
            long id = lc.next();
            JSONObject f = obj("feedback_id", id, "accountId", a.getString("id"), "type", c.i("type", 0),
                    "content", c.s("content") == null ? "" : c.s("content"), "status", 0,
                    "product_key", c.s("product_key") == null ? "" : c.s("product_key"),
                    "product_name", c.s("product_name") == null ? "" : c.s("product_name"),
                    "feedback_time", now() / 1000, "path", String.join(",", c.strings("picture_path")));
            lc.put("feedback", String.valueOf(id), f);
            return feedback(lc, f);
        });
        r.put(v + "/feedback/list", c -> {
            JSONObject a = c.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : lc.where("feedback", x -> a.getString("id").equals(x.getString("accountId")))) {
                out.add(0, feedback(lc, f));
            }
            return list(out, c.i("page_no", 1), c.i("page_size", 20));
        });
        r.put(v + "/feedback/unread", c -> {
            JSONObject a = c.user();
            int n = 0;
            for (JSONObject f : lc.where("feedback", x -> a.getString("id").equals(x.getString("accountId")))) {
                n += unread(lc, f);
            }
            return obj("count", n);
        });
        r.put(v + "/feedback/sendMsg", c -> {
            JSONObject a = c.user();
            JSONObject f = lc.row("feedback", String.valueOf(c.i("feedback_id", -1)));
            if (f == null || !a.getString("id").equals(f.getString("accountId"))) {
                throw new Fail(10404, "feedback not found");
            }
            return reply(lc, f, c.s("content"), c.s("picture_path"), 1);
        });
        r.put(v + "/feedback/msgList", c -> {
            JSONObject a = c.user();
            JSONObject f = lc.row("feedback", String.valueOf(c.i("feedback_id", -1)));
            if (f == null || !a.getString("id").equals(f.getString("accountId"))) {
                throw new Fail(10404, "feedback not found");
            }
            JSONArray msgs = new JSONArray();
            JSONArray paths = new JSONArray();
            for (JSONObject m : lc.where("feedbackMsgs", x -> f.getString("feedback_id").equals(x.getString("feedback_id")))) {
                JSONObject out = m.clone();
                (m.getString("path") == null || m.getString("path").isEmpty() ? msgs : paths).add(out);
                if (m.getIntValue("user_type") == 2) {
                    m.put("fb_is_read", 1);
                }
            }
            return obj("feedback_msg", msgs, "feedback_path", paths, "feedback_id", f.getIntValue("feedback_id"),
                    "page", obj("total", msgs.size() + paths.size(), "page_no", c.i("page_no", 1), "page_size", c.i("page_size", 20)));
        });

        // ---------------------------------------------------------------- push records
        r.put(v + "/user/pushRecord", c -> {
            JSONObject a = c.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : lc.where("pushRecords", x -> a.getString("id").equals(x.getString("accountId")))) {
                p.put("is_read", 1);
                out.add(0, obj("record_id", p.getLongValue("record_id"), "push_time", p.getLongValue("push_time") / 1000, // seconds, as the app reads it
                        "title", p.getString("title"), "summary", p.getString("summary"), "url", p.getString("url")));
            }
            return list(out, c.i("page_no", 1), c.i("page_size", 20));
        });
        r.put(v + "/user/pushRecord/unread", c -> {
            JSONObject a = c.user();
            return obj("unread", !lc.where("pushRecords", x -> a.getString("id").equals(x.getString("accountId"))
                    && x.getIntValue("is_read") == 0).isEmpty());
        });
        r.put(v + "/user/pushRecord/delete", c -> {
            JSONObject a = c.user();
            List<String> ids = c.strings("record_ids");
            boolean all = c.i("type", 1) == 2;
            lc.table("pushRecords").values().removeIf(x -> a.getString("id").equals(x.getString("accountId"))
                    && (all || ids.stream().anyMatch(i -> (long) Double.parseDouble(i) == x.getLongValue("record_id"))));
            return null;
        });
    }

    // ------------------------------------------------------------------ helpers

    /** MXAuth {token, identityid} for a successful sign-in. */
    static JSONObject auth(LocalCloud lc, JSONObject a) {
        a.put("lastLogin", now());
        return obj("token", lc.issueToken(a), "identityid", a.getString("identityId"));
    }

    static JSONObject personal(JSONObject a) {
        return obj("openid", a.getString("openid"), "phone", a.getString("phone"), "avatar", a.getString("avatar"),
                "nickname", a.getString("nickname"), "email", a.getString("email"), "gender", a.getIntValue("gender"),
                "age", a.getIntValue("age"), "country", str(a, "country"), "province", str(a, "province"),
                "city", str(a, "city"), "address", str(a, "address"));
    }

    static String str(JSONObject o, String k) {
        String s = o.getString(k);
        return s == null ? "" : s;
    }

    /** MxResponseList {list, page} (MXBaseListBean's data). */
    static JSONObject list(List<JSONObject> all, int pageNo, int pageSize) {
        JSONObject pg = LocalCloud.page(all, pageNo, pageSize);
        return obj("list", pg.getJSONArray("data"), "page", obj("total", all.size(), "page_no", pg.getIntValue("pageNo"),
                "page_size", pg.getIntValue("pageSize")));
    }

    static JSONObject pageOf(List<JSONObject> all, int pageNo, int pageSize) {
        return list(all, pageNo, pageSize);
    }

    static List<JSONObject> products(LocalCloud lc, java.util.function.Function<JSONObject, JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : lc.table("products").values()) {
            out.add(f.apply(p));
        }
        return out;
    }

    static JSONObject mxProduct(JSONObject p) {
        JSONArray icons = new JSONArray();
        icons.add(obj("type", p.getIntValue("iconType")));
        return obj("product_key", p.getString("productKey"), "name", p.getString("name"), "product_type", p.getIntValue("productType"),
                "send_count", p.getIntValue("sendCount"), "category_id", p.getIntValue("categoryId"), "node_type", p.getString("nodeType"),
                "feiyan_product_id", String.valueOf(p.get("productId")), "panel_type_id", p.getIntValue("panelTypeId"),
                "link_type_id", p.getJSONArray("linkTypeId"), "status_config", p.getIntValue("statusConfig"), "icon", icons,
                "share_type", p.getIntValue("shareType"), "sharing_mode", p.getIntValue("sharingMode"), "image", p.getString("image"));
    }

    static JSONArray categories(LocalCloud lc) {
        Map<Integer, JSONObject> cats = new java.util.LinkedHashMap<>();
        for (JSONObject p : lc.table("products").values()) {
            JSONObject cat = cats.computeIfAbsent(p.getIntValue("categoryId"), k -> obj("category", p.getString("categoryName"),
                    "category_id", k, "products", new JSONArray()));
            cat.getJSONArray("products").add(obj("product_model", p.getString("productModel"), "product_id", p.getIntValue("productId"),
                    "product_key", p.getString("productKey"), "name", p.getString("name"), "nickname", p.getString("name"),
                    "product_type", p.getIntValue("productType"), "send_count", p.getIntValue("sendCount"),
                    "category_id", p.getIntValue("categoryId"), "category_extend", p.getString("categoryKey"),
                    "link_type_id", p.getJSONArray("linkTypeId"), "node_type", p.getString("nodeType"), "image", p.getString("image"),
                    "feiyan_product_id", String.valueOf(p.get("productId")), "status_config", p.getIntValue("statusConfig"),
                    "share_type", p.getIntValue("shareType"), "sharing_mode", p.getIntValue("sharingMode"),
                    "icon_type", p.getIntValue("iconType")));
        }
        return new JSONArray(new ArrayList<>(cats.values()));
    }

    /** MyDeviceBean of the cooking home list. */
    static JSONObject myDevice(LocalCloud lc, JSONObject d, String accountId) {
        JSONObject p = lc.product(d.getString("productKey"));
        JSONObject b = lc.binding(accountId, d.getString("iotId"));
        JSONObject power = d.getJSONObject("properties").getJSONObject("PowerSwitch");
        JSONArray links = p.getJSONArray("linkTypeId");
        return obj("ProductId", p.getIntValue("productId"), "category_extend", p.getString("categoryKey"),
                "icon_type", String.valueOf(p.getIntValue("iconType")), "link_type_id", links == null || links.isEmpty() ? null : links.getString(0),
                "category_id", p.getIntValue("categoryId"), "feiyan_product_id", String.valueOf(p.get("productId")),
                "iot_id", d.getString("iotId"), "image", p.getString("image"), "product_name", p.getString("name"),
                "name", lc.deviceName(d), "product_model", p.getString("productModel"), "nickname", str(d, "nickName"),
                "node_type", p.getString("nodeType"), "product_key", d.getString("productKey"), "product_type", p.getIntValue("productType"),
                "send_count", p.getIntValue("sendCount"), "share_type", p.getIntValue("shareType"), "sharing_mode", p.getIntValue("sharingMode"),
                "status_config", p.getIntValue("statusConfig"), "device_online", d.getIntValue("status") == 1 ? 1 : 0,
                "powerSwitch", power == null ? 0 : power.getIntValue("value"), "owner", b != null ? b.getIntValue("owned") : 0,
                "localStatus", null);
    }

    static JSONObject meshOf(LocalCloud lc, JSONObject a, String homeId) {
        JSONObject home = lc.row("homes", homeId);
        if (home == null) {
            throw new Fail(10404, "home does not exist");
        }
        a.put("meshHome", homeId);
        JSONObject m = lc.row("meshes", homeId);
        if (m == null) {
            m = obj("home_id", homeId, "network_key", lc.randomHex(32), "app_id", "", "user_id", a.getString("id"),
                    "created", String.valueOf(now() / 1000), "mesh_rule", "{}");
            lc.put("meshes", homeId, m);
        }
        return m;
    }

    static JSONObject meshKey(LocalCloud lc, JSONObject a, String homeId) {
        JSONObject m = meshOf(lc, a, homeId);
        return obj("app_id", m.getString("app_id"), "user_id", m.getString("user_id"), "network_key", m.getString("network_key"),
                "created", m.getString("created"), "home_id", homeId);
    }

    static boolean sameNet(LocalCloud lc, JSONObject g, String key) {
        if (key.equalsIgnoreCase(g.getString("network_key"))) {
            return true;
        }
        JSONObject m = lc.row("meshes", key);
        return m != null && m.getString("network_key").equalsIgnoreCase(g.getString("network_key"));
    }

    static JSONObject group(LocalCloud lc, int id) {
        JSONObject g = lc.row("groups", String.valueOf(id));
        if (g == null) {
            throw new Fail(10404, "group does not exist");
        }
        return g;
    }

    static JSONObject virtual(LocalCloud lc, String id) {
        JSONObject b = id == null ? null : lc.row("virtuals", String.valueOf((long) Double.parseDouble(id)));
        if (b == null) {
            throw new Fail(10404, "virtual button does not exist");
        }
        return b;
    }

    static JSONObject virtualBean(LocalCloud lc, JSONObject b) {
        String id = b.getString("virtual_id");
        return obj("name", b.getString("name"), "icon", b.getString("icon"), "label_color", b.getString("label_color"),
                "virtual_id", b.getLongValue("virtual_id"), "vid", b.getString("vid"),
                "action_exist", lc.first("actions", x -> id.equals(x.getString("virtual_id"))) != null,
                "isCheck", false, "isExecute", false);
    }

    static JSONObject newAction(LocalCloud lc, JSONObject x) {
        long id = lc.next();
        x.put("action_id", id);
        lc.put("actions", String.valueOf(id), x);
        return obj("action_id", id);
    }

    static String actionName(LocalCloud lc, JSONObject x) {
        if (x.getString("name") != null && !x.getString("name").isEmpty()) {
            return x.getString("name");
        }
        JSONObject d = lc.row("devices", x.getString("bind_iotid"));
        return d == null ? "" : lc.deviceName(d);
    }

    static JSONObject action(LocalCloud lc, LocalCloud.Call c) {
        JSONObject x = lc.row("actions", String.valueOf((long) Double.parseDouble(c.need("action_id"))));
        if (x == null) {
            throw new Fail(10404, "rule does not exist");
        }
        return x;
    }

    /** Changes a rule; the previous rule is kept until the change is committed. */
    static Object updateAction(LocalCloud lc, LocalCloud.Call c) {
        c.user();
        JSONObject x = action(lc, c);
        x.put("rule", c.need("rule"));
        return null;
    }

    /** Delete: marks the rule; delCommit with success=true removes it, false keeps it. */
    static Object deleteAction(LocalCloud lc, LocalCloud.Call c, boolean commit) {
        c.user();
        JSONObject x = action(lc, c);
        if (!commit) {
            x.put("deleting", true);
        } else if ("true".equals(c.s("success")) || "1".equals(c.s("success"))) {
            lc.remove("actions", x.getString("action_id"));
        } else {
            x.remove("deleting");
        }
        return null;
    }

    static JSONObject location(JSONObject l) {
        return obj("location_key", str(l, "location_key"), "city_name", str(l, "city_name"),
                "province_name", str(l, "province_name"), "country_name", str(l, "country_name"));
    }

    static JSONObject latestDoc(LocalCloud lc, int type) {
        JSONObject best = null;
        for (JSONObject d : lc.table("docs").values()) {
            if (d.getIntValue("doc_type") == type && (best == null || d.getIntValue("doc_id") > best.getIntValue("doc_id"))) {
                best = d;
            }
        }
        return best;
    }

    static JSONObject pdf(JSONObject p, String key, int type) {
        return obj("product_id", p.getIntValue("productId"), "type", type, "url", str(p, key), "version", 1);
    }

    static Object upload(LocalCloud lc, LocalCloud.Call c, String part) {
        JSONObject a = c.user();
        byte[] bytes = c.files.get(part);
        if (bytes == null && !c.files.isEmpty()) {
            bytes = c.files.values().iterator().next();
        }
        if (bytes == null) {
            throw new Fail(400, "no file");
        }
        String fn = c.s(part + ".filename");
        String name = part + "/" + a.getString("id") + "/" + lc.next() + "_" + (fn == null ? "file" : fn.replaceAll("[^A-Za-z0-9._-]", "_"));
        JSONObject f = new JSONObject();
        f.put("bytes", bytes);
        lc.put("files", name, f);
        return obj("file_url", lc.fileUrl(name));
    }

    static int compare(String a, String b) {
        String[] x = String.valueOf(a).split("[^0-9]+");
        String[] y = String.valueOf(b).split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    /** OTANewVersion when the product's firmware is newer than the device's version, else null. */
    static JSONObject newFirmware(LocalCloud lc, JSONObject d) {
        JSONObject p = lc.product(d.getString("productKey"));
        String fw = p.getString("firmwareVersion");
        if (fw == null || compare(fw, d.getString("version")) <= 0) {
            return null;
        }
        return obj("algorithms", 1, "hash", str(p, "firmwareMd5"), "oss_url", str(p, "firmwareUrl"),
                "upgrade_type", p.getIntValue("firmwareUpgradeType"), "version", fw, "remark", str(p, "firmwareRemark"),
                "current_version", d.getString("version"), "isUpgrading", false);
    }

    static int unread(LocalCloud lc, JSONObject f) {
        return lc.where("feedbackMsgs", x -> f.getString("feedback_id").equals(x.getString("feedback_id"))
                && x.getIntValue("user_type") == 2 && x.getIntValue("fb_is_read") == 0).size();
    }

    static JSONObject feedback(LocalCloud lc, JSONObject f) {
        JSONArray msgs = new JSONArray();
        for (JSONObject m : lc.where("feedbackMsgs", x -> f.getString("feedback_id").equals(x.getString("feedback_id")))) {
            msgs.add(m.clone());
        }
        JSONObject out = f.clone();
        out.remove("accountId");
        out.put("unread_count", unread(lc, f));
        out.put("feedback_msg", msgs);
        return out;
    }

    /** A message in a feedback thread: user_type 1 from the user, 2 from the support staff (as the app reads them). */
    static JSONObject reply(LocalCloud lc, JSONObject f, String content, String path, int userType) {
        JSONObject m = obj("content", content == null ? "" : content, "msg_time", now() / 1000, "user_type", userType,
                "fb_is_read", userType == 1 ? 1 : 0, "rp_is_read", userType == 2 ? 1 : 0, "path", path,
                "feedback_path_id", path == null ? 0 : (int) lc.next(), "feedback_id", f.getIntValue("feedback_id"));
        lc.put("feedbackMsgs", String.valueOf(lc.next()), m);
        if (userType == 2) {
            f.put("status", 1);
        }
        return m.clone();
    }

    static Comparator<JSONObject> byLong(String k) {
        return Comparator.comparingLong(o -> o.getLongValue(k));
    }
}
