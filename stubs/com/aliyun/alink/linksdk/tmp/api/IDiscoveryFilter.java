/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.api.IDiscoveryFilter. */
package com.aliyun.alink.linksdk.tmp.api;

public interface IDiscoveryFilter {
    boolean doFilter(DeviceBasicData data);
}
