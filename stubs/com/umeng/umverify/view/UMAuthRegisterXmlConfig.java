/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMAuthRegisterXmlConfig: a layout for the
 * auth page with the delegate that wires it up.
 */
package com.umeng.umverify.view;

public class UMAuthRegisterXmlConfig {
    private int layoutResId;
    private UMAbstractPnsViewDelegate delegate;

    public static class Builder {
        private final UMAuthRegisterXmlConfig config = new UMAuthRegisterXmlConfig();

        public Builder setLayout(int layoutResId, UMAbstractPnsViewDelegate delegate) {
            config.layoutResId = layoutResId;
            config.delegate = delegate;
            return this;
        }

        public UMAuthRegisterXmlConfig build() {
            return config;
        }
    }
}
