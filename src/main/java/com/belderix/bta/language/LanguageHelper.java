/*
 * Sets up the app's display language at startup and after changes. initLanguage lets the framework
 * LanguageManager set the app language, then passes the current resource locale to a helper class
 * looked up by name through reflection. handleLanguageChanged repeats the LanguageManager and
 * environment steps but not the reflective one.
 */
package com.belderix.bta.language;

import android.content.res.Configuration;

import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.belderix.bta.ILOPApplication;
import com.belderix.bta.utils.LanguageUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class LanguageHelper {
    public static final String TAG = "LanguageUtils";

    public static void initLanguage() {
        LanguageManager.initAppLanguage();
        setLanguageEnvConfig();
        initOALanguage();
    }

    private static void  initOALanguage(){
        Configuration config = ILOPApplication.getInstance().getResources().getConfiguration();
        // Without a configuration there is no locale to pass, so the reflective step is skipped.
        if(config == null){
            return;
        }
        Locale locale = config.locale;
        Class<?> cls;
        // Looking the class up by name lets the app run without it: the lookup or call throws, the
        // trace is printed and startup continues. The Class object is passed as receiver, so the
        // call succeeds only if setLanguage is static.
        try {
            cls = Class.forName("com.belderix.bta.aep.oa.OAUIInitHelper");
            Method setLanguage = cls.getMethod("setLanguage", new Class[]{Locale.class});
            setLanguage.invoke(cls,locale);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    
    public static void handleLanguageChanged() {
        LanguageManager.handleLanguageChanged();
        setLanguageEnvConfig();
    }

    private static void switchLanguage(String language) {
        LanguageUtils.switchLanguage(ILOPApplication.getInstance().getResources(), language);
    }

    private static void setLanguageEnvConfig() {
    }
}
