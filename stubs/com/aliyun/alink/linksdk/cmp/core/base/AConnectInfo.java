/* Stand-in for the Aliyun link SDK's connection description com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo. */
package com.aliyun.alink.linksdk.cmp.core.base;

public class AConnectInfo {
}
