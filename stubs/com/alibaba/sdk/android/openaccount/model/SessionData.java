/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.model.SessionData. */
package com.alibaba.sdk.android.openaccount.model;

public class SessionData {
    public String userId;
    public Integer scenario;
}
