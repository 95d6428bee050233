/* Stand-in for the OpenAccount UI SDK's com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl: the callbacks of the account pages. */
package com.alibaba.sdk.android.openaccount.ui.impl;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback;

public class OpenAccountUIServiceImpl {
    public static LoginCallback _loginCallback;
    public static EmailResetPasswordCallback _emailResetPasswordCallback;
}
