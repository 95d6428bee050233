/* Stand-in for the OpenAccount SDK's captcha challenge com.alibaba.sdk.android.openaccount.model.CheckCodeResult. */
package com.alibaba.sdk.android.openaccount.model;

public class CheckCodeResult {
    public String checkCodeId;
    public String checkCodeUrl;
    public String clientVerifyData;
}
