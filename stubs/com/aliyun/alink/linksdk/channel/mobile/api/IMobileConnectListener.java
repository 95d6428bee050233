/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener. */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
