/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.login.ILoginCallback. */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
