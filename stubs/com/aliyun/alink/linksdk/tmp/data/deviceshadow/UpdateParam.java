/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam. */
package com.aliyun.alink.linksdk.tmp.data.deviceshadow;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

public class UpdateParam {
    public TmpEnum.DeviceShadowUpdateType updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
}
