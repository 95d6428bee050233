/*
 * Stand-in for the OpenAccount UI SDK's settings com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs.
 * The country selector defaults to the app's own selector page (looked up by name, as this stand-in
 * is built apart from the app), in the place of the SDK's built-in one.
 */
package com.alibaba.sdk.android.openaccount.ui;

public class OpenAccountUIConfigs {
    public static boolean statusBarDarkMode = true;

    public static class MobileResetPasswordLoginFlow {
        public static boolean supportResetPasswordWithNick = false;
        public static Class<?> mobileCountrySelectorActvityClazz = find("com.belderix.bta.aep.oa.page.OAMobileCountrySelectorActivity");
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
