/* Stand-in for the Aliyun thing-model SDK's enums com.aliyun.alink.linksdk.tmp.utils.TmpEnum. */
package com.aliyun.alink.linksdk.tmp.utils;

public class TmpEnum {
    public enum ChannelStrategy {
        LOCAL_CHANNEL_FIRST,
        CLOUD_CHANNEL_ONLY,
        LOCAL_CHANNEL_ONLY
    }

    public enum DeviceShadowUpdateType {
        UPDATE_OPTION_ALL,
        UPDATE_OPTION_PROPERTIES,
        UPDATE_OPTION_STATUS
    }
}
