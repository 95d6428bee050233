/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMAuthRegisterViewConfig: a custom view for
 * the auth page.
 */
package com.umeng.umverify.view;

import android.view.View;

import com.umeng.umverify.listener.UMCustomInterface;

public class UMAuthRegisterViewConfig {
    private View view;
    private int rootViewId;
    private UMCustomInterface customInterface;

    public static class Builder {
        private final UMAuthRegisterViewConfig config = new UMAuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            config.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(UMCustomInterface customInterface) {
            config.customInterface = customInterface;
            return this;
        }

        public UMAuthRegisterViewConfig build() {
            return config;
        }
    }
}
