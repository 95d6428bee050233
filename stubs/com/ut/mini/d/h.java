/* Stand-in for an obfuscated UT analytics SDK type, com.ut.mini.d.h (empty shell). */
package com.ut.mini.d;

import android.content.Context;

public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    public void setHost4Https(Context context, String host) {
    }

    public void clearHost4Https(Context context) {
    }
}
