/*
 * Stand-in for the Aliyun thing-model SDK's device panel com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice.
 * Property calls go to the local cloud on a background thread:
 *   getProperties / cacheProperties: LocalCloud.iot("/thing/properties/get", "1.0.0", {iotId})
 *   setProperties(json):             LocalCloud.iot("/thing/properties/set", "1.0.0", {iotId, items, ...json})
 *   getTslByCache:                   LocalCloud.iot("/thing/tsl/get", "1.0.0", {iotId})
 * and the callback gets (true, the JSON answer text), or for a refusal (code != 200) (false, an AError
 * with the cloud's code and message), as the SDK hands it. init always succeeds. subAllEvents
 * hears the MobileChannel pushes whose JSON names this iotId, as onNotify(iotId, "/app/down" + topic, text)
 * on the main thread, where the pages that subscribe (timers, panels) update their views.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tools.AError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import localcloud.LocalCloud;

public class PanelDevice {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<String, List<IPanelEventCallback>> SUBSCRIBERS = new ConcurrentHashMap<>();

    static {
        MobileChannel.getInstance().registerDownstreamListener(true, new IMobileDownstreamListener() {
            @Override
            public boolean shouldHandle(String topic) {
                return true;
            }

            @Override
            public void onCommand(String topic, String data) {
                String iotId = null;
                try {
                    JSONObject json = JSON.parseObject(data);
                    iotId = json == null ? null : json.getString("iotId");
                } catch (Exception ignored) {
                }
                List<IPanelEventCallback> callbacks = iotId == null ? null : SUBSCRIBERS.get(iotId);
                if (callbacks != null) {
                    for (IPanelEventCallback cb : callbacks) {
                        cb.onNotify(iotId, "/app/down" + topic, data);
                    }
                }
            }
        });
    }

    private final String iotId;
    private volatile boolean inited;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public void init(Context context, final IPanelCallback callback) {
        inited = true;
        complete(callback, true, null);
    }

    public boolean isInit() {
        return inited;
    }

    public void getProperties(IPanelCallback callback) {
        call("/thing/properties/get", idParams(), callback);
    }

    public void cacheProperties(IPanelCallback callback) {
        call("/thing/properties/get", idParams(), callback);
    }

    /**
     * In this stub, extraData is ignored here and in the setProperties and subAllEvents overloads
     * that take it, so a LOCAL_CHANNEL_ONLY strategy still goes to the local cloud; the SDK picks
     * the channel by that strategy.
     */
    public void cacheProperties(IPanelCallback callback, PanelMethodExtraData extraData) {
        cacheProperties(callback);
    }

    public void setProperties(String json, IPanelCallback callback) {
        Map<String, Object> params = new HashMap<>();
        try {
            JSONObject o = JSON.parseObject(json);
            if (o != null) {
                params.putAll(o);
            }
        } catch (Exception e) {
            complete(callback, false, String.valueOf(e.getMessage()));
            return;
        }
        if (params.get("iotId") == null) {
            params.put("iotId", iotId);
        }
        call("/thing/properties/set", params, callback);
    }

    public void setProperties(String json, IPanelCallback callback, PanelMethodExtraData extraData) {
        setProperties(json, callback);
    }

    public void getTslByCache(IPanelCallback callback) {
        call("/thing/tsl/get", idParams(), callback);
    }

    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback, PanelMethodExtraData extraData) {
        subAllEvents(eventCallback, callback);
    }

    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        if (eventCallback != null && iotId != null) {
            List<IPanelEventCallback> list = SUBSCRIBERS.get(iotId);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                SUBSCRIBERS.put(iotId, list);
            }
            if (!list.contains(eventCallback)) {
                list.add(eventCallback);
            }
        }
        complete(callback, true, null);
    }

    private Map<String, Object> idParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        return params;
    }

    /** Asks the local cloud on a background thread; the callback gets (true, answer text) or (false, AError of a refusal). */
    static void call(final String path, final Map<String, Object> params, final IPanelCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                Object data;
                try {
                    String answer = LocalCloud.get().iot(path, "1.0.0", params);
                    JSONObject json = JSON.parseObject(answer);
                    ok = json != null && json.getIntValue("code") == 200;
                    data = answer;
                    if (!ok && json != null) {
                        AError error = new AError();
                        error.setCode(json.getIntValue("code"));
                        error.setMsg(json.getString("localizedMsg"));
                        data = error;
                    }
                } catch (Exception e) {
                    ok = false;
                    data = String.valueOf(e.getMessage());
                }
                if (callback != null) {
                    callback.onComplete(ok, data);
                }
            }
        });
    }

    private static void complete(final IPanelCallback callback, final boolean ok, final Object data) {
        if (callback == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(ok, data);
            }
        });
    }
}
