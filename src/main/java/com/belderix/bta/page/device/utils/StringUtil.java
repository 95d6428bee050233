/*
 * Checks that a string contains only CJK ideographs from U+4E00 to U+9FA5, ASCII digits and ASCII
 * letters.
 */
package com.belderix.bta.page.device.utils;

import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 判断中文、英文、数字
     *
     * @param param
     * @return true校验通过
     * flase校验失败
     */
    public static boolean JudgeLetterNumAndChinese(String param) {
        // Zero or more allowed characters, so "" passes while a space, underscore or emoji fails;
        // Pattern.matches throws NullPointerException on a null param.
        String regex = "^[\\u4e00-\\u9fa50-9a-zA-Z]{0,}$";
        return Pattern.matches(regex, param);
    }
}
