/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.tools.AError (an error code with a message). */
package com.aliyun.alink.linksdk.tools;

public class AError {
    private int code;
    private String msg;
    private String domain;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getDomain() { return domain; }

    @Override
    public String toString() {
        return "AError{code=" + code + ", msg=" + msg + ", domain=" + domain + "}";
    }
}
