/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener. */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginStatusChangeListener {
    void onLoginStatusChange();
}
