/* Stand-in for the Living SDK's com.aliyun.iot.aep.oa.OALanguageHelper: keeps the language chosen for the account pages. */
package com.aliyun.iot.aep.oa;

import java.util.Locale;

public class OALanguageHelper {
    private static Locale languageCode;

    public static void setLanguageCode(Locale locale) {
        languageCode = locale;
    }
}
