/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback. */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelEventCallback {
    void onNotify(String iotId, String topic, Object data);
}
