/* Stand-in for the Aliyun link SDK's connection response com.aliyun.alink.linksdk.cmp.core.base.AResponse (data = the answer text). */
package com.aliyun.alink.linksdk.cmp.core.base;

public class AResponse {
    public Object data;

    @Override
    public String toString() {
        return "AResponse{data=" + data + "}";
    }
}
