/*
 * Routes device-adding page paths to activities through the Router. registerPage() registers one
 * shared DevicesUrlHandler under a regex for each path. When the Router dispatches, onUrlHandle
 * compares the url with each path in turn to pick the target activity. It then hands the intent to
 * startActivity, which attaches the bundle and launches it either for a result or plainly,
 * depending on the animation flag and the kind of context.
 */
package com.belderix.bta.module.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.module.batch.BatchBindingActivity;
import com.belderix.bta.module.device.DeviceListActivity;
import com.belderix.bta.module.device.add.AddDeviceActivity;
import com.belderix.bta.module.device.add.combo.wifi.ComboWifiActivity;
import com.belderix.bta.module.find.DeviceNearActivity;
import com.belderix.bta.module.find.DeviceSearchActivity;
import com.belderix.bta.module.manual.AddDeviceManualActivity;
import com.belderix.bta.module.manual.DeviceManualActivity;
import com.belderix.bta.module.mesh.MeshDeviceNearActivity;
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity;
import com.belderix.bta.module.pir.PIRPanelActivity;
import com.belderix.bta.module.search.SearchActivity;
import com.belderix.bta.module.zigbee.ZigbeeActivity;
import com.belderix.bta.page.home.cooking.qr.QrAty;
import com.belderix.bta.utils.RegexUtils;

public class AddDeviceRouterHelper {
    /**
     * Holds no per-call state, so one instance serves every registered pattern; the whole
     * path-to-activity mapping lives in the if-chain of onUrlHandle.
     */
    private final static class DevicesUrlHandler implements IUrlHandler {
        private static final String TAG = "DevicesUrlHandler";

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean animation, int requestCode) {
            Log.e(TAG, "onUrlHandle: " + url);
            Intent intent = new Intent();
            // deviceManual, deviceList, deviceSearch, zigbee and addDevice compare ignoring case,
            // while the other equals checks need exact case. For example "PAGE/ZIGBEE" opens
            // ZigbeeActivity, but "PAGE/PANEL/PIR_PANEL" falls through to the warning.
            if ("page/deviceManual".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceManualActivity.class);
            } else if ("page/deviceList".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceListActivity.class);
            } else if ("page/deviceSearch".equalsIgnoreCase(url)) {
                intent.setClass(context, DeviceSearchActivity.class);
            } else if ("page/zigbee".equalsIgnoreCase(url)) {
                intent.setClass(context, ZigbeeActivity.class);
            } else if ("page/categorySearch".equals(url)) {
                intent.setClass(context, SearchActivity.class);
            } else if ("page/deviceManual/belderix".equals(url)) {
                intent.setClass(context, AddDeviceManualActivity.class);
            } else if (MeshDeviceNearActivity.PATH.getCODE().equals(url)) {
                intent.setClass(context, MeshDeviceNearActivity.class);
            } else if ("page/provision/belderix/mesh".equals(url)) {
                intent.setClass(context, MeshProvisionActivity.class);
            } else if ("page/panel/pir_panel".equals(url)) {
                intent.setClass(context, PIRPanelActivity.class);
            } else if ("page/addDevice/belderix".equalsIgnoreCase(url)) {
                intent.setClass(context, AddDeviceActivity.class);
            } else if (RegexUtils.isMatches(".*?page/device/setWIFI", url)) {
                intent.setClass(context, ComboWifiActivity.class);
            } else if (DeviceFindUtil.PATH_SCAN.equals(url)) {
                intent.setClass(context, QrAty.class);
            } else if (DeviceNearActivity.CODE.equals(url)) {
                intent.setClass(context, DeviceNearActivity.class);
            } else if (BatchBindingActivity.PATH.equals(url)) {
                intent.setClass(context, BatchBindingActivity.class);
            } else {
                // An unmatched url leaves the intent with no target class, yet it is still passed
                // on to startActivity below.
                ALog.w(TAG, "un-expected url:" + url);
            }
            startActivity(context, intent, bundle, animation, requestCode);
        }

        /**
         * Launches only when some activity resolves the intent; on a null context or no resolvable
         * activity it returns without any sign of failure.
         */
        private void startActivity(Context context, Intent intent, Bundle bundle, boolean animation, int requestCode) {
            if (context == null || intent == null) {
                return;
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                if (bundle != null) {
                    intent.putExtras(bundle);
                }

                // With animation set, the launch uses startActivityForResult so requestCode
                // reaches the caller; a non-Activity context cannot do that, so the request is
                // silently dropped.
                if (animation) {
                    if (!(context instanceof Activity)) {
                        return;
                    }
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    // An Application or Service context has no task of its own, so NEW_TASK is
                    // needed to start an activity from it.
                    if (context instanceof Application || context instanceof Service) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (context instanceof Activity) {
                        context.startActivity(intent);

                    }
                }
            }
        }
    }

    /**
     * Nothing else here registers the handler, so this must run before the Router is asked for any
     * of these paths. Each pattern begins with .*? to allow any text before the path.
     */
    public static void registerPage() {

        DevicesUrlHandler handler = new DevicesUrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceManual", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceList", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/zigbee", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceSearch", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/categorySearch", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/deviceManual/belderix", handler);
        Router.getInstance().registerRegexUrlHandler(".*?" + MeshDeviceNearActivity.PATH.getCODE(), handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/provision/belderix/mesh", handler);
        //页面面板
        Router.getInstance().registerRegexUrlHandler(".*?page/panel/pir_panel", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/addDevice/belderix", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/device/setWIFI", handler);
        // The scan, nearby and batch patterns come from the same constants the handler compares
        // against, so changing a constant moves registration and dispatch together.
        Router.getInstance().registerRegexUrlHandler(".*?" + DeviceFindUtil.PATH_SCAN, handler);
        Router.getInstance().registerRegexUrlHandler(".*?" + DeviceNearActivity.CODE, handler);
        Router.getInstance().registerRegexUrlHandler(".*?" + BatchBindingActivity.PATH, handler);
    }
}
