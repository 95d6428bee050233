/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.util.OpenAccountUtils. */
package com.alibaba.sdk.android.openaccount.util;

import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;
import com.alibaba.sdk.android.openaccount.model.SessionData;

import org.json.JSONObject;

public class OpenAccountUtils {
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Reads data.loginSuccessResult {userId, scenario}. */
    public static LoginSuccessResult parseLoginSuccessResult(JSONObject data) {
        LoginSuccessResult result = new LoginSuccessResult();
        JSONObject o = data == null ? null : data.optJSONObject("loginSuccessResult");
        if (o != null) {
            result.userId = o.optString("userId", null);
            result.scenario = o.has("scenario") ? o.optInt("scenario") : null;
        }
        return result;
    }

    public static SessionData createSessionDataFromLoginSuccessResult(LoginSuccessResult result) {
        SessionData sd = new SessionData();
        if (result != null) {
            sd.userId = result.userId;
            sd.scenario = result.scenario;
        }
        return sd;
    }
}
