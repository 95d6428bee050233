/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.callback.LoginCallback. */
package com.alibaba.sdk.android.openaccount.callback;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

public interface LoginCallback {
    void onSuccess(OpenAccountSession session);

    void onFailure(int code, String msg);
}
