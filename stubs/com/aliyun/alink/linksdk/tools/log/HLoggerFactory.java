/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.tools.log.HLoggerFactory: loggers writing to android.util.Log with a tag prefix. */
package com.aliyun.alink.linksdk.tools.log;

import android.util.Log;

public class HLoggerFactory {
    public ILogger getInstance(final String prefix) {
        final String p = prefix == null ? "" : prefix;
        return new ILogger() {
            @Override public void d(String tag, String msg) { Log.d(p + tag, String.valueOf(msg)); }
            @Override public void i(String tag, String msg) { Log.i(p + tag, String.valueOf(msg)); }
            @Override public void w(String tag, String msg) { Log.w(p + tag, String.valueOf(msg)); }
            @Override public void e(String tag, String msg) { Log.e(p + tag, String.valueOf(msg)); }
        };
    }
}
