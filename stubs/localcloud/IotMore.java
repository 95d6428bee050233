/*
 * Part of the local cloud (see LocalCloud): the Aliyun IoT API paths for scenes and automations,
 * the message centre, firmware upgrades, app widgets, cloud control groups and scene weather.
 * Automations whose device-property trigger matches a property change run their actions when their
 * mode holds: "any" on that match, "all" when every condition holds too.
 */
package localcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localcloud.LocalCloud.Fail;
import static localcloud.LocalCloud.now;
import static localcloud.LocalCloud.obj;
import static localcloud.LocalCloud.page;

final class IotMore {
    private IotMore() {
    }

    private static int depth;

    static void register(LocalCloud lc) {
        Map<String, LocalCloud.Handler> r = lc.iotRoutes;

        // ---------------------------------------------------------------- scenes
        r.put("/living/scene/create", c -> {
            JSONObject a = c.user();
            String home = IotApi.myHome(lc, c).getString("homeId");
            String id = lc.randomHex(32).toLowerCase();
            JSONObject s = obj("sceneId", id, "homeId", home, "ownerId", a.getString("id"), "order", lc.next(),
                    "gmtCreate", now(), "catalogId", "0", "enable", true, "mode", "any", "sceneType", "CA");
            copyScene(c, s);
            lc.put("scenes", id, s);
            return id;
        });
        r.put("/living/scene/update", c -> {
            JSONObject s = myScene(lc, c);
            copyScene(c, s);
            s.put("gmtModified", now());
            return null;
        });
        r.put("/living/scene/switch", c -> {
            JSONObject s = myScene(lc, c);
            s.put("enable", "true".equals(c.s("enable")) || "1".equals(c.s("enable")));
            return null;
        });
        r.put("/living/scene/delete", c -> {
            lc.remove("scenes", myScene(lc, c).getString("sceneId"));
            return null;
        });
        r.put("/living/scene/info/get", c -> sceneInfo(lc, myScene(lc, c), c.user()));
        r.put("/living/scene/query", c -> {
            JSONObject a = c.user();
            String home = c.s("homeId");
            String cat = c.s("catalogId");
            return wrapper(lc, scenesOf(lc, a, home, cat), c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/scene/list/all", c -> {
            JSONObject a = c.user();
            String home = c.s("homeId");
            int size = c.i("pageSize", 20);
            return obj("manual", wrapper(lc, scenesOf(lc, a, home, "0"), 1, size),
                    "automatic", wrapper(lc, scenesOf(lc, a, home, "1"), 1, size));
        });
        r.put("/scene/list/reorder", c -> {
            JSONObject a = c.user();
            JSONObject s = myScene(lc, c);
            List<JSONObject> list = scenesOf(lc, a, s.getString("homeId"), s.getString("catalogId"));
            list.remove(s);
            list.add(Math.max(0, Math.min(c.i("targetOrder", 0), list.size())), s);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).put("order", i);
            }
            return null;
        });
        r.put("/scene/fire", c -> {
            JSONObject s = myScene(lc, c);
            runScene(lc, s, "manual");
            return true;
        });
        r.put("/living/scene/device/offline/check", c -> {
            JSONObject s = myScene(lc, c);
            for (JSONObject item : items(s.get("actions"))) {
                JSONObject d = lc.row("devices", params(item).getString("iotId"));
                if (params(item).getString("iotId") != null && (d == null || d.getIntValue("status") != 1)) {
                    return false;
                }
            }
            return true;
        });
        r.put("/scene/log/list/get", c -> {
            JSONObject a = c.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : lc.where("sceneLogs", x -> a.getString("id").equals(x.getString("ownerId")))) {
                out.add(0, l.clone());
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/scene/failedlog/get", c -> {
            JSONObject l = lc.row("sceneLogs", c.need("logId"));
            JSONArray failed = l == null ? new JSONArray() : l.getJSONArray("failed");
            return page(failed.toJavaList(JSONObject.class), c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/scene/thing/list", c -> {
            JSONObject a = c.user();
            int flow = c.i("flowType", 2);
            String home = c.s("homeId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                if ((home == null || home.equals(d.getString("homeId")) || lc.binding(a.getString("id"), d.getString("iotId")).getIntValue("owned") == 0)
                        && !abilities(lc.product(d.getString("productKey")), flow).isEmpty()) {
                    out.add(simple(lc, d));
                }
            }
            return page(out, c.i("pageNum", c.i("pageNo", 1)), c.i("pageSize", 20));
        });
        r.put("/iotid/scene/ability/list", c -> abilities(lc.product(lc.needDevice(c.need("iotId")).getString("productKey")), c.i("flowType", 2)));
        r.put("/iotid/scene/ability/tsl/list", c -> {
            JSONObject p = lc.product(lc.needDevice(c.need("iotId")).getString("productKey"));
            return obj("simplifyAbilityDTOs", abilities(p, c.i("flowType", 2)), "abilityDsl", IotApi.tsl(p));
        });
        r.put("/scene/enable/notice/alarm/device/list", c -> {
            JSONObject a = c.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                JSONArray ev = lc.product(d.getString("productKey")).getJSONArray("events");
                if (ev != null && !ev.isEmpty()) {
                    out.add(simple(lc, d));
                }
            }
            return page(out, c.i("pageNum", 1), c.i("pageSize", 20));
        });
        r.put("/scene/device/alarm/info/list", c -> {
            JSONObject d = lc.needDevice(c.need("iotId"));
            JSONArray ev = lc.product(d.getString("productKey")).getJSONArray("events");
            JSONObject sw = d.getJSONObject("alarmSwitch");
            JSONArray out = new JSONArray();
            for (Object o : ev == null ? new JSONArray() : ev) {
                JSONObject e = (JSONObject) JSON.toJSON(o);
                out.add(obj("eventId", e.getString("identifier"), "eventName", e.getString("name"),
                        "eventMessage", e.getString("desc") == null ? e.getString("name") : e.getString("desc"),
                        "pushSwitch", sw == null || sw.getString(e.getString("identifier")) == null ? "1" : sw.getString(e.getString("identifier"))));
            }
            return out;
        });
        r.put("/living/scene/weather/location/query", c -> {
            String q = c.s("queryPattern") == null ? "" : c.s("queryPattern");
            JSONArray out = new JSONArray();
            for (JSONObject l : lc.table("locations").values()) {
                if (String.valueOf(l.get("city_name")).contains(q)) {
                    out.add(MxApi.location(l));
                }
            }
            return out;
        });
        r.put("/living/scene/weather/location/get", c -> {
            JSONObject best = null;
            double dist = Double.MAX_VALUE;
            double lon = Double.parseDouble(c.need("longitude"));
            double lat = Double.parseDouble(c.need("latitude"));
            for (JSONObject l : lc.table("locations").values()) {
                double d = Math.pow(l.getDoubleValue("lon") - lon, 2) + Math.pow(l.getDoubleValue("lat") - lat, 2);
                if (d < dist) {
                    dist = d;
                    best = l;
                }
            }
            if (best == null) {
                throw new Fail(404, "no location near this point");
            }
            return MxApi.location(best);
        });

        // ---------------------------------------------------------------- message centre
        r.put("/message/center/record/messagetype/count", c -> {
            JSONObject a = c.user();
            JSONObject dto = dto(c);
            String type = dto.getString("type");
            int device = 0;
            int notice = 0;
            for (JSONObject m : lc.where("messages", x -> a.getString("id").equals(x.getString("accountId")) && x.getIntValue("isRead") == 0)) {
                if ("device".equals(m.getString("messageType"))) {
                    device++;
                } else if ("announcement".equals(m.getString("messageType"))) {
                    notice++;
                }
            }
            int share = lc.where("shares", x -> a.getString("id").equals(x.getString("toId")) && x.getIntValue("status") == 0
                    && !x.getBooleanValue("read")).size();
            boolean msg = "MESSAGE".equals(type);
            boolean ntc = type == null || "NOTICE".equals(type);
            return obj("device", msg || type == null ? device : 0, "share", ntc ? share : 0, "announcement", ntc ? notice : 0,
                    "push", 0, "type", type);
        });
        r.put("/message/center/record/query", c -> {
            JSONObject a = c.user();
            JSONObject dto = dto(c);
            String kind = dto.getString("messageType");
            long maxId = dto.getLongValue("maxId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : lc.where("messages", x -> a.getString("id").equals(x.getString("accountId"))
                    && (kind == null || kind.equals(x.getString("messageType"))) && (maxId <= 0 || x.getLongValue("id") < maxId))) {
                out.add(0, message(lc, m));
            }
            JSONObject pg = page(out, dto.getIntValue("pageNo") == 0 ? 1 : dto.getIntValue("pageNo"),
                    dto.getIntValue("pageSize") == 0 ? 20 : dto.getIntValue("pageSize"));
            if (maxId > 0) {
                pg = page(out, 1, dto.getIntValue("pageSize") == 0 ? 20 : dto.getIntValue("pageSize"));
            }
            pg.put("count", out.size());
            return pg;
        });
        r.put("/message/center/record/modify", c -> {
            JSONObject a = c.user();
            JSONObject dto = dto(c);
            int read = dto.containsKey("isRead") ? dto.getIntValue("isRead") : 1;
            String key = dto.getString("keyId");
            String kind = dto.getString("messageType");
            if ("share".equals(kind)) {
                for (JSONObject s : lc.where("shares", x -> a.getString("id").equals(x.getString("toId")))) {
                    s.put("read", read == 1);
                }
            }
            for (JSONObject m : lc.where("messages", x -> a.getString("id").equals(x.getString("accountId")))) {
                if ((key != null && key.equals(m.getString("id"))) || (key == null && (kind == null || kind.equals(m.getString("messageType"))))) {
                    m.put("isRead", read);
                }
            }
            return true; // the message pages read an answer without data as a failure
        });
        r.put("/message/center/record/delete", c -> {
            JSONObject a = c.user();
            JSONObject dto = dto(c);
            List<String> keys = new ArrayList<>();
            Object k = dto.get("keyIds");
            if (k instanceof List) {
                for (Object o : (List<?>) k) {
                    keys.add(String.valueOf(o));
                }
            }
            String kind = dto.getString("messageType");
            lc.table("messages").values().removeIf(m -> a.getString("id").equals(m.getString("accountId"))
                    && (keys.contains(m.getString("id")) || (k == null && (kind == null || kind.equals(m.getString("messageType"))))));
            return true;
        });
        r.put("/message/center/query/push/message", c -> {
            JSONObject a = c.user();
            return obj("count", lc.where("shares", x -> a.getString("id").equals(x.getString("toId")) && !x.getBooleanValue("read")).size());
        });

        // ---------------------------------------------------------------- firmware
        LocalCloud.Handler firmware = c -> {
            // by iotId, or (offline upgrade of a device not online) by productKey + deviceName
            JSONObject d = c.s("iotId") == null && c.s("productKey") != null
                    ? lc.deviceByName(c.s("productKey"), c.need("deviceName")) : lc.needDevice(c.need("iotId"));
            if (d == null) {
                throw new Fail(6205, "device not found: " + c.s("deviceName"));
            }
            JSONObject p = lc.product(d.getString("productKey"));
            String fw = p.getString("firmwareVersion");
            if (fw == null) {
                throw new Fail(9112, "no firmware for this device");
            }
            return obj("currentVersion", d.getString("version"), "firmwareVersion", fw, "details", MxApi.str(p, "firmwareRemark"),
                    "moduleName", c.s("moduleName") == null ? "default" : c.s("moduleName"), "otaType", "full",
                    "sign", MxApi.str(p, "firmwareMd5"), "signMethod", "MD5", "size", MxApi.str(p, "firmwareSize"),
                    "status", p.getIntValue("firmwareUpgradeType") == 1 ? "CONFIRM" : "AUTO", "url", MxApi.str(p, "firmwareUrl"),
                    "version", fw, "productKey", d.getString("productKey"), "iotId", d.getString("iotId"),
                    "md5", MxApi.str(p, "firmwareMd5"), "desc", MxApi.str(p, "firmwareRemark"), "name", p.getString("name"));
        };
        r.put("/living/ota/firmware/file/get", firmware);
        r.put("/living/ota/firmware/get", firmware);
        r.put("/living/ota/progress/get", c -> progress(lc, lc.needDevice(c.need("iotId"))));
        r.put("/thing/ota/info/progress/getByUser", c -> {
            JSONObject d = lc.needDevice(c.need("iotId"));
            JSONObject p = lc.product(d.getString("productKey"));
            JSONObject pr = progress(lc, d);
            pr.put("needConfirm", p.getIntValue("firmwareUpgradeType") == 1);
            return obj("otaUpgradeDTO", pr, "otaFirmwareDTO", obj("currentVersion", d.getString("version"),
                    "version", p.getString("firmwareVersion") == null ? d.getString("version") : p.getString("firmwareVersion")));
        });
        r.put("/thing/ota/version/reportByUser", c -> {
            lc.needDevice(c.need("iotId")).put("version", c.need("version"));
            return null;
        });
        // This stub finishes the upgrade inside the call: each device whose product firmware
        // version compares higher than its own version gets that version stored at once, with step
        // 100 recorded and one progress message pushed. On the Aliyun IoT platform the cloud only
        // sends the upgrade to the device, which then downloads the firmware and reports its own
        // progress and version.
        r.put("/thing/ota/batchUpgradeByUser", c -> {
            c.user();
            for (String iotId : c.strings("iotIds")) {
                JSONObject d = lc.needDevice(iotId);
                JSONObject p = lc.product(d.getString("productKey"));
                String fw = p.getString("firmwareVersion");
                if (fw == null || MxApi.compare(fw, d.getString("version")) <= 0) {
                    continue;
                }
                String src = d.getString("version");
                d.put("version", fw);
                d.put("ota", obj("step", 100, "upgradeStatus", 4, "desc", "upgrade succeeded"));
                lc.push("/ota/device/forward", obj("iotId", iotId, "step", 100, "upgradeStatus", 4, "destVersion", fw,
                        "srcVersion", src, "desc", "upgrade succeeded"));
            }
            return null;
        });

        // ---------------------------------------------------------------- app widgets
        r.put("/living/appwidget/list", c -> {
            JSONObject a = c.user();
            JSONObject w = lc.row("widgets", a.getString("id"));
            JSONArray out = new JSONArray();
            for (Object id : w == null ? new JSONArray() : w.getJSONArray("sceneIds")) {
                JSONObject s = lc.row("scenes", String.valueOf(id));
                if (s != null) {
                    out.add(scene(lc, s));
                }
            }
            return out;
        });
        r.put("/living/appwidget/create", c -> {
            JSONObject a = c.user();
            JSONArray ids = new JSONArray();
            for (String id : c.strings("sceneIds")) {
                JSONObject s = lc.row("scenes", id);
                if (s == null || !a.getString("id").equals(s.getString("ownerId"))) {
                    throw new Fail(404, "scene not found: " + id);
                }
                ids.add(id);
            }
            lc.put("widgets", a.getString("id"), obj("accountId", a.getString("id"), "sceneIds", ids));
            return null;
        });
        r.put("/iotx/ilop/queryBindingProduct", c -> {
            JSONObject a = c.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                if (!boolProps(lc.product(d.getString("productKey"))).isEmpty()) {
                    JSONObject x = lc.aliDevice(d, a.getString("id"), null);
                    if ("".equals(x.getString("nickName"))) {
                        x.remove("nickName"); // a device without a nickname has none in this answer
                    }
                    out.add(x);
                }
            }
            int offset = c.i("offset", 0);
            int limit = c.i("limit", 20);
            List<JSONObject> part = out.subList(Math.min(offset, out.size()), Math.min(out.size(), offset + limit));
            return obj("total", out.size(), "accountDevDTOList", new JSONArray(new ArrayList<>(part)));
        });
        r.put("/iotx/ilop/queryComponentProperty", c -> {
            JSONObject a = c.user();
            JSONObject d = lc.needDevice(c.need("iotId"));
            List<String> chosen = componentProps(lc, a, d.getString("iotId"));
            JSONArray out = new JSONArray();
            for (JSONObject t : boolProps(lc.product(d.getString("productKey")))) {
                out.add(obj("productKey", d.getString("productKey"), "propertyId", t.getString("identifier"),
                        "propertyIdentifier", t.getString("identifier"), "propertyName", t.getString("name"), "dataType", "bool",
                        "added_component", chosen.contains(t.getString("identifier"))));
            }
            return out;
        });
        r.put("/iotx/ilop/updateComponentProduct", c -> {
            JSONObject a = c.user();
            JSONArray list = new JSONArray();
            for (Object o : c.arr("componentProductList")) {
                JSONObject x = (JSONObject) JSON.toJSON(o);
                JSONArray ids = new JSONArray();
                for (String k : new String[]{"propertyIdentifierList", "propertyIdList", "properties", "switchList"}) {
                    JSONArray v = x.getJSONArray(k);
                    for (Object e : v == null ? new JSONArray() : v) {
                        if (e instanceof JSONObject) {
                            JSONObject pe = (JSONObject) e;
                            if (!pe.containsKey("check") || pe.getBooleanValue("check")) {
                                ids.add(pe.getString("propertyIdentifier") != null ? pe.getString("propertyIdentifier") : pe.getString("identifier"));
                            }
                        } else {
                            ids.add(String.valueOf(e));
                        }
                    }
                }
                list.add(obj("iotId", x.getString("iotId"), "productKey", x.getString("productKey"), "identifiers", ids));
            }
            lc.put("components", a.getString("id"), obj("accountId", a.getString("id"), "list", list));
            return null;
        });
        r.put("/iotx/ilop/queryComponentProduct", c -> {
            JSONObject a = c.user();
            JSONObject comp = lc.row("components", a.getString("id"));
            JSONArray out = new JSONArray();
            for (Object o : comp == null ? new JSONArray() : comp.getJSONArray("list")) {
                JSONObject x = (JSONObject) o;
                JSONObject d = lc.row("devices", x.getString("iotId"));
                if (d == null || lc.binding(a.getString("id"), d.getString("iotId")) == null) {
                    continue;
                }
                JSONObject p = lc.product(d.getString("productKey"));
                JSONArray props = new JSONArray();
                for (JSONObject t : boolProps(p)) {
                    if (x.getJSONArray("identifiers").contains(t.getString("identifier"))) {
                        JSONObject v = d.getJSONObject("properties").getJSONObject(t.getString("identifier"));
                        props.add(obj("productKey", d.getString("productKey"), "propertyId", t.getString("identifier"),
                                "propertyIdentifier", t.getString("identifier"), "propertyName", t.getString("name"),
                                "dataType", "bool", "propertyValue", v == null ? "0" : String.valueOf(v.get("value"))));
                    }
                }
                out.add(obj("productKey", d.getString("productKey"), "deviceName", d.getString("deviceName"),
                        "iotId", d.getString("iotId"), "nickName", d.getString("nickName"), "productName", p.getString("name"),
                        "iconUrl", p.getString("image"), "deviceStatus", d.getIntValue("status"), "properties", props));
            }
            return out;
        });

        // ---------------------------------------------------------------- cloud control groups
        r.put("/living/home/controlgroup/product/query", c -> {
            JSONObject a = c.user();
            String home = IotApi.myHome(lc, c).getString("homeId");
            Map<String, JSONObject> seen = new java.util.LinkedHashMap<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                if (home.equals(d.getString("homeId"))) {
                    JSONObject p = lc.product(d.getString("productKey"));
                    seen.putIfAbsent(p.getString("productKey"), IotApi.aliProduct(lc, p));
                }
            }
            return page(new ArrayList<>(seen.values()), c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/living/home/controlgroup/query", c -> {
            String home = IotApi.myHome(lc, c).getString("homeId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : lc.where("controlGroups", x -> home.equals(x.getString("homeId")))) {
                out.add(controlGroup(lc, g));
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/living/home/controlgroup/get", c -> controlGroup(lc, myGroup(lc, c)));
        r.put("/living/home/controlgroup/device/query", c -> {
            JSONObject a = c.user();
            JSONObject g = myGroup(lc, c);
            List<JSONObject> out = new ArrayList<>();
            for (Object id : g.getJSONArray("iotIds")) {
                JSONObject d = lc.row("devices", String.valueOf(id));
                if (d != null) {
                    out.add(lc.aliDevice(d, a.getString("id"), IotApi.idents(c)));
                }
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/living/home/controlgroup/create", c -> {
            String home = IotApi.myHome(lc, c).getString("homeId");
            String id = "g" + lc.randomHex(16).toLowerCase();
            lc.put("controlGroups", id, obj("controlGroupId", id, "homeId", home, "name", c.need("name"),
                    "productKey", c.s("productKey"), "iotIds", new JSONArray(new ArrayList<>(c.strings("iotIdList"))),
                    "properties", new JSONObject(), "gmtCreate", now()));
            return obj("controlGroupId", id);
        });
        r.put("/living/home/controlgroup/device/full/update", c -> {
            myGroup(lc, c).put("iotIds", new JSONArray(new ArrayList<>(c.strings("iotIdList"))));
            return null;
        });
        r.put("/living/home/controlgroup/update", c -> {
            myGroup(lc, c).put("name", c.need("name"));
            return null;
        });
        r.put("/living/home/controlgroup/delete", c -> {
            lc.remove("controlGroups", myGroup(lc, c).getString("controlGroupId"));
            return null;
        });
        r.put("/living/home/controlgroup/properties/set", c -> {
            JSONObject g = lc.row("controlGroups", c.need("controlGroupId"));
            if (g == null) {
                throw new Fail(404, "control group not found");
            }
            JSONObject items = c.obj("items");
            if (items == null) {
                throw new Fail(400, "missing parameter items");
            }
            g.getJSONObject("properties").putAll(items);
            for (Object id : g.getJSONArray("iotIds")) {
                JSONObject d = lc.row("devices", String.valueOf(id));
                if (d != null && d.getIntValue("status") == 1) {
                    lc.setProps(d, items, true);
                }
            }
            return null;
        });
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject dto(LocalCloud.Call c) {
        JSONObject d = c.obj("requestDTO");
        return d == null ? c.p : d;
    }

    static JSONObject myScene(LocalCloud lc, LocalCloud.Call c) {
        JSONObject a = c.user();
        JSONObject s = lc.row("scenes", c.need("sceneId"));
        if (s == null || !a.getString("id").equals(s.getString("ownerId"))) {
            throw new Fail(404, "scene not found: " + c.s("sceneId"));
        }
        return s;
    }

    static void copyScene(LocalCloud.Call c, JSONObject s) {
        for (String k : new String[]{"enable", "name", "icon", "iconColor", "catalogId", "mode", "sceneType", "description",
                "triggers", "conditions", "caConditions", "actions"}) {
            if (c.p.containsKey(k)) {
                Object v = c.p.get(k);
                if (v instanceof String && (k.equals("triggers") || k.equals("conditions") || k.equals("caConditions") || k.equals("actions"))
                        && (((String) v).startsWith("{") || ((String) v).startsWith("["))) {
                    v = JSON.parse((String) v);
                }
                s.put(k, "enable".equals(k) ? !"false".equals(String.valueOf(v)) && !"0".equals(String.valueOf(v)) : v);
            }
        }
    }

    static List<JSONObject> scenesOf(LocalCloud lc, JSONObject a, String home, String cat) {
        return IotApi.sorted(lc.where("scenes", s -> a.getString("id").equals(s.getString("ownerId"))
                && (home == null || home.isEmpty() || home.equals(s.getString("homeId")))
                && (cat == null || cat.isEmpty() || cat.equals(s.getString("catalogId")))), "order");
    }

    static JSONObject wrapper(LocalCloud lc, List<JSONObject> scenes, int pageNo, int pageSize) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : scenes) {
            out.add(scene(lc, s));
        }
        JSONObject pg = page(out, pageNo, pageSize);
        pg.put("scenes", pg.remove("data"));
        return pg;
    }

    static JSONObject scene(LocalCloud lc, JSONObject s) {
        return obj("id", s.getString("sceneId"), "sceneId", s.getString("sceneId"), "name", s.getString("name"),
                "icon", s.getString("icon"), "iconColor", s.getString("iconColor"), "enable", s.getBooleanValue("enable"),
                "valid", valid(lc, s), "description", s.getString("description") == null ? "" : s.getString("description"), "catalogId", s.getString("catalogId"),
                "mode", s.getString("mode"), "sceneType", s.getString("sceneType"), "homeId", s.getString("homeId"));
    }

    /** Leaf items of a scene part: {uri, params:{items:[...]}} trees and lists are flattened. */
    static List<JSONObject> items(Object part) {
        List<JSONObject> out = new ArrayList<>();
        Object x = part instanceof String && !((String) part).isEmpty() ? JSON.parse((String) part) : JSON.toJSON(part);
        if (x instanceof JSONArray) {
            for (Object o : (JSONArray) x) {
                out.addAll(items(o));
            }
        } else if (x instanceof JSONObject) {
            JSONObject o = (JSONObject) x;
            JSONObject p = o.getJSONObject("params");
            if (p != null && p.get("items") instanceof JSONArray) {
                out.addAll(items(p.get("items")));
            } else {
                out.add(o);
            }
        }
        return out;
    }

    static JSONObject params(JSONObject item) {
        JSONObject p = item.getJSONObject("params");
        return p == null ? new JSONObject() : p;
    }

    static boolean valid(LocalCloud lc, JSONObject s) {
        List<JSONObject> all = new ArrayList<>(items(s.get("actions")));
        all.addAll(items(s.get("triggers")));
        all.addAll(items(s.get("conditions")));
        all.addAll(items(s.get("caConditions")));
        for (JSONObject it : all) {
            String iotId = params(it).getString("iotId");
            if (iotId != null && lc.binding(s.getString("ownerId"), iotId) == null) {
                return false;
            }
        }
        return true;
    }

    /** Adds the device's names and the property's localized names to a copy of a scene item. */
    static JSONObject enrich(LocalCloud lc, JSONObject item, String owner) {
        JSONObject out = (JSONObject) JSON.parse(item.toJSONString());
        JSONObject p = params(out);
        String iotId = p.getString("iotId");
        String status = "1";
        if (iotId != null) {
            JSONObject d = lc.row("devices", iotId);
            status = d != null && lc.binding(owner, iotId) != null ? "1" : "0";
            if (d != null) {
                JSONObject pr = lc.product(d.getString("productKey"));
                p.put("deviceName", d.getString("deviceName"));
                p.put("deviceNickName", lc.deviceName(d));
                p.put("productKey", d.getString("productKey"));
                p.put("productImage", pr.getString("image"));
                String prop = p.getString("propertyName");
                JSONObject t = prop == null ? null : tslProp(pr, prop);
                if (t != null) {
                    p.put("localizedPropertyName", t.getString("name"));
                    Object v = p.containsKey("compareValue") ? p.get("compareValue") : p.get("propertyValue");
                    JSONObject specs = t.getJSONObject("dataType") == null ? null : t.getJSONObject("dataType").getJSONObject("specs");
                    String vn = specs == null || v == null ? null : specs.getString(String.valueOf(v));
                    p.put("localizedCompareValueName", vn != null ? vn : String.valueOf(v));
                }
                if (p.getString("serviceName") != null) {
                    p.put("localizedServiceName", p.getString("serviceName"));
                }
            }
        }
        out.put("status", status);
        return out;
    }

    static JSONObject sceneInfo(LocalCloud lc, JSONObject s, JSONObject a) {
        JSONObject o = scene(lc, s);
        String owner = a.getString("id");
        JSONArray actionsJson = new JSONArray();
        for (JSONObject it : items(s.get("actions"))) {
            actionsJson.add(enrich(lc, it, owner).toJSONString());
        }
        o.put("actionsJson", actionsJson);
        o.put("triggersJson", tree(lc, s.get("triggers"), owner));
        o.put("conditionsJson", tree(lc, s.get("conditions"), owner));
        o.put("caConditionsJson", tree(lc, s.get("caConditions"), owner));
        o.put("triggers", s.get("triggers"));
        o.put("conditions", s.get("conditions"));
        o.put("caConditions", s.get("caConditions"));
        o.put("actions", s.get("actions"));
        return o;
    }

    /** JSON text of a trigger/condition tree with its device items enriched (null when absent). */
    static String tree(LocalCloud lc, Object part, String owner) {
        if (part == null) {
            return null;
        }
        Object x = JSON.toJSON(part instanceof String ? JSON.parse((String) part) : part);
        if (x instanceof JSONObject && ((JSONObject) x).getJSONObject("params") != null
                && ((JSONObject) x).getJSONObject("params").get("items") instanceof JSONArray) {
            JSONObject root = (JSONObject) JSON.parse(((JSONObject) x).toJSONString());
            JSONArray items = new JSONArray();
            for (JSONObject it : items(root.getJSONObject("params").get("items"))) {
                items.add(enrich(lc, it, owner));
            }
            root.getJSONObject("params").put("items", items);
            return root.toJSONString();
        }
        if (x instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (JSONObject it : items(x)) {
                out.add(enrich(lc, it, owner));
            }
            return out.toJSONString();
        }
        return x instanceof JSONObject ? enrich(lc, (JSONObject) x, owner).toJSONString() : String.valueOf(x);
    }

    static JSONObject tslProp(JSONObject p, String identifier) {
        for (Object o : p.getJSONArray("properties") == null ? new JSONArray() : p.getJSONArray("properties")) {
            JSONObject t = (JSONObject) JSON.toJSON(o);
            if (identifier.equals(t.getString("identifier"))) {
                return t;
            }
        }
        return null;
    }

    /** Scene abilities (ThingAbility) of a product: type 1 property, 2 service, 3 event. flowType 2 = actions. */
    static List<JSONObject> abilities(JSONObject p, int flowType) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : p.getJSONArray("properties") == null ? new JSONArray() : p.getJSONArray("properties")) {
            JSONObject t = (JSONObject) JSON.toJSON(o);
            String mode = t.getString("accessMode") == null ? "rw" : t.getString("accessMode");
            if (flowType != 2 || mode.contains("w")) {
                out.add(obj("identifier", t.getString("identifier"), "name", t.getString("name"), "categoryType", "property", "type", 1));
            }
        }
        String[] kinds = flowType == 2 ? new String[]{"services"} : new String[]{"events"};
        for (String k : kinds) {
            for (Object o : p.getJSONArray(k) == null ? new JSONArray() : p.getJSONArray(k)) {
                JSONObject t = (JSONObject) JSON.toJSON(o);
                out.add(obj("identifier", t.getString("identifier"), "name", t.getString("name"),
                        "categoryType", k.equals("services") ? "service" : "event", "type", k.equals("services") ? 2 : 3));
            }
        }
        return out;
    }

    static JSONObject simple(LocalCloud lc, JSONObject d) {
        JSONObject p = lc.product(d.getString("productKey"));
        return obj("iotId", d.getString("iotId"), "productKey", d.getString("productKey"), "deviceName", d.getString("deviceName"),
                "nickName", lc.deviceName(d), "productName", p.getString("name"), "image", p.getString("image"),
                "categoryImage", p.getString("image"), "status", d.getIntValue("status"), "netType", p.getString("netType"),
                "isGroup", false, "roomName", d.getString("roomId") == null ? null : lc.row("rooms", d.getString("roomId")).getString("name"));
    }

    static boolean compare(Object actual, String op, Object expected) {
        if (actual == null || expected == null) {
            return false;
        }
        String a = String.valueOf(actual);
        String e = String.valueOf(expected);
        double x;
        double y;
        try {
            x = Double.parseDouble(a);
            y = Double.parseDouble(e);
        } catch (NumberFormatException ex) {
            return "==".equals(op) ? a.equals(e) : "!=".equals(op) && !a.equals(e);
        }
        switch (op == null ? "==" : op) {
            case ">":
                return x > y;
            case ">=":
                return x >= y;
            case "<":
                return x < y;
            case "<=":
                return x <= y;
            case "!=":
                return x != y;
            default:
                return x == y;
        }
    }

    /** Runs automations whose device-property trigger matches the new values and whose mode holds ("all": every condition). */
    static void onProperties(LocalCloud lc, JSONObject d, Map<String, Object> items) {
        if (depth > 3) {
            return;
        }
        for (JSONObject s : new ArrayList<>(lc.where("scenes", x -> x.getBooleanValue("enable")))) {
            List<JSONObject> triggers = new ArrayList<>(items(s.get("triggers")));
            for (JSONObject ca : items(s.get("caConditions"))) {
                if (String.valueOf(ca.get("uri")).startsWith("trigger/") || String.valueOf(ca.get("uri")).startsWith("condition/device")) {
                    triggers.add(ca);
                }
            }
            boolean fired = false;
            for (JSONObject t : triggers) {
                JSONObject p = params(t);
                String uri = String.valueOf(t.get("uri"));
                if (uri.contains("device/property") && (d.getString("iotId").equals(p.getString("iotId"))
                        || d.getString("productKey").equals(p.getString("productKey")) && d.getString("deviceName").equals(p.getString("deviceName")))
                        && items.containsKey(p.getString("propertyName"))
                        && compare(items.get(p.getString("propertyName")), p.getString("compareType"), p.get("compareValue"))) {
                    fired = true;
                }
            }
            if (fired && conditionsHold(lc, s) && (!"all".equals(s.getString("mode")) || allHold(lc, s))) {
                runScene(lc, s, "automation");
            }
        }
    }

    /** Mode "all": every item of caConditions holds, a device by its stored value, a time by the local clock. */
    static boolean allHold(LocalCloud lc, JSONObject s) {
        for (JSONObject c : items(s.get("caConditions"))) {
            JSONObject p = params(c);
            String uri = String.valueOf(c.get("uri"));
            ZonedDateTime t = ZonedDateTime.now(p.getString("timezoneID") == null ? ZoneId.systemDefault() : ZoneId.of(p.getString("timezoneID")));
            if (uri.contains("device/property")) {
                JSONObject d = p.getString("iotId") != null ? lc.row("devices", p.getString("iotId")) : lc.deviceByName(p.getString("productKey"), p.getString("deviceName"));
                JSONObject v = d == null ? null : d.getJSONObject("properties").getJSONObject(p.getString("propertyName"));
                if (v == null || !compare(v.get("value"), p.getString("compareType"), p.get("compareValue"))) {
                    return false;
                }
            } else if (uri.equals("condition/timeRange")) {
                String hm = String.format("%02d:%02d", t.getHour(), t.getMinute());
                String b = p.getString("beginDate");
                String e = p.getString("endDate");
                boolean in = b.compareTo(e) <= 0 ? hm.compareTo(b) >= 0 && hm.compareTo(e) <= 0 : hm.compareTo(b) >= 0 || hm.compareTo(e) <= 0;
                if (!in || p.getString("repeat") != null && !cronField(p.getString("repeat"), t.getDayOfWeek().getValue())) {
                    return false;
                }
            } else if (uri.equals("condition/timer")) {
                // linux "m h D M W", quartz_cron "s m h D M W Y"; W 1-7 is Monday to Sunday
                String[] f = p.getString("cron").trim().split("\\s+");
                int skip = f.length == 7 ? 1 : 0;
                int[] now = {t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), t.getDayOfWeek().getValue(), t.getYear()};
                for (int i = 0; i + skip < f.length && i < now.length; i++) {
                    if (!cronField(f[i + skip], now[i])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** A cron field ("*", "?" or a list "1,2,3") admits the value. */
    static boolean cronField(String field, int value) {
        if (field.equals("*") || field.equals("?")) {
            return true;
        }
        for (String v : field.split(",")) {
            if (Integer.parseInt(v.trim()) == value) {
                return true;
            }
        }
        return false;
    }

    static boolean conditionsHold(LocalCloud lc, JSONObject s) {
        for (JSONObject c : items(s.get("conditions"))) {
            JSONObject p = params(c);
            if (String.valueOf(c.get("uri")).contains("device/property")) {
                JSONObject d = lc.row("devices", p.getString("iotId"));
                JSONObject v = d == null ? null : d.getJSONObject("properties").getJSONObject(p.getString("propertyName"));
                if (v == null || !compare(v.get("value"), p.getString("compareType"), p.get("compareValue"))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Executes a scene's actions and records a log entry. */
    static void runScene(LocalCloud lc, JSONObject s, String how) {
        depth++;
        JSONArray failed = new JSONArray();
        try {
            for (JSONObject a : items(s.get("actions"))) {
                JSONObject p = params(a);
                String uri = String.valueOf(a.get("uri"));
                if (uri.equals("action/device/setProperty")) {
                    JSONObject d = lc.row("devices", p.getString("iotId"));
                    if (d == null || d.getIntValue("status") != 1) {
                        failed.add(obj("iotId", p.getString("iotId"), "reason", "device offline"));
                        continue;
                    }
                    JSONObject items = obj(p.getString("propertyName"), p.get("propertyValue"));
                    lc.setProps(d, items, true);
                    onProperties(lc, d, items);
                } else if (uri.equals("action/scene/trigger")) {
                    JSONObject t = lc.row("scenes", p.getString("sceneId"));
                    if (t != null && depth < 4) {
                        runScene(lc, t, "scene");
                    }
                } else if (uri.equals("action/automation/setSwitch")) {
                    JSONObject t = lc.row("scenes", p.getString("automationRuleId") != null ? p.getString("automationRuleId") : p.getString("sceneId"));
                    if (t != null) {
                        t.put("enable", p.getBooleanValue("switchStatus"));
                    }
                } else if (uri.equals("action/mq/send")) {
                    JSONObject custom = p.getJSONObject("customData");
                    String msg = custom != null && custom.getString("message") != null ? custom.getString("message") : s.getString("name");
                    lc.addMessage(s.getString("ownerId"), "device", s.getString("name"), msg, null);
                }
            }
        } finally {
            depth--;
        }
        String id = String.valueOf(lc.next());
        lc.put("sceneLogs", id, obj("logId", id, "id", id, "sceneId", s.getString("sceneId"), "sceneName", s.getString("name"),
                "ownerId", s.getString("ownerId"), "time", now(), "result", failed.isEmpty() ? 1 : 0, "how", how,
                "icon", s.getString("icon"), "failed", failed));
    }

    static JSONObject message(LocalCloud lc, JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.put("id", m.getString("id"));
        o.put("messageId", m.getString("id"));
        o.put("messageType", m.getString("messageType"));
        o.put("type", "device".equals(m.getString("messageType")) ? "MESSAGE" : "NOTICE");
        o.put("title", m.getString("title"));
        o.put("body", m.getString("body"));
        o.put("isRead", m.getIntValue("isRead"));
        o.put("gmtCreate", String.valueOf(m.getLongValue("gmtCreate")));
        o.put("gmtModified", String.valueOf(m.getLongValue("gmtModified")));
        o.put("target", m.getString("iotId") == null ? "ACCOUNT" : "DEVICE");
        o.put("targetValue", m.getString("iotId"));
        o.put("appKey", "");
        o.put("tenantId", "");
        o.put("scopeId", "");
        o.put("deviceType", "");
        JSONObject d = m.getString("iotId") == null ? null : lc.row("devices", m.getString("iotId"));
        if (d != null) {
            JSONObject p = lc.product(d.getString("productKey"));
            o.put("extData", obj("device", obj("productName", p.getString("name"), "categoryId", String.valueOf(p.get("categoryId")),
                    "icon", p.getString("image"), "iotId", d.getString("iotId"), "nickName", lc.deviceName(d),
                    "status", String.valueOf(d.getIntValue("status")), "productKey", d.getString("productKey"))));
        }
        return o;
    }

    static JSONObject progress(LocalCloud lc, JSONObject d) {
        JSONObject o = d.getJSONObject("ota");
        return obj("iotId", d.getString("iotId"), "step", o == null ? 0 : o.getIntValue("step"),
                "desc", o == null ? "" : o.getString("desc"), "upgradeStatus", o == null ? 0 : o.getIntValue("upgradeStatus"));
    }

    static List<JSONObject> boolProps(JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : p.getJSONArray("properties") == null ? new JSONArray() : p.getJSONArray("properties")) {
            JSONObject t = (JSONObject) JSON.toJSON(o);
            if (t.getJSONObject("dataType") != null && "bool".equalsIgnoreCase(t.getJSONObject("dataType").getString("type"))) {
                out.add(t);
            }
        }
        return out;
    }

    static List<String> componentProps(LocalCloud lc, JSONObject a, String iotId) {
        JSONObject comp = lc.row("components", a.getString("id"));
        List<String> out = new ArrayList<>();
        for (Object o : comp == null ? new JSONArray() : comp.getJSONArray("list")) {
            JSONObject x = (JSONObject) o;
            if (iotId.equals(x.getString("iotId"))) {
                for (Object id : x.getJSONArray("identifiers")) {
                    out.add(String.valueOf(id));
                }
            }
        }
        return out;
    }

    static JSONObject myGroup(LocalCloud lc, LocalCloud.Call c) {
        String home = IotApi.myHome(lc, c).getString("homeId");
        JSONObject g = lc.row("controlGroups", c.need("controlGroupId"));
        if (g == null || !home.equals(g.getString("homeId"))) {
            throw new Fail(404, "control group not found: " + c.s("controlGroupId"));
        }
        return g;
    }

    static JSONObject controlGroup(LocalCloud lc, JSONObject g) {
        JSONObject p = g.getString("productKey") == null ? null : lc.row("products", g.getString("productKey"));
        return obj("controlGroupId", g.getString("controlGroupId"), "name", g.getString("name"), "homeId", g.getString("homeId"),
                "productKey", g.getString("productKey"), "productName", p == null ? null : p.getString("name"),
                "productImage", p == null ? null : p.getString("image"), "categoryImage", p == null ? null : p.getString("image"),
                "deviceCount", g.getJSONArray("iotIds").size(), "deviceCnt", g.getJSONArray("iotIds").size(),
                "propertyList", g.getJSONObject("properties"), "gmtCreate", g.getLongValue("gmtCreate"));
    }
}
