/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMTokenRet: a parsed token result.
 */
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTokenRet {
    private String code;
    private String msg;
    private String token;

    public static UMTokenRet fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        UMTokenRet ret = new UMTokenRet();
        ret.code = object.optString("code", null);
        ret.msg = object.optString("msg", null);
        ret.token = object.optString("token", null);
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
