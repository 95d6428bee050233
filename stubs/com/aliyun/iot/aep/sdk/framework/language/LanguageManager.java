/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.framework.language.LanguageManager: the app follows the system locale, so nothing to do. */
package com.aliyun.iot.aep.sdk.framework.language;

public class LanguageManager {
    public static void initAppLanguage() {
    }

    public static void handleLanguageChanged() {
    }
}
