/* Stand-in for the Aliyun link SDK's logger interface com.aliyun.alink.linksdk.tools.log.ILogger. */
package com.aliyun.alink.linksdk.tools.log;

public interface ILogger {
    void d(String tag, String msg);
    void i(String tag, String msg);
    void w(String tag, String msg);
    void e(String tag, String msg);
}
