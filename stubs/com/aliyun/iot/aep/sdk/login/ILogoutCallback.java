/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.login.ILogoutCallback. */
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}
