/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel. */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

public interface ISubDeviceChannel {
    void online(ISubDeviceActionListener listener);

    void offline(ISubDeviceActionListener listener);
}
