/* Stand-in for the Living SDK's cloud-log sink interface com.aliyun.iot.aep.sdk.log.IALogCloud. */
package com.aliyun.iot.aep.sdk.log;

public interface IALogCloud {
    void d(String tag, String msg, boolean upload);
    void d(String tag, String msg);
    void i(String tag, String msg, boolean upload);
    void i(String tag, String msg);
    void w(String tag, String msg, boolean upload);
    void w(String tag, String msg);
    void e(String tag, String msg, boolean upload);
    void e(String tag, String msg, Exception e, boolean upload);
    void e(String tag, String msg);
    void e(String tag, String msg, String code, boolean upload);
    void e(String tag, String msg, String code);
    void e(String tag, String msg, Exception e);
    void configCloudLog(String productKey, String deviceName, String deviceSecret, String extra);
    void setLevel(byte level);
}
