/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.util.OpenAccountRiskControlContext: an empty risk-control context. */
package com.alibaba.sdk.android.openaccount.util;

public class OpenAccountRiskControlContext {
    public static String buildRiskContext() {
        return "{}";
    }
}
