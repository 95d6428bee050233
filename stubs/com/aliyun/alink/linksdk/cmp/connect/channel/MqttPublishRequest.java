/* Stand-in for the Aliyun link SDK's MQTT publish request com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest. */
package com.aliyun.alink.linksdk.cmp.connect.channel;

import com.aliyun.alink.linksdk.cmp.core.base.ARequest;

public class MqttPublishRequest extends ARequest {
    public boolean isRPC;
    public Object payloadObj;
}
