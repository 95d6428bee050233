/*
 * Sends device rename, unbind and sub-device unbind requests through PresenterSender, logging each
 * request and its listener first. Each call builds a fresh PresenterSender with
 * R.raw.default_response, which delivers the outcome to the given listener.
 */
package com.belderix.bta.page.device.utils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.request.RenameDeviceRequest;
import com.belderix.bta.page.device.bean.request.SubDeviceUnBindRequest;
import com.belderix.bta.page.device.bean.request.UnbindDeviceRequest;
import com.belderix.bta.page.device.module.base.IPresenterListener;
import com.belderix.bta.page.device.module.base.PresenterSender;

public class CloudUtils {
    public static final String TAG = "[PageDevice]CloudUtils";

    /**
     * Returns once the request is handed off; the result arrives only through the listener.
     */
    public static void renameDevice(RenameDeviceRequest request, IPresenterListener listener) {
        ALog.d(TAG, "renameDevice request:" + request + " listener:" + listener);
        new PresenterSender(R.raw.default_response).sendPresenterMsg(request, listener);
    }

    public static void unbindDevice(UnbindDeviceRequest request, IPresenterListener listener) {
        ALog.d(TAG, "unbindDevice request:" + request + " listener:" + listener);
        new PresenterSender(R.raw.default_response).sendPresenterMsg(request, listener);
    }

    public static void subUnbindDevice(SubDeviceUnBindRequest request, IPresenterListener listener) {
        ALog.d(TAG, "subUnbindDevice request:" + request + " listener:" + listener);
        new PresenterSender(R.raw.default_response).sendPresenterMsg(request, listener);
    }
}
