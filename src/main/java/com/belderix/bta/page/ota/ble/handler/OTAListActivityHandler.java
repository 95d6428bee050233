package com.belderix.bta.page.ota.ble.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.activity.OTAListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the OTA list results to OTAListActivity on the main thread: -69634 brings the devices to
 * upgrade, -135170 says they could not be loaded, and requestOTAList ends the loading.
 */
public class OTAListActivityHandler extends Handler {
    public static final int MSG_OWN_OTA_LIST = -69634;
    public static final int MSG_OWN_OTA_LIST_FAILED = -135170;

    private final OTAListActivity activity;

    public OTAListActivityHandler(OTAListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == MSG_OWN_OTA_LIST) {
            activity.setOtaList((List<OTADeviceSimpleInfo>) msg.obj);
        } else if (msg.what == MSG_OWN_OTA_LIST_FAILED) {
            activity.setOtaList(new ArrayList<OTADeviceSimpleInfo>());
        }
    }

    /**
     * The offline devices have been handled: with noOfflineDevice there are none to show.
     */
    public void requestOTAList(final boolean noOfflineDevice) {
        post(() -> {
            if (noOfflineDevice) {
                activity.setOtaOfflineList(new ArrayList<OTADeviceSimpleInfo>());
            }
            activity.showLoading(false);
        });
    }
}
