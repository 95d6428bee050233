/* Stand-in for the OpenAccount SDK's session com.alibaba.sdk.android.openaccount.model.OpenAccountSession. */
package com.alibaba.sdk.android.openaccount.model;

public class OpenAccountSession {
    private final String userId;

    public OpenAccountSession(String userId) {
        this.userId = userId;
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public String getUserId() {
        return userId;
    }
}
