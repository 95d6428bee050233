/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.util.CommonUtils. */
package com.alibaba.sdk.android.openaccount.util;

import android.content.Context;

public class CommonUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
