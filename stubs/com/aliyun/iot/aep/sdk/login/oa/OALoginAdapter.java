/*
 * Stand-in for the Living SDK's OpenAccount login adapter com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter.
 * login() opens the app's account page through the Router ("/page/oa/login") and calls back on the
 * next sign-in result; status listeners hear of every sign-in and sign-out.
 */
package com.aliyun.iot.aep.sdk.login.oa;

import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class OALoginAdapter {
    private final List<ILoginStatusChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ILoginCallback> pending = new CopyOnWriteArrayList<>();

    public boolean isLogin() {
        return LoginBusiness.isLogin();
    }

    public void registerLoginListener(ILoginStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLoginListener(ILoginStatusChangeListener listener) {
        listeners.remove(listener);
    }

    public void login(ILoginCallback callback, Map<String, String> extras) {
        addPendingCallback(callback);
        Bundle bundle = new Bundle();
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        Router.getInstance().toUrl(AApplication.getInstance(), "/page/oa/login", bundle);
    }

    /** Keeps a callback for the next sign-in result (used by LoginBusiness). */
    public void addPendingCallback(ILoginCallback callback) {
        if (callback != null) {
            pending.add(callback);
        }
    }

    /** Called by LoginBusiness on the main thread after a sign-in attempt (code 0 = sign-out). */
    public void dispatchLoginResult(boolean loggedIn, int code, String msg) {
        if (code != 0) {
            List<ILoginCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (ILoginCallback cb : callbacks) {
                if (loggedIn) {
                    cb.onLoginSuccess();
                } else {
                    cb.onLoginFailed(code, msg);
                }
            }
        }
        if (loggedIn || code == 0) {
            for (ILoginStatusChangeListener l : listeners) {
                l.onLoginStatusChange();
            }
        }
    }
}
