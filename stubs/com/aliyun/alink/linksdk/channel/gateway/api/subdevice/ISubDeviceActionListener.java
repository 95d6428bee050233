/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceActionListener. */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

import com.aliyun.alink.linksdk.tools.AError;

public interface ISubDeviceActionListener {
    void onSuccess();

    void onFailed(AError error);
}
