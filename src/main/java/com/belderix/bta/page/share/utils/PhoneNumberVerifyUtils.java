package com.belderix.bta.page.share.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks a phone number for the country whose calling code the label shows (e.g. "+86" or
 * "中国大陆(+86)"): a mainland China number is 11 digits starting with 1; others are 5 to 15
 * digits.
 */
public class PhoneNumberVerifyUtils {

    private static final Pattern CODE = Pattern.compile("\\+(\\d+)");

    public boolean isPhone(String phoneNumber, String countryLabel) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        String code = "86";
        if (countryLabel != null) {
            Matcher m = CODE.matcher(countryLabel);
            if (m.find()) {
                code = m.group(1);
            }
        }
        if ("86".equals(code)) {
            return phoneNumber.matches("1[3-9]\\d{9}");
        }
        return phoneNumber.matches("\\d{5,15}");
    }
}
