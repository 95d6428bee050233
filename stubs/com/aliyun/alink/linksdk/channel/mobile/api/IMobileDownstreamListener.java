/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener. */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    void onCommand(String topic, String data);

    boolean shouldHandle(String topic);
}
