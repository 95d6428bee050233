/*
 * Opens the system settings page for an app, targeting the package of the given context.
 */
package com.belderix.logcat.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page of this app's details (permissions, storage).
 */
public class MxPermissionPageUtils {
    private final Activity mActivity;

    public MxPermissionPageUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The context is used only for its package name; the held activity starts the page.
     * FLAG_ACTIVITY_NEW_TASK opens settings in its own task.
     */
    public void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
