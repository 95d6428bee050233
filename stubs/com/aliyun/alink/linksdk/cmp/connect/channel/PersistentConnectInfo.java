/* Stand-in for the Aliyun link SDK's persistent-connection identity com.aliyun.alink.linksdk.cmp.connect.channel.PersistentConnectInfo. */
package com.aliyun.alink.linksdk.cmp.connect.channel;

import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;

public class PersistentConnectInfo extends AConnectInfo {
    public String productKey;
    public String deviceName;
}
