/*
 * Binds a virtual device to the selected home through one HTTPS IoT call, then opens its panel.
 * The constructor checks the network and the user's IoT identity, builds the request, shows
 * loading and sends it. Both callbacks move to the main thread before touching the view. On
 * success the parsed result goes to openPanel, which announces the new device, clears cached
 * routing for the product and launches the panel. The view and activity are held weakly, and each
 * use checks that they are still alive.
 */
package com.belderix.bta.module.scan;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.page.rn.router.RouterManager;
import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.module.base.DeviceBaseView;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.NetworkUtils;
import com.belderix.bta.utils.PluginUnitUtils;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Adds the virtual (experience) device of a scanned experience_pk code to the current home and
 * opens its panel, like AddDeviceVM.addVirtualDevice. All work starts in the constructor.
 */
public class AddVirtualDeviceScanHelper<T extends DeviceBaseView> {
    private static final String VIRTUAL_DEVICE_BIND_URL = "/living/virtual/qrcode/bind";

    private final WeakReference<T> view;
    private final WeakReference<Activity> activity;

    public AddVirtualDeviceScanHelper(WeakReference<T> view, WeakReference<Activity> activity, String productKey, String locale) {
        this.view = view;
        this.activity = activity;
        // Without a connection, only a toast is shown and nothing is sent.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
            return;
        }
        IoTCredentialManageImpl instance = IoTCredentialManageImpl.getInstance(AApplication.getInstance());
        // No identity means no request and no feedback at all. Loading was never shown, so nothing
        // needs hiding.
        if (instance == null || instance.getIoTIdentity() == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("identityId", instance.getIoTIdentity());
        // The home is read from the cache at call time, so the device lands in whichever home is
        // selected now.
        params.put("homeId", UserHomeCachHelper.userSelectHomeId());
        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.1")
                .setScheme(Scheme.HTTPS)
                .setPath(VIRTUAL_DEVICE_BIND_URL)
                .setParams(params)
                .setAuthType("iotAuth")
                .build();
        // Loading is shown just before sending, and each callback path below hides it first.
        if (view != null && view.get() != null) {
            view.get().showLoading();
        }
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                // The IoT callback runs on the client's thread, so UI work is posted to the main
                // handler.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A failure with a null exception only hides loading, without a message.
                        if (e != null) {
                            showToast(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse response) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A null response ends without a message. A non-200 code shows the
                        // server's localized message instead of opening anything.
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() != 200) {
                            showToast(response.getLocalizedMsg());
                            return;
                        }
                        // The data payload is turned into text and parsed. When parsing yields
                        // null, nothing more happens.
                        ScanVirtualData virtualDevice = JSON.parseObject(String.valueOf(response.getData()), ScanVirtualData.class);
                        if (virtualDevice != null) {
                            openPanel(virtualDevice);
                        }
                    }
                });
            }
        });
    }

    private void openPanel(ScanVirtualData virtualDevice) {
        RefreshMyDeviceEvent refreshEvent = new RefreshMyDeviceEvent();
        refreshEvent.iotID = virtualDevice.iotId;
        // Posted as sticky, so a device list that subscribes later still receives the new iotId.
        EventBus.getDefault().postSticky(refreshEvent);
        // The cached router entry and plugin of this product are dropped so the panel loads fresh.
        String url = "link://router/" + virtualDevice.productKey;
        // The plugin is removed only when a router exists for the url; delete runs either way.
        if (RouterManager.getInstance().getRouter(url) != null) {
            BundleManager.getInstance().removePlugin(RouterManager.getInstance().getRouter(url).getPluginUrl());
        }
        RouterManager.getInstance().delete(url);
        // The refresh event and cache clearing happen even if the activity is gone; only the panel
        // launch is skipped.
        if (activity == null || activity.get() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("iotId", virtualDevice.iotId);
        bundle.putBoolean("forceRefresh", true);
        PluginUnitUtils.OpenDevicePanel(activity.get(), virtualDevice.iotId, url, 1005, bundle, "device-bind-activity");
        // Posts the plain string "finish_activity" to EventBus subscribers of String after the
        // panel launch.
        EventBus.getDefault().post("finish_activity");
    }

    /**
     * hideLoading and showToast do nothing once the view has been collected.
     */
    private void hideLoading() {
        if (view != null && view.get() != null) {
            view.get().hideLoading();
        }
    }

    private void showToast(String message) {
        if (view != null && view.get() != null) {
            view.get().showToast(message);
        }
    }
}
