/* Stand-in for an obfuscated UT analytics SDK type, com.ut.mini.d_2 (empty shell: nothing is recorded). */
package com.ut.mini;

import android.app.Application;

import java.util.Map;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    public void J() {
    }

    public void a(Application application, a_2 config) {
    }

    public d_2 a_5() {
        return this;
    }

    public void i(Map<String, String> params) {
    }
}
