/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState. */
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    CONNECTFAIL
}
