/* Stand-in for an obfuscated UT analytics SDK type, com.ut.mini.b.a.b (empty shell keeping its arguments). */
package com.ut.mini.b.a;

public class b implements a {
    private final String appKey;
    private final String appSecret;
    private final boolean flag;

    public b(String appKey, String appSecret, boolean flag) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.flag = flag;
    }
}
