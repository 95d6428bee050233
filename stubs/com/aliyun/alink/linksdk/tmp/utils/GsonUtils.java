/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.utils.GsonUtils. */
package com.aliyun.alink.linksdk.tmp.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        try {
            return GSON.toJson(o);
        } catch (Exception e) {
            return String.valueOf(o);
        }
    }
}
