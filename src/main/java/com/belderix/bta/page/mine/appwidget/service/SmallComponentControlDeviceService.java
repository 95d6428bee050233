/*
 * Handles each start command on its own. It checks the KEY extra, takes the devices from the
 * DEVICELIST bundle or requests them from the server, then broadcasts them within this app's
 * package and ends that start with stopSelf(startId). Every path returns START_NOT_STICKY, so the
 * system does not recreate the service after killing it. Stopping by start id means an earlier
 * start that finishes does not stop the service while a later one is still pending.
 */
package com.belderix.bta.page.mine.appwidget.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belderix.bta.ILog;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.JSONConverter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the device widget's devices up to date. "GETDEVICELIST" with a "DEVICELIST" bundle hands
 * it the new devices; without one it loads them (/iotx/ilop/queryComponentProduct). Either way
 * the devices are broadcast with ACTION_DEVICE_WIDGET_UPDATE.
 */
public class SmallComponentControlDeviceService extends Service {
    private static final String TAG = "SmallComponentControlDeviceService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or any other KEY, ends this start at once.
        if (intent == null || !"GETDEVICELIST".equals(intent.getStringExtra("KEY"))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle bundle = intent.getBundleExtra("DEVICELIST");
        // A list that is present but empty is still sent on, so it replaces the widget's devices
        // with none.
        ArrayList<AppWidgetDevice> devices = bundle == null ? null : bundle.<AppWidgetDevice>getParcelableArrayList("DEVICELIST");
        if (devices != null) {
            sendDevices(devices, startId);
            return START_NOT_STICKY;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The request sends empty params, and the untyped callback receives the data as an Object,
        // which is converted through its toString().
        BaseApiClient.send("/iotx/ilop/queryComponentProduct", "1.0.0", params, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                // A null result broadcasts an empty list rather than nothing.
                sendDevices(data == null ? new ArrayList<AppWidgetDevice>() : JSONConverter.getAppWidgetDevice(data.toString()), startId);
            }

            @Override
            public void onFail(int code, String message) {
                ILog.e(TAG, "queryComponentProduct: " + message);
                // On failure no broadcast is sent; only the log and the stop happen.
                stopSelf(startId);
            }
        });
        // The request is asynchronous, so this start stays open until one of the callbacks calls
        // stopSelf.
        return START_NOT_STICKY;
    }

    private void sendDevices(ArrayList<AppWidgetDevice> devices, int startId) {
        Intent update = new Intent(getString(R.string.ACTION_DEVICE_WIDGET_UPDATE));
        // setPackage limits delivery to receivers inside this app.
        update.setPackage(getPackageName());
        update.putParcelableArrayListExtra(getString(R.string.ARGS_DEVICE_COLLECTION), devices);
        sendBroadcast(update);
        stopSelf(startId);
    }
}
