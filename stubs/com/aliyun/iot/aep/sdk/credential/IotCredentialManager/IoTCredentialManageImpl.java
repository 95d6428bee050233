/*
 * Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl.
 * The credential (identity, iotToken) is the one LoginBusiness kept from the sign-in answer.
 * The API client stand-in reports a 401 answer to iotAuth requests through onIoTTokenInvalid().
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class IoTCredentialManageImpl {
    private static IoTCredentialManageImpl instance;
    private final Application application;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IoTTokenInvalidListener tokenInvalidListener;

    private IoTCredentialManageImpl(Application application) {
        this.application = application;
    }

    public static synchronized IoTCredentialManageImpl getInstance(Application application) {
        if (instance == null) {
            instance = new IoTCredentialManageImpl(application != null ? application : AApplication.getInstance());
        }
        return instance;
    }

    public String getIoTIdentity() {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString("identity", null);
    }

    public void clearIoTTokenInfo() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove("identity").remove("iotToken").commit();
        }
    }

    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    /** Tells the registered listener that the cloud refused the iotToken. */
    public void onIoTTokenInvalid() {
        IoTTokenInvalidListener l = tokenInvalidListener;
        if (l != null) {
            l.onIoTTokenInvalid();
        }
    }

    /**
     * Unlike the SDK, which asks the cloud for a fresh iotToken, this stub only hands back the
     * identity and iotToken already stored, failing with code -1 when either is empty or no one is
     * signed in.
     */
    public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
        SharedPreferences sp = prefs();
        final IoTCredentialData data = new IoTCredentialData();
        if (sp != null && LoginBusiness.isLogin()) {
            data.identity = sp.getString("identity", null);
            data.iotToken = sp.getString("iotToken", null);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(data.identity) || TextUtils.isEmpty(data.iotToken)) {
                    listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(-1, "not signed in"));
                } else {
                    listener.onRefreshIoTCredentialSuccess(data);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        Context ctx = AApplication.getInstance() != null ? AApplication.getInstance() : application;
        return ctx == null ? null : ctx.getSharedPreferences(LoginBusiness.PREFS, Context.MODE_PRIVATE);
    }
}
