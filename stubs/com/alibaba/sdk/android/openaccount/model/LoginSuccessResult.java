/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.model.LoginSuccessResult (what a sign-in RPC returns). */
package com.alibaba.sdk.android.openaccount.model;

public class LoginSuccessResult {
    public String userId;
    public Integer scenario;
}
