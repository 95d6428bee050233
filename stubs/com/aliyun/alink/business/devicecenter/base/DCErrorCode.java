/* Stand-in for the Aliyun device-centre SDK's error com.aliyun.alink.business.devicecenter.base.DCErrorCode. */
package com.aliyun.alink.business.devicecenter.base;

public class DCErrorCode {
    public String code;
    public String msg;
    public String subcode = "0";

    public DCErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DCErrorCode{code=" + code + ", subcode=" + subcode + ", msg=" + msg + "}";
    }
}
