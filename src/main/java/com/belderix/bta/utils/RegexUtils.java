/*
 * Checks strings against regular expressions, with a phone-number check that shows a short toast
 * and returns false when the value is empty or does not match.
 */
package com.belderix.bta.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {


    /**
     * Compiles the pattern again on every call, and the whole string must match, not just part of
     * it. Null or empty input returns false before any pattern is built.
     */
    public static boolean isMatches(String regex, String phone) {
        if (TextUtils.isEmpty(phone)){
            return false;
        }
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 判断手机号码
     */
    public static boolean isPhone(String phone) {
        // Unlike isMatches, this does not test for null first and calls isEmpty on phone directly.
        if (phone.isEmpty()) {
            ToastUtils.showShort("手机号不能为空");
            return false;
        }
        // Optional prefix like "+86-", then 11 digits starting 1[3456789]; "+86-13812345678" and
        // "13812345678" both match.
        final String regex = "^(\\+?0?86\\-?)?1[3456789]\\d{9}$";
        boolean ok = isMatches(regex, phone);
        if (!ok) {
            ToastUtils.showShort("请输入有效的手机号码");
        }
        return ok;
    }

}
