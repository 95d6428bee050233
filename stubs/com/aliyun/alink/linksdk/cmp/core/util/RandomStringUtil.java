/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.cmp.core.util.RandomStringUtil: random letters and digits. */
package com.aliyun.alink.linksdk.cmp.core.util;

import java.security.SecureRandom;

public class RandomStringUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
