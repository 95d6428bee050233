/* Stand-in for the EMAS common SDK's com.alibaba.sdk.android.ams.common.util.Md5Util. */
package com.alibaba.sdk.android.ams.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    private static final Md5Util INSTANCE = new Md5Util();

    public static Md5Util getInstance() {
        return INSTANCE;
    }

    /** 32 lower-case hex digits of the MD5 of the UTF-8 text ("" for null). */
    public String md5_32_system(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
