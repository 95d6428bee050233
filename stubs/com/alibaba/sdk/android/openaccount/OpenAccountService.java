/*
 * Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.OpenAccountService. The session
 * is the Living SDK sign-in (LoginBusiness); authCodeLogin signs in through it.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class OpenAccountService {

    /** Never null; its user id is null while nobody is signed in. */
    public OpenAccountSession getSession() {
        String userId = null;
        AApplication app = AApplication.getInstance();
        if (app != null && LoginBusiness.isLogin()) {
            SharedPreferences sp = app.getSharedPreferences(LoginBusiness.PREFS, Context.MODE_PRIVATE);
            userId = sp.getString("userId", null);
        }
        return new OpenAccountSession(userId);
    }

    /** Sessions only come from authCodeLogin here; a session handed in from an OpenAccount RPC is ignored. */
    public void updateSession(SessionData sessionData) {
    }

    public void authCodeLogin(Context context, String authCode, final LoginCallback callback) {
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                if (callback != null) {
                    callback.onSuccess(getSession());
                }
            }

            @Override
            public void onLoginFailed(int code, String error) {
                if (callback != null) {
                    callback.onFailure(code, error);
                }
            }
        });
    }
}
