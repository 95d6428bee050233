/*
 * Checks that every permission in a list is granted to the given context.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

/**
 * 权限检查辅助类
 *
 */
public class PermissionUtils {


    /**
     * A null or empty list counts as granted. Each permission must pass both the plain grant check
     * and PermissionChecker, which also considers app-op state. The loop stops at the first
     * failure, so two granted and one denied gives false.
     */
    public static boolean checkBreezePer(Context context, String[] permissions) {

        boolean hasPermissions = true;
        if (permissions == null || permissions.length == 0) {
            return hasPermissions;
        }

        for (String permission : permissions) {

            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission);
                if (result != PermissionChecker.PERMISSION_GRANTED) {
                    hasPermissions = false;
                    break;
                }
            }
        }

        return hasPermissions;

    }

}
