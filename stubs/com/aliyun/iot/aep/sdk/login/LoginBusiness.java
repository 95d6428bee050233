/*
 * Stand-in for the Living SDK's sign-in facade com.aliyun.iot.aep.sdk.login.LoginBusiness.
 * authCodeLogin asks the local cloud: LocalCloud.iot("/account/authCodeLogin", "1.0.0", {authCode});
 * only code 200 signs in. The answer's data (identityId or identity, iotToken, userId) is kept in
 * SharedPreferences PREFS, where IoTCredentialManageImpl and the OpenAccount stand-in read it.
 * Callbacks arrive on the main thread.
 */
package com.aliyun.iot.aep.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import localcloud.LocalCloud;

public class LoginBusiness {
    /** SharedPreferences file of the sign-in state; keys login, identity, iotToken, userId. */
    public static final String PREFS = "aep_login_state";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OALoginAdapter ADAPTER = new OALoginAdapter();

    public static boolean isLogin() {
        SharedPreferences sp = prefs();
        return sp != null && sp.getBoolean("login", false);
    }

    public static OALoginAdapter getLoginAdapter() {
        return ADAPTER;
    }

    public static void authCodeLogin(final String authCode, final ILoginCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("authCode", authCode);
                    JSONObject answer = JSON.parseObject(LocalCloud.get().iot("/account/authCodeLogin", "1.0.0", params));
                    code = answer.getIntValue("code");
                    msg = answer.getString("localizedMsg") != null ? answer.getString("localizedMsg") : answer.getString("message");
                    if (code == 200) {
                        JSONObject data = answer.getJSONObject("data");
                        if (data == null) {
                            data = new JSONObject();
                        }
                        String identity = data.getString("identityId") != null ? data.getString("identityId") : data.getString("identity");
                        String userId = data.getString("userId") != null ? data.getString("userId") : identity;
                        prefs().edit().putBoolean("login", true).putString("identity", identity)
                                .putString("iotToken", data.getString("iotToken")).putString("userId", userId).commit();
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                }
                final int c = code;
                final String m = msg;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (c == 200) {
                            if (callback != null) {
                                callback.onLoginSuccess();
                            }
                            ADAPTER.dispatchLoginResult(true, c, m);
                        } else {
                            if (callback != null) {
                                callback.onLoginFailed(c, m);
                            }
                            ADAPTER.dispatchLoginResult(false, c, m);
                        }
                    }
                });
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().clear().commit();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
                ADAPTER.dispatchLoginResult(false, 0, null);
            }
        });
    }

    /** Opens the given register page; the callback hears of the next sign-in. */
    public static void showRegister(Context context, Class<?> activityClass, ILoginCallback callback) {
        ADAPTER.addPendingCallback(callback);
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static SharedPreferences prefs() {
        AApplication app = AApplication.getInstance();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
