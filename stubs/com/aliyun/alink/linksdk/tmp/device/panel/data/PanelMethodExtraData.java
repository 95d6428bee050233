/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData (which channel to use; all go to the cloud here). */
package com.aliyun.alink.linksdk.tmp.device.panel.data;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

public class PanelMethodExtraData {
    public TmpEnum.ChannelStrategy channelStrategy;

    public PanelMethodExtraData(TmpEnum.ChannelStrategy channelStrategy) {
        this.channelStrategy = channelStrategy;
    }
}
