/*
 * Part of the local cloud (see LocalCloud): the Aliyun IoT API paths for sign-in, homes, rooms,
 * devices (binding, listing, names, properties), product information, provisioning guides and
 * sharing. Answers follow the Aliyun living API shapes the app parses ({total, pageNo, pageSize,
 * data} pages, camelCase fields).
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
import static localcloud.LocalCloud.page;

/**
 * Fills the LocalCloud route table iotRoutes with handlers keyed by API path; each reads
 * parameters from a LocalCloud.Call, returns a JSON answer (often a page, or null for plain
 * success) and rejects bad input by throwing Fail with a code. Most handlers resolve the caller
 * with c.user(), and home and room routes go through myHome and myRoom, which admit only a home
 * the caller owns and a room inside it. Handlers edit LocalCloud tables directly, and move
 * renumbers an order key 0 to n-1. A share record goes from status 0 to 1 or 2 on confirmShare,
 * binding the receiver as non-owner on agreement.
 */
final class IotApi {
    private IotApi() {
    }

    static void register(LocalCloud lc) {
        Map<String, LocalCloud.Handler> r = lc.iotRoutes;

        // ---------------------------------------------------------------- sign-in
        r.put("/account/authCodeLogin", c -> {
            JSONObject a = lc.accountByToken(c.need("authCode"));
            if (a == null) {
                throw new Fail(401, "the auth code is invalid or has expired");
            }
            lc.iotAccountId = a.getString("id");
            String iotToken = lc.randomId(32);
            lc.put("iotTokens", iotToken, obj("iotToken", iotToken, "accountId", a.getString("id")));
            return obj("identityId", a.getString("identityId"), "iotToken", iotToken, "userId", a.getString("id"),
                    "refreshToken", lc.randomId(32), "iotTokenExpire", 72000, "nickName", a.getString("nickname"),
                    "mobile", a.getString("phone"));
        });

        // ---------------------------------------------------------------- homes
        r.put("/living/home/query", c -> {
            JSONObject a = c.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject h : homesOf(lc, a)) {
                out.add(home(lc, h, a));
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/living/home/create", c -> {
            JSONObject a = c.user();
            String id = "h" + lc.randomHex(16).toLowerCase();
            JSONObject h = obj("homeId", id, "name", c.need("name"), "ownerId", a.getString("id"), "createMillis", now(),
                    "locationId", c.s("locationId"), "order", lc.next());
            lc.put("homes", id, h);
            if (lc.row("homes", a.getString("currentHomeId")) == null) {
                a.put("currentHomeId", id);
            }
            return obj("homeId", id);
        });
        r.put("/living/home/get", c -> home(lc, myHome(lc, c), c.user()));
        r.put("/living/home/update", c -> {
            JSONObject h = myHome(lc, c);
            for (String k : new String[]{"name", "locationId", "country", "province", "city", "district", "address", "detailAddress"}) {
                if (c.s(k) != null) {
                    h.put(k, c.s(k));
                }
            }
            return null;
        });
        r.put("/living/home/delete", c -> {
            JSONObject a = c.user();
            JSONObject h = myHome(lc, c);
            String id = h.getString("homeId");
            for (JSONObject d : lc.where("devices", d -> id.equals(d.getString("homeId")))) {
                if (d.getString("ownerId") != null) {
                    lc.unbind(d.getString("ownerId"), d.getString("iotId"));
                }
            }
            lc.table("rooms").values().removeIf(x -> id.equals(x.getString("homeId")));
            lc.table("scenes").values().removeIf(x -> id.equals(x.getString("homeId")));
            lc.remove("homes", id);
            lc.remove("meshes", id);
            if (id.equals(a.getString("currentHomeId"))) {
                List<JSONObject> left = homesOf(lc, a);
                a.put("currentHomeId", left.isEmpty() ? null : left.get(0).getString("homeId"));
            }
            return null;
        });
        r.put("/living/home/current/update", c -> {
            c.user().put("currentHomeId", myHome(lc, c).getString("homeId"));
            return null;
        });
        r.put("/living/home/element/query", c -> {
            JSONObject a = c.user();
            String id = myHome(lc, c).getString("homeId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : sorted(lc.devicesOf(a.getString("id")), "homeOrder")) {
                if (id.equals(d.getString("homeId"))) {
                    out.add(lc.aliDevice(d, a.getString("id"), idents(c)));
                }
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/living/home/element/reorder", c -> {
            JSONObject a = c.user();
            String id = myHome(lc, c).getString("homeId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : sorted(lc.devicesOf(a.getString("id")), "homeOrder")) {
                if (id.equals(d.getString("homeId"))) {
                    list.add(d);
                }
            }
            move(list, c.need("elementId"), c.i("targetOrder", 0), "homeOrder");
            return null;
        });

        // ---------------------------------------------------------------- rooms
        r.put("/living/home/room/query", c -> {
            String id = myHome(lc, c).getString("homeId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : sorted(lc.where("rooms", x -> id.equals(x.getString("homeId"))), "order")) {
                out.add(room(lc, x));
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/living/home/room/create", c -> {
            String home = myHome(lc, c).getString("homeId");
            String name = c.need("name");
            if (lc.first("rooms", x -> home.equals(x.getString("homeId")) && name.equals(x.getString("name"))) != null) {
                throw new Fail(2401, "a room with this name already exists");
            }
            String id = "r" + lc.randomHex(16).toLowerCase();
            lc.put("rooms", id, obj("roomId", id, "homeId", home, "name", name, "order", lc.next(), "gmtCreate", now()));
            return obj("roomId", id);
        });
        r.put("/living/home/room/get", c -> room(lc, myRoom(lc, c)));
        r.put("/living/home/room/update", c -> {
            myRoom(lc, c).put("name", c.need("name"));
            return null;
        });
        r.put("/living/home/room/delete", c -> {
            JSONObject x = myRoom(lc, c);
            String id = x.getString("roomId");
            for (JSONObject d : lc.where("devices", d -> id.equals(d.getString("roomId")))) {
                d.remove("roomId");
            }
            lc.remove("rooms", id);
            return null;
        });
        r.put("/living/home/room/order/refresh", c -> {
            String home = myHome(lc, c).getString("homeId");
            List<String> ids = c.strings("roomIdList");
            for (int i = 0; i < ids.size(); i++) {
                JSONObject x = lc.row("rooms", ids.get(i));
                if (x != null && home.equals(x.getString("homeId"))) {
                    x.put("order", i);
                }
            }
            return null;
        });
        r.put("/living/home/room/device/query", c -> {
            JSONObject a = c.user();
            String id = myRoom(lc, c).getString("roomId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : sorted(lc.where("devices", d -> id.equals(d.getString("roomId"))), "roomOrder")) {
                out.add(lc.aliDevice(d, a.getString("id"), idents(c)));
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/living/home/room/device/full/update", c -> {
            JSONObject a = c.user();
            JSONObject x = myRoom(lc, c);
            String id = x.getString("roomId");
            List<String> ids = c.strings("iotIdList");
            for (JSONObject d : lc.where("devices", d -> id.equals(d.getString("roomId")))) {
                if (!ids.contains(d.getString("iotId"))) {
                    d.remove("roomId");
                }
            }
            for (int i = 0; i < ids.size(); i++) {
                JSONObject d = lc.needDevice(ids.get(i));
                if (!a.getString("id").equals(d.getString("ownerId"))) {
                    throw new Fail(403, "the device " + ids.get(i) + " is not owned by this account");
                }
                d.put("roomId", id);
                d.put("homeId", x.getString("homeId"));
                d.put("roomOrder", i);
            }
            return null;
        });
        r.put("/living/home/room/device/reorder", c -> {
            String id = myRoom(lc, c).getString("roomId");
            move(sorted(lc.where("devices", d -> id.equals(d.getString("roomId"))), "roomOrder"),
                    c.need("iotId"), c.i("targetOrder", 0), "roomOrder");
            return null;
        });

        // ---------------------------------------------------------------- devices
        r.put("/living/device/query", c -> {
            JSONObject a = c.user();
            String role = c.s("myRole");
            String home = c.s("homeId");
            String excluded = c.s("excludedRoomId");
            String pk = c.s("productKey");
            String type = c.s("deviceType");
            boolean noGroup = "false".equals(c.s("boundControlGroup"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                JSONObject b = lc.binding(a.getString("id"), d.getString("iotId"));
                boolean owned = b.getIntValue("owned") == 1;
                if ((role != null && !role.isEmpty() && ("OWNED".equals(role) != owned))
                        || (home != null && !home.equals(d.getString("homeId")))
                        || (excluded != null && excluded.equals(d.getString("roomId")))
                        || (pk != null && !pk.equals(d.getString("productKey")))
                        || (type != null && !type.equalsIgnoreCase(lc.product(d.getString("productKey")).getString("nodeType")))
                        || (c.s("deviceNodeType") != null && !c.s("deviceNodeType").equalsIgnoreCase(lc.product(d.getString("productKey")).getString("nodeType")))
                        || (noGroup && lc.first("controlGroups", g -> g.getJSONArray("iotIds").contains(d.getString("iotId"))) != null)) {
                    continue;
                }
                out.add(lc.aliDevice(d, a.getString("id"), idents(c)));
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/uc/listBindingByAccount", c -> {
            JSONObject a = c.user();
            String owned = c.s("owned");
            String node = c.s("nodeType");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : lc.devicesOf(a.getString("id"))) {
                JSONObject b = lc.binding(a.getString("id"), d.getString("iotId"));
                if ((owned != null && !owned.isEmpty() && b.getIntValue("owned") != Integer.parseInt(owned))
                        || (node != null && !node.equalsIgnoreCase(lc.product(d.getString("productKey")).getString("nodeType")))) {
                    continue;
                }
                out.add(lc.aliDevice(d, a.getString("id"), null));
            }
            JSONObject pg = page(out, c.i("pageNo", 1), c.i("pageSize", 20));
            // version 1.0.7 (the share lists) answers the page's devices alone; 1.0.8 the page {total, data}
            return "1.0.7".equals(c.version) ? pg.get("data") : pg;
        });
        r.put("/uc/getByAccountAndDev", c -> {
            JSONObject a = c.user();
            JSONObject d = lc.needDevice(c.need("iotId"));
            if (lc.binding(a.getString("id"), d.getString("iotId")) == null) {
                throw new Fail(6221, "the device is not bound to this account");
            }
            return lc.aliDevice(d, a.getString("id"), null);
        });
        r.put("/uc/setDeviceNickName", c -> {
            JSONObject a = c.user();
            JSONObject d = lc.needDevice(c.need("iotId"));
            if (lc.binding(a.getString("id"), d.getString("iotId")) == null) {
                throw new Fail(6221, "the device is not bound to this account");
            }
            d.put("nickName", c.s("nickName") == null ? "" : c.s("nickName"));
            d.put("gmtModified", now());
            return null;
        });
        r.put("/uc/unbindAccountAndDev", c -> {
            lc.unbind(c.user().getString("id"), c.need("iotId"));
            return null;
        });
        r.put("/awss/subdevice/unbind", c -> {
            JSONObject a = c.user();
            String iotId = c.s("iotId");
            if (iotId == null) {
                JSONObject d = lc.deviceByName(c.need("productKey"), c.need("deviceName"));
                iotId = d == null ? null : d.getString("iotId");
            }
            lc.unbind(a.getString("id"), iotId);
            return null;
        });
        LocalCloud.Handler bind = c -> {
            JSONObject a = c.user();
            String pk = c.need("productKey");
            String dn = c.need("deviceName");
            JSONObject d = lc.deviceByName(pk, dn);
            if (d == null) {
                d = lc.row("devices", lc.addDevice(pk, dn, null));
            }
            String owner = d.getString("ownerId");
            if (owner != null && !owner.equals(a.getString("id"))) {
                throw new Fail(2064, "the device is bound to another account");
            }
            lc.bind(a.getString("id"), d.getString("iotId"), true);
            String home = c.s("homeId");
            if (home == null || lc.row("homes", home) == null) {
                home = a.getString("currentHomeId");
            }
            if (home != null && lc.row("homes", home) != null) {
                d.put("homeId", home);
            }
            d.put("homeOrder", lc.next());
            if (c.s("token") != null) {
                d.put("bindToken", c.s("token"));
            }
            JSONObject p = lc.product(pk);
            return obj("iotId", d.getString("iotId"), "productKey", pk, "deviceName", dn,
                    "categoryKey", p.getString("categoryKey"), "pageRouterUrl", "link://router/" + pk);
        };
        r.put("/awss/token/user/bind", bind);
        r.put("/awss/time/window/user/bind", bind);
        r.put("/awss/enrollee/user/bind", bind);
        r.put("/living/virtual/qrcode/bind", c -> {
            JSONObject a = c.user();
            String pk = c.need("productKey");
            JSONObject p = lc.row("products", pk);
            if (p == null) {
                throw new Fail(2062, "unknown product");
            }
            c.p.put("deviceName", "virtual_" + a.getString("id") + "_" + lc.randomHex(6).toLowerCase());
            return bind.handle(c);
        });
        r.put("/thing/gateway/permit", c -> {
            c.user();
            JSONObject gw = lc.needDevice(c.need("iotId"));
            gw.put("permitUntil", now() + 1000L * c.i("time", 60));
            gw.put("permitProductKey", c.s("productKey"));
            // The waiting Zigbee devices (Nearby) of that product join a moment later; the gateway reports each.
            String gwId = gw.getString("iotId");
            String pk = c.s("productKey");
            Thread join = new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                for (JSONObject n : Nearby.find("zigbee", "waiting")) {
                    if (pk == null || pk.isEmpty() || pk.equals(n.getString("productKey"))) {
                        synchronized (lc) {
                            lc.row("devices", n.getString("iotId")).put("gatewayIotId", gwId);
                        }
                        Nearby.join(n.getString("iotId"), null);
                        lc.push("/thing/topo/add/status", obj("status", 0, "newGwIotId", gwId, "subIotId", n.getString("iotId"),
                                "subProductKey", n.getString("productKey"), "subDeviceName", n.getString("deviceName")));
                    }
                }
            });
            join.setDaemon(true);
            join.start();
            return null;
        });

        // ---------------------------------------------------------------- device properties, info
        r.put("/thing/properties/get", c -> {
            JSONObject d = lc.needDevice(c.need("iotId"));
            return d.getJSONObject("properties").clone();
        });
        r.put("/thing/properties/set", c -> {
            JSONObject d = lc.needDevice(c.need("iotId"));
            if (d.getIntValue("status") != 1) {
                throw new Fail(9201, "the device is offline");
            }
            JSONObject items = c.obj("items");
            if (items == null) {
                throw new Fail(400, "missing parameter items");
            }
            lc.setProps(d, items, true);
            IotMore.onProperties(lc, d, items);
            return null;
        });
        r.put("/thing/tsl/get", c -> tsl(lc.product(lc.needDevice(c.need("iotId")).getString("productKey"))));
        r.put("/thing/info/get", c -> {
            JSONObject d = lc.needDevice(c.need("iotId"));
            return obj("activeTime", d.getLongValue("gmtCreate"), "deviceKey", d.getString("deviceName"),
                    "deviceSecret", d.getString("deviceSecret"), "firmwareVersion", d.getString("version"),
                    "gmtCreate", d.getLongValue("gmtCreate"), "gmtModified", d.getLongValue("gmtModified"),
                    "iotId", d.getString("iotId"), "name", d.getString("deviceName"), "netAddress", MxApi.str(d, "ip"),
                    "productKey", d.getString("productKey"), "rbacTenantId", "", "region", "local",
                    "status", d.getIntValue("status"), "statusLast", d.getIntValue("status"), "thingType", "DEVICE");
        });

        // ---------------------------------------------------------------- products, provisioning guides
        r.put("/thing/allProductInfo/getByProductKey", c -> {
            String pk = c.s("productKey") != null ? c.s("productKey") : c.need("productkey");
            JSONObject p = lc.row("products", pk);
            if (p == null) {
                throw new Fail(2062, "unknown product " + pk);
            }
            return aliProduct(lc, p);
        });
        r.put("/thing/productInfo/queryProductKey", c -> {
            String id = c.need("productId");
            JSONObject p = lc.first("products", x -> id.equals(String.valueOf(x.get("productId")))
                    || id.equals(x.getString("meshProductId")));
            if (p == null) {
                throw new Fail(2062, "unknown product id " + id);
            }
            return aliProduct(lc, p);
        });
        r.put("/thing/productInfo/getByAppKey", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : lc.table("products").values()) {
                // the app reads this list into its DeviceData record, which numbers the net and node types
                JSONObject y = aliProduct(lc, p);
                y.put("netType", java.util.Arrays.asList("NET_LORA", "", "", "NET_WIFI", "NET_ZIGBEE", "NET_BT",
                        "NET_CELLULAR", "NET_ETHERNET", "NET_OTHER").indexOf(p.getString("netType")));
                y.put("nodeType", "GATEWAY".equals(p.getString("nodeType")) ? 1 : 0);
                y.put("status", "RELEASE".equals(p.getString("status")) ? 1 : 0);
                out.add(y);
            }
            return out;
        });
        r.put("/awss/enrollee/product/list", c -> {
            String cat = c.s("categoryKey");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : lc.table("products").values()) {
                if (cat == null || cat.isEmpty() || cat.equals(p.getString("categoryKey"))) {
                    out.add(aliProduct(lc, p));
                }
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 100));
        });
        r.put("/awss/enrollee/product/filter", c -> {
            JSONArray items = c.arr("iotDevices");
            if (items.isEmpty()) {
                items = c.arr("items");
            }
            JSONArray out = new JSONArray();
            for (Object o : items) {
                JSONObject x = (JSONObject) JSON.toJSON(o);
                JSONObject p = lc.row("products", x.getString("productKey"));
                if (p == null && x.getString("productId") != null) {
                    p = lc.first("products", q -> x.getString("productId").equals(String.valueOf(q.get("productId"))));
                }
                if (p != null) {
                    JSONObject y = aliProduct(lc, p);
                    y.putAll(x);
                    y.put("productKey", p.getString("productKey"));
                    // the app's found-device record (DeviceFindData) numbers the net type (DeviceData.getNetTypeInt)
                    y.put("netType", java.util.Arrays.asList("NET_LORA", "", "", "NET_WIFI", "NET_ZIGBEE", "NET_BT",
                            "NET_CELLULAR", "NET_ETHERNET", "NET_OTHER").indexOf(p.getString("netType")));
                    out.add(y);
                }
            }
            return out;
        });
        LocalCloud.Handler cats = c -> {
            Map<String, JSONObject> seen = new java.util.LinkedHashMap<>();
            for (JSONObject p : lc.table("products").values()) {
                seen.computeIfAbsent(p.getString("categoryKey"), k -> obj("id", p.getIntValue("categoryId"),
                        "categoryKey", k, "categoryName", p.getString("categoryName"), "name", p.getString("categoryName"),
                        "image", p.getString("image"), "superId", 0));
            }
            return new ArrayList<>(seen.values());
        };
        r.put("/living/awss/enrollee/category/root/list", cats);
        r.put("/living/awss/enrollee/category/child/list", cats);
        r.put("/living/awss/enrollee/category/pickedchild/list", cats);
        LocalCloud.Handler guide = c -> {
            String pk = c.s("productKey");
            JSONObject p = pk == null ? null : lc.row("products", pk);
            if (p == null && c.s("categoryKey") != null) {
                p = lc.first("products", x -> c.s("categoryKey").equals(x.getString("categoryKey")));
            }
            if (p == null) {
                throw new Fail(2062, "unknown product");
            }
            return guides(p);
        };
        r.put("/awss/enrollee/guide/get", guide);
        r.put("/awss/enrollee/guide/category/get", guide);

        // ---------------------------------------------------------------- sharing
        r.put("/uc/listBindingByDev", c -> {
            JSONObject a = c.user();
            String iotId = c.need("iotId");
            JSONObject mine = lc.binding(a.getString("id"), iotId);
            if (mine == null) {
                throw new Fail(6221, "the device is not bound to this account");
            }
            String owned = c.s("owned");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : lc.where("bindings", x -> iotId.equals(x.getString("iotId")))) {
                JSONObject u = lc.row("accounts", b.getString("accountId"));
                if (u == null || (owned != null && !owned.isEmpty() && b.getIntValue("owned") != Integer.parseInt(owned))) {
                    continue;
                }
                out.add(obj("identityId", u.getString("identityId"), "identityAlias", u.getString("phone"),
                        "displayName", u.getString("nickname").isEmpty() ? u.getString("phone") : u.getString("nickname"),
                        "nickName", u.getString("nickname"), "owned", b.getIntValue("owned"), "iotId", iotId,
                        "bindTime", b.getLongValue("gmtCreate"), "gmtCreate", b.getLongValue("gmtCreate"),
                        // the share sub-user rows show description when gmtModified is set
                        "gmtModified", String.valueOf(b.getLongValue("gmtCreate")), "description", u.getString("nickname")));
            }
            return page(out, c.i("pageNo", 1), Math.min(Math.max(1, c.i("pageSize", 20)), 1000));
        });
        r.put("/uc/unbindByManager", c -> {
            JSONObject a = c.user();
            JSONObject target = lc.first("accounts", x -> c.need("targetIdentityId").equals(x.getString("identityId")));
            if (target == null) {
                throw new Fail(2000, "account not found");
            }
            for (String iotId : c.strings("iotIdList")) {
                JSONObject mine = lc.binding(a.getString("id"), iotId);
                if (mine == null || mine.getIntValue("owned") != 1) {
                    throw new Fail(403, "only the owner can remove a shared user");
                }
                if (lc.binding(target.getString("id"), iotId) != null) {
                    lc.unbind(target.getString("id"), iotId);
                }
            }
            return null;
        });
        r.put("/uc/shareDevicesAndScenes", c -> {
            JSONObject a = c.user();
            String tid = c.s("targetIdentityId");
            JSONObject target = tid == null ? lc.accountByLogin(c.s("accountAttr"))
                    : lc.first("accounts", x -> tid.equals(x.getString("identityId")));
            if (target == null) {
                throw new Fail(2000, "the account to share with does not exist");
            }
            if (target.getString("id").equals(a.getString("id"))) {
                throw new Fail(2106, "a device cannot be shared with yourself");
            }
            List<String> ids = c.strings("iotIdList");
            if (ids.isEmpty()) {
                throw new Fail(400, "missing parameter iotIdList");
            }
            String batch = String.valueOf(lc.next());
            for (String iotId : ids) {
                JSONObject b = lc.binding(a.getString("id"), iotId);
                if (b == null || b.getIntValue("owned") != 1) {
                    throw new Fail(403, "only the owner can share the device " + iotId);
                }
                String rid = String.valueOf(lc.next());
                lc.put("shares", rid, obj("recordId", rid, "batchId", batch, "fromId", a.getString("id"),
                        "toId", target.getString("id"), "iotId", iotId, "status", 0, "gmtCreate", now(), "gmtModified", now(),
                        "hiddenFor", new JSONArray()));
            }
            return null;
        });
        r.put("/uc/getShareNoticeList", c -> {
            JSONObject a = c.user();
            String me = a.getString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : lc.where("shares", x -> (me.equals(x.getString("toId")) || me.equals(x.getString("fromId")))
                    && !x.getJSONArray("hiddenFor").contains(me))) {
                out.add(0, shareNotice(lc, s, me));
            }
            return page(out, c.i("pageNo", 1), c.i("pageSize", 20));
        });
        r.put("/uc/confirmShare", c -> {
            JSONObject a = c.user();
            boolean agree = c.i("agree", 0) == 1;
            List<JSONObject> done = new ArrayList<>();
            for (String rid : c.strings("recordIdList")) {
                JSONObject s = lc.row("shares", rid);
                if (s == null || !a.getString("id").equals(s.getString("toId"))) {
                    throw new Fail(404, "share record not found: " + rid);
                }
                if (s.getIntValue("status") != 0) {
                    done.add(shareNotice(lc, s, a.getString("id")));
                    continue;
                }
                s.put("status", agree ? 1 : 2);
                s.put("gmtModified", now());
                if (agree && lc.row("devices", s.getString("iotId")) != null
                        && lc.binding(a.getString("id"), s.getString("iotId")) == null) {
                    lc.bind(a.getString("id"), s.getString("iotId"), false);
                }
                done.add(shareNotice(lc, s, a.getString("id")));
            }
            return page(done, 1, Math.max(1, done.size()));
        });
        r.put("/uc/clearShareNoticeList", c -> {
            String me = c.user().getString("id");
            for (JSONObject s : lc.where("shares", x -> me.equals(x.getString("toId")) || me.equals(x.getString("fromId")))) {
                s.getJSONArray("hiddenFor").add(me);
            }
            return true;
        });
        r.put("/uc/generateShareQrCode", c -> {
            JSONObject a = c.user();
            List<String> ids = c.strings("iotIdList");
            for (String iotId : ids) {
                JSONObject b = lc.binding(a.getString("id"), iotId);
                if (b == null || b.getIntValue("owned") != 1) {
                    throw new Fail(403, "only the owner can share the device " + iotId);
                }
            }
            String key = "THING_SHARE_" + lc.randomId(24);
            lc.put("shareQr", key, obj("qrKey", key, "fromId", a.getString("id"), "iotIds", new JSONArray(new ArrayList<>(ids)),
                    "expire", now() + 10 * 60 * 1000L));
            return obj("qrKey", key);
        });
        r.put("/uc/scanBindByShareQrCode", c -> {
            JSONObject a = c.user();
            JSONObject q = lc.row("shareQr", c.need("qrKey"));
            if (q == null || q.getLongValue("expire") < now()) {
                throw new Fail(2409, "the share QR code is invalid or has expired");
            }
            if (a.getString("id").equals(q.getString("fromId"))) {
                throw new Fail(2406, "a device cannot be shared with yourself");
            }
            JSONArray done = new JSONArray();
            for (Object o : q.getJSONArray("iotIds")) {
                String iotId = String.valueOf(o);
                JSONObject owner = lc.binding(q.getString("fromId"), iotId);
                if (owner != null && owner.getIntValue("owned") == 1 && lc.binding(a.getString("id"), iotId) == null) {
                    lc.bind(a.getString("id"), iotId, false);
                    done.add(iotId);
                }
            }
            return obj("iotIdList", done);
        });
    }

    // ------------------------------------------------------------------ helpers

    static List<JSONObject> homesOf(LocalCloud lc, JSONObject a) {
        return sorted(lc.where("homes", h -> a.getString("id").equals(h.getString("ownerId"))), "order");
    }

    static JSONObject myHome(LocalCloud lc, LocalCloud.Call c) {
        JSONObject a = c.user();
        JSONObject h = lc.row("homes", c.need("homeId"));
        if (h == null || !a.getString("id").equals(h.getString("ownerId"))) {
            throw new Fail(2401, "home not found: " + c.s("homeId"));
        }
        return h;
    }

    static JSONObject myRoom(LocalCloud lc, LocalCloud.Call c) {
        JSONObject h = myHome(lc, c);
        JSONObject x = lc.row("rooms", c.need("roomId"));
        if (x == null || !h.getString("homeId").equals(x.getString("homeId"))) {
            throw new Fail(2402, "room not found: " + c.s("roomId"));
        }
        return x;
    }

    static JSONObject home(LocalCloud lc, JSONObject h, JSONObject a) {
        String id = h.getString("homeId");
        JSONObject o = new JSONObject(true);
        o.put("homeId", id);
        o.put("name", h.getString("name"));
        o.put("myRole", "ADMIN");
        o.put("isCurrentHome", id.equals(a.getString("currentHomeId")));
        o.put("roomCnt", lc.where("rooms", x -> id.equals(x.getString("homeId"))).size());
        o.put("deviceCnt", lc.where("devices", d -> id.equals(d.getString("homeId"))).size());
        for (String k : new String[]{"locationId", "country", "province", "city", "district", "address", "detailAddress"}) {
            o.put(k, h.getString(k));
        }
        o.put("createMillis", h.getLongValue("createMillis"));
        return o;
    }

    static JSONObject room(LocalCloud lc, JSONObject x) {
        String id = x.getString("roomId");
        return obj("roomId", id, "name", x.getString("name"), "homeId", x.getString("homeId"), "order", x.getIntValue("order"),
                "deviceCnt", lc.where("devices", d -> id.equals(d.getString("roomId"))).size(),
                "gmtCreate", x.getLongValue("gmtCreate"));
    }

    static List<String> idents(LocalCloud.Call c) {
        List<String> ids = c.strings("propertyIdentifiers");
        return ids.isEmpty() ? null : ids;
    }

    static List<JSONObject> sorted(List<JSONObject> list, String key) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong(o -> o.getLongValue(key)));
        return out;
    }

    /** Moves the device (by iotId) to position target and renumbers the list's order key. */
    static void move(List<JSONObject> list, String iotId, int target, String key) {
        JSONObject d = null;
        for (JSONObject x : list) {
            if (iotId.equals(x.getString("iotId"))) {
                d = x;
            }
        }
        if (d == null) {
            throw new Fail(6205, "device not found: " + iotId);
        }
        list.remove(d);
        list.add(Math.max(0, Math.min(target, list.size())), d);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put(key, i);
        }
    }

    static JSONObject aliProduct(LocalCloud lc, JSONObject p) {
        return obj("productKey", p.getString("productKey"), "productId", String.valueOf(p.get("productId")),
                "productName", p.getString("name"), "name", p.getString("name"), "image", p.getString("image"),
                "productImage", p.getString("image"), "categoryKey", p.getString("categoryKey"),
                "categoryName", p.getString("categoryName"), "categoryId", p.getIntValue("categoryId"),
                "netType", p.getString("netType"), "nodeType", p.getString("nodeType"), "productModel", p.getString("productModel"),
                "status", p.getString("status"), "awssList", guides(p));
    }

    /** Provisioning guides (AwssInfo) of a product: its own "awss" list or ones from its link types. */
    static JSONArray guides(JSONObject p) {
        JSONArray own = p.getJSONArray("awss");
        if (own != null) {
            return own;
        }
        JSONArray out = new JSONArray();
        JSONArray links = p.getJSONArray("linkTypeId");
        List<String> strategies = new ArrayList<>();
        if (links != null && links.contains(5)) {
            strategies.add("ble config");
        }
        if ("NET_WIFI".equals(p.getString("netType")) || (links != null && links.contains(2))) {
            strategies.add("smart config");
            strategies.add("device ap");
        }
        if (strategies.isEmpty()) {
            strategies.add("smart config");
        }
        int i = 0;
        for (String s : strategies) {
            out.add(obj("id", (long) (p.getIntValue("productId") * 10 + i), "strategy", s, "order", i, "netType", 1,
                    "categoryKey", p.getString("categoryKey"), "operation", "", "dnGuideTitle", p.getString("name"),
                    "dnGuideCopyWriting", p.getString("name"), "dnCopywriting", p.getString("name"), "buttonCopywriting", "",
                    "helpCopywriting", "", "helpTitle", "", "helpIcon", "", "dnGuideIcon", p.getString("image"),
                    "dnGuideGifIcon", ""));
            i++;
        }
        return out;
    }

    /** The thing model (TSL) of a product: properties, events and services. */
    static JSONObject tsl(JSONObject p) {
        return obj("schema", "https://iotx-tsl.oss-ap-southeast-1.aliyuncs.com/schema.json",
                "profile", obj("productKey", p.getString("productKey")),
                "properties", p.getJSONArray("properties") == null ? new JSONArray() : p.getJSONArray("properties"),
                "events", p.getJSONArray("events") == null ? new JSONArray() : p.getJSONArray("events"),
                "services", p.getJSONArray("services") == null ? new JSONArray() : p.getJSONArray("services"));
    }

    static JSONObject shareNotice(LocalCloud lc, JSONObject s, String me) {
        JSONObject d = lc.row("devices", s.getString("iotId"));
        JSONObject p = d == null ? new JSONObject() : lc.product(d.getString("productKey"));
        JSONObject from = lc.row("accounts", s.getString("fromId"));
        JSONObject to = lc.row("accounts", s.getString("toId"));
        return obj("recordId", s.getString("recordId"), "batchId", s.getString("batchId"),
                "targetId", s.getString("iotId"), "targetType", "DEVICE",
                "productName", p.getString("name"), "productImage", p.getString("image"), "categoryImage", p.getString("image"),
                "deviceName", d == null ? "" : lc.deviceName(d),
                "initiatorAlias", from == null ? "" : from.getString("phone"), "receiverAlias", to == null ? "" : to.getString("phone"),
                // the app's codes: -1 waiting, 0 accepted, 1 refused (stored: 0 waiting, 1 accepted, 2 refused)
                "isReceiver", me.equals(s.getString("toId")) ? 1 : 0, "status", s.getIntValue("status") - 1,
                "description", (from == null ? "" : from.getString("phone")) + " shares " + (d == null ? "" : lc.deviceName(d)),
                "gmtCreate", String.valueOf(s.getLongValue("gmtCreate")), "gmtModified", String.valueOf(s.getLongValue("gmtModified")));
    }
}
