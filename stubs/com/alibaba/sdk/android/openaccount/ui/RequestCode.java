/* Stand-in for the OpenAccount UI SDK's request codes com.alibaba.sdk.android.openaccount.ui.RequestCode. */
package com.alibaba.sdk.android.openaccount.ui;

public class RequestCode {
    public static final int NO_CAPTCHA_REQUEST_CODE = 0x5100;
}
