/*
 * Converts any object into a string-keyed map by serializing it to JSON with Gson and parsing that
 * JSON back with fastjson. A failure is logged and yields null, so callers must handle null.
 */
package com.belderix.bta.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.belderix.bta.ILog;

import java.util.Map;

public class ObjectUtil {

    private static final String TAG = "ObjectUtil";

    public static Map<String, Object> objectToMap(Object obj) {
        Map<String, Object> map = null;
        try {
            Gson gson = new Gson();
            map = JSONObject.parseObject(gson.toJson(obj), Map.class);
        } catch (Exception e) {
            ILog.d(TAG, e.toString());
        }
        return map;
    }
}
