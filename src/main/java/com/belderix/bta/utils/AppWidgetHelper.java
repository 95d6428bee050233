package com.belderix.bta.utils;

import android.content.Context;
import android.content.Intent;

import com.belderix.bta.ILog;

/**
 * Keeps the home-screen widgets in step with the app: login state, configuration (language)
 * changes, scene list and device list updates.
 */
public class AppWidgetHelper {
    private static final String TAG = "AppWidgetHelper";
    private static final String SCENE_PROVIDER = "com.belderix.bta.page.mine.appwidget.provider.SceneAppWidgetProvider";
    private static final String SCENE_SERVICE = "com.belderix.bta.page.mine.appwidget.provider.SceneAppWidgetService";
    private static final String DEVICE_SERVICE = "com.belderix.bta.page.mine.appwidget.service.SmallComponentControlDeviceService";

    /**
     * Tells the scene widget whether a user is logged in, so it loads or clears its scenes.
     */
    public static void init(Context context, boolean isLogin) {
        sendToSceneWidget(context, isLogin ? "com.aliyun.iot.ilop.appwidget.action.LOGIN"
                : "com.aliyun.iot.ilop.appwidget.action.LOGOUT");
    }

    public static void onConfigurationChanged(Context context) {
        sendToSceneWidget(context, "com.aliyun.iot.ilop.appwidget.action.CONFIG_CHANGED");
    }

    /**
     * Reloads the scene widget's scenes.
     */
    public static void updateSceneWidgetList(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(context, SCENE_SERVICE);
            context.startService(intent);
        } catch (Exception e) {
            ILog.e(TAG, "updateSceneWidgetList", e);
        }
    }

    /**
     * Reloads the device widget's devices.
     */
    public static void updateDeviceWidgetList(Context context) {
        sendActionToDeviceWidget(context, "GETDEVICELIST");
    }

    /**
     * Sends action (e.g. "GETDEVICELIST") to the device widget service, when the app has one.
     */
    public static void sendActionToDeviceWidget(Context context, String action) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, Class.forName(DEVICE_SERVICE));
            intent.putExtra("KEY", action);
            context.startService(intent);
        } catch (Exception e) {
            ILog.e(TAG, "sendActionToDeviceWidget: " + e.getLocalizedMessage());
        }
    }

    private static void sendToSceneWidget(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setClassName(context, SCENE_PROVIDER);
        context.sendBroadcast(intent);
    }
}
