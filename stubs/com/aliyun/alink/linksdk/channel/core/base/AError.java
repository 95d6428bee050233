/* Stand-in for the Aliyun link SDK's channel error com.aliyun.alink.linksdk.channel.core.base.AError. */
package com.aliyun.alink.linksdk.channel.core.base;

public class AError {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }

    @Override
    public String toString() {
        return "AError{code=" + code + ", msg=" + msg + "}";
    }
}
