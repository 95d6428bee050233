/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceConnectListener. */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.tools.AError;

import java.util.Map;

public interface ISubDeviceConnectListener {
    String getClientId();

    String getSignMethod();

    String getSignValue();

    Map<String, Object> getSignExtraData();

    void onConnectResult(boolean success, ISubDeviceChannel channel, AError error);

    void onDataPush(String topic, AMessage message);
}
