/*
 * Builds a context whose locale comes from the language and country stored in OAUIInitHelper, and
 * tells OALanguageHelper the matching locale. OAUIInitHelper.setLanguage must run first; otherwise
 * both values are empty, no configuration is applied and the helper is left unchanged.
 */
package com.belderix.bta.aep.oa;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.aliyun.iot.aep.oa.OALanguageHelper;

import java.util.Locale;

public class OALanguageUtils {

    public static Context attachBaseContext(Context base) {
        // 7.0 及以上通过 Configuration 设置语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !TextUtils.isEmpty(OAUIInitHelper.LANGUAGE) && !TextUtils.isEmpty(OAUIInitHelper.COUNTRY)) {
            Configuration configuration = base.getResources().getConfiguration();
            Locale locale = null;
            try {
                locale = new Locale(OAUIInitHelper.LANGUAGE, OAUIInitHelper.COUNTRY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            configuration.setLocales(new LocaleList(locale));
            Context configurationContext = base.createConfigurationContext(configuration);

            setLanguage();

            return configurationContext;
        }

        setLanguage();
        return base;
    }

    private static void setLanguage() {
        // Only the language code is compared, case-insensitively, and COUNTRY is ignored, so "ZH"
        // with country "TW" still maps to Locale.SIMPLIFIED_CHINESE; codes outside these eight
        // cases set nothing.
        if ("zh".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.SIMPLIFIED_CHINESE);
        } else if ("en".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.US);
        } else if ("fr".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.FRANCE);
        } else if ("de".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.GERMANY);
        } else if ("ja".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.JAPAN);
        } else if ("ko".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.KOREA);
        } else if ("es".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(new Locale("es", "ES"));
        } else if ("ru".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(new Locale("ru", "RU"));
        }
    }
}
