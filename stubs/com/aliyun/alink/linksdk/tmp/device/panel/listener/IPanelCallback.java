/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback. */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean isSuccess, Object data);
}
