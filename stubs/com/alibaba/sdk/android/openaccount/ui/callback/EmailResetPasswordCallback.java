/* Stand-in for the OpenAccount UI SDK's com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback. */
package com.alibaba.sdk.android.openaccount.ui.callback;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

public interface EmailResetPasswordCallback extends LoginCallback {
    void onEmailSent(String email);
}
