/* Stand-in for the Aliyun link SDK's connection request base com.aliyun.alink.linksdk.cmp.core.base.ARequest. */
package com.aliyun.alink.linksdk.cmp.core.base;

public class ARequest {
}
