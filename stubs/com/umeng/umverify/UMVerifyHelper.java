/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMVerifyHelper. There is no carrier
 * network here: the environment check reports failure through onTokenFailed (posted to the main
 * thread), so the app falls back to SMS-code login; no auth page is ever shown.
 */
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.HashMap;
import java.util.Map;

public class UMVerifyHelper {
    /** Carrier error code for "mobile network not available". */
    static final String CODE_ENV_UNAVAILABLE = "600008";

    private static UMVerifyHelper instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UMTokenResultListener tokenResultListener;
    private final Map<String, UMAuthRegisterViewConfig> viewConfigs = new HashMap<>();
    private UMAuthRegisterXmlConfig xmlConfig;
    private boolean failureReported;

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.tokenResultListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void checkEnvAvailable(int type) {
        failureReported = true;
        reportFailure();
    }

    /** Fails like the environment check; only once when the check already reported it. */
    public void getLoginToken(Context context, int timeout) {
        if (failureReported) {
            failureReported = false;
            return;
        }
        reportFailure();
    }

    private void reportFailure() {
        final UMTokenResultListener listener = tokenResultListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onTokenFailed(
                    "{\"code\":\"" + CODE_ENV_UNAVAILABLE + "\",\"msg\":\"移动网络未开启\"}"));
        }
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String viewId, UMAuthRegisterViewConfig config) {
        viewConfigs.put(viewId, config);
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }
}
