/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support.utilities) LocaleManager: the
 * language suffix of the help asset folder ("zh" for Chinese, else "en").
 */
package com.realsil.sdk.support.utilities;

import java.util.Locale;

public class LocaleManager {
    public static String getTranslatedAssetLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
    }
}
