/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support.utilities) RootHelper: whether a
 * su binary is present.
 */
package com.realsil.sdk.support.utilities;

import java.io.File;

public class RootHelper {
    public static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
