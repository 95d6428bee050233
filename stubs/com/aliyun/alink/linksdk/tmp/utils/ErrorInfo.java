/* Stand-in for the Aliyun thing-model SDK's error com.aliyun.alink.linksdk.tmp.utils.ErrorInfo. */
package com.aliyun.alink.linksdk.tmp.utils;

public class ErrorInfo {
    private final int errorCode;
    private final String errorMsg;

    public ErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
