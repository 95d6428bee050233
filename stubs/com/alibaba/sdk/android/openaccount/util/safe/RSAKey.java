/* Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.util.safe.RSAKey: the key comes from the OpenAccount server, which is absent, so null. */
package com.alibaba.sdk.android.openaccount.util.safe;

public class RSAKey {
    public static String getRsaPubkey() {
        return null;
    }
}
