/* Stand-in for the Aliyun link SDK's pushed message com.aliyun.alink.linksdk.cmp.core.base.AMessage. */
package com.aliyun.alink.linksdk.cmp.core.base;

public class AMessage {
    public Object data;
}
