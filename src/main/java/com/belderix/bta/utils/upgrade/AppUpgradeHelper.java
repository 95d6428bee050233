package com.belderix.bta.utils.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belderix.bta.ILog;

/**
 * Starts the download of the new app version whose URL the update check stored.
 */
public class AppUpgradeHelper {
    private static final String TAG = "AppUpgradeHelper";
    private static final AppUpgradeHelper INSTANCE = new AppUpgradeHelper();

    public static AppUpgradeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the stored APK URL (KEY_VERSION_APKURL) to the system, which downloads it.
     */
    public void preUpdate(Activity activity) {
        String url = UpgradeHelper.getString("KEY_VERSION_APKURL", "");
        if (activity == null || TextUtils.isEmpty(url)) {
            ILog.e(TAG, "preUpdate: no apk url");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ILog.e(TAG, "preUpdate", e);
        }
    }
}
