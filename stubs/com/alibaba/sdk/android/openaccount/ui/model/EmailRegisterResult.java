/* Stand-in for the OpenAccount UI SDK's com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult. */
package com.alibaba.sdk.android.openaccount.ui.model;

import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;

public class EmailRegisterResult {
    public LoginSuccessResult loginSuccessResult;
}
