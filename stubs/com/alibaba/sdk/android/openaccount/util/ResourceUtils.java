/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.util.ResourceUtils: strings looked up by resource name. */
package com.alibaba.sdk.android.openaccount.util;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class ResourceUtils {
    public static String getString(String name) {
        return getString(AApplication.getInstance(), name);
    }

    /** The app's string of that name, or the name itself when there is none. */
    public static String getString(Context context, String name) {
        if (context == null || name == null) {
            return name;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
