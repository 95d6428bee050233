/* Stand-in for the UT analytics SDK's com.alibaba.analytics.AnalyticsMgr (obfuscated entry points): uploads nothing. */
package com.alibaba.analytics;

public class AnalyticsMgr {
    public static void a(String nick, String userId, String extra) {
    }

    public static void a(boolean debug) {
    }
}
