package com.aliyun.atm.analytics;

public final class R {
    private R() {}

    public static final class string {
        private string() {
        }

        /**
         * 应用名
         */
        public static final int app_name = 2131755444;
    }
}
