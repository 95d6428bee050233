package com.belderix.bta.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.ILog;

/**
 * Opens a page (a "plugin unit") or a device panel by its Router URL.
 */
public class PluginUnitUtils {
    private static final String TAG = "PluginUnitUtils";

    public static void OpenPluginUnit(Context context, String url, Bundle bundle) {
        ILog.d(TAG, "OpenPluginUnit: " + url);
        Router.getInstance().toUrl(context, url, bundle);
    }

    /**
     * The opened page's result comes back to activity with requestCode.
     */
    public static void OpenPluginUnit(Activity activity, String url, int requestCode, Bundle bundle) {
        ILog.d(TAG, "OpenPluginUnit: " + url + ", requestCode: " + requestCode);
        Router.getInstance().toUrl(activity, url, bundle, requestCode);
    }

    /**
     * Opens the panel of device iotId at url; source names the page that opened it.
     */
    public static void OpenDevicePanel(Activity activity, String iotId, String url, int requestCode, Bundle bundle, String source) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("iotId", iotId);
        if (TextUtils.isEmpty(bundle.getString("panel_iotid"))) {
            bundle.putString("panel_iotid", iotId);
        }
        bundle.putString("source", source);
        OpenPluginUnit(activity, url, requestCode, bundle);
    }
}
