/* Stand-in for the OpenAccount UI SDK's com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult. */
package com.alibaba.sdk.android.openaccount.ui.model;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;

public class SendEmailResult {
    public String email;
    public String emailToken;
    public String smsCheckTrustToken;
    public CheckCodeResult checkCodeResult;
}
