/*
 * Stand-in for the Aliyun thing-model SDK's control-group panel com.aliyun.alink.linksdk.tmp.device.panel.PanelGroup.
 * setGroupProperties(json) asks the local cloud on a background thread:
 * LocalCloud.iot("/living/home/controlgroup/properties/set", "1.0.0", {controlGroupId, ...json}),
 * and the callback gets (code == 200, the JSON answer text).
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import java.util.HashMap;
import java.util.Map;

public class PanelGroup {
    private volatile String groupId;

    public PanelGroup(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupProperties(String json, IPanelCallback callback, PanelMethodExtraData extraData) {
        Map<String, Object> params = new HashMap<>();
        JSONObject o = JSON.parseObject(json);
        if (o != null) {
            params.putAll(o);
        }
        if (params.get("controlGroupId") == null) {
            params.put("controlGroupId", groupId);
        }
        PanelDevice.call("/living/home/controlgroup/properties/set", params, callback);
    }
}
