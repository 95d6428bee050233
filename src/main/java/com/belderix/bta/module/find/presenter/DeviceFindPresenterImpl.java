/*
 * Mediates between a device-discovery screen and DeviceFindModelImpl. The view is attached once;
 * after that, scan, bind and QR-code requests go to the model, and each asynchronous result is
 * routed back to the view. Both the activity and the view are held only through weak references,
 * so every callback checks that the view still exists and drops the result if it does not.
 * Discovered devices can be narrowed to one product key set through filter. A scanned QR code is
 * parsed as a URI and either handed to AddVirtualDeviceScanHelper for an experience product or
 * looked up by product key through the model.
 */
package com.belderix.bta.module.find.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.module.find.data.DeviceFindCallBack;
import com.belderix.bta.module.find.data.OnBindListener;
import com.belderix.bta.module.find.model.DeviceFindModelImpl;
import com.belderix.bta.module.find.view.IDeviceFindView;
import com.belderix.bta.module.scan.AddVirtualDeviceScanHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class DeviceFindPresenterImpl implements IDeviceFindPresenter {
    private static final String TAG = "provision-" + DeviceFindPresenterImpl.class.getSimpleName();
    /**
     * Weak, so the presenter does not keep the activity alive; it is passed to
     * AddVirtualDeviceScanHelper when a scanned code carries experience_pk.
     */
    private WeakReference<Activity> activity;

    /**
     * Null until attachView is called, so every delegation tests both the reference and its
     * referent before use.
     */
    private WeakReference<IDeviceFindView> iDeviceFindView;

    /**
     * Product key used to narrow discovery results; a null or empty value means no filtering.
     */
    private String mProductkey;
    private DeviceFindModelImpl model;

    public DeviceFindPresenterImpl(Activity activity) {
        this.activity = new WeakReference<>(activity);
        model = new DeviceFindModelImpl();
    }

    /**
     * Affects results delivered after this call, since filterDeviceByProductKeyLocally reads the
     * field when each scan result arrives.
     */
    public void filter(String productkey) {
        mProductkey = productkey;
    }

    @Override
    public void attachView(IDeviceFindView iDeviceFindView) {
        this.iDeviceFindView = new WeakReference<>(iDeviceFindView);
    }

    @Override
    public void initView() {
        if (iDeviceFindView != null && iDeviceFindView.get() != null) {
            iDeviceFindView.get().initView();
        }
    }

    @Override
    public void initAdapter() {
        if (iDeviceFindView != null && iDeviceFindView.get() != null) {
            iDeviceFindView.get().initAdapter();
        }
    }

    @Override
    public void initData() {
        if (iDeviceFindView != null && iDeviceFindView.get() != null) {
            iDeviceFindView.get().initData();
        }
    }

    @Override
    public void onStartDeviceScan(Context context) {
        // Requests discovery of cloud enrollee, soft AP, local online and BLE enrollee devices in
        // one scan. Successes are filtered by product key before they reach the view, and a
        // failure is shown to the view as a search timeout.
        model.onStartScan(context, EnumSet.of(DiscoveryType.CLOUD_ENROLLEE_DEVICE, DiscoveryType.SOFT_AP_DEVICE,
                DiscoveryType.LOCAL_ONLINE_DEVICE, DiscoveryType.BLE_ENROLLEE_DEVICE), new DeviceFindCallBack() {
            @Override
            public void onSuccess(List<DeviceFindData> deviceFindData) {
                List<DeviceFindData> filterData = filterDeviceByProductKeyLocally(deviceFindData);

                if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                    iDeviceFindView.get().onDeviceFindSuccess(filterData);
                }
            }

            @Override
            public void onFail() {
                if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                    iDeviceFindView.get().onDeviceSearchTimeOut();
                }
            }
        });
    }


    /**
     * Returns the input unchanged when it is null or no key is set. Otherwise it returns a new
     * list holding only the devices whose product key matches mProductkey ignoring case, in their
     * original order. For example, with key "abc", devices keyed ABC, xyz and abc yield the first
     * and third. The devices left out are worked out only so a warning can be logged for each one.
     */
    private List<DeviceFindData> filterDeviceByProductKeyLocally(List<DeviceFindData> deviceFindData) {
        if (deviceFindData == null || TextUtils.isEmpty(mProductkey)) {
            return deviceFindData;
        }
        ALog.d(TAG, "productKey:" + mProductkey + " device:" + deviceFindData.size());

        for (DeviceFindData tmpData : deviceFindData) {
            ALog.d(TAG, tmpData.getProductKey() + "+" + tmpData.getDeviceName());
        }

        List<DeviceFindData> tmp = new ArrayList<>();
        //find out device which is equal to the product key
        for (DeviceFindData device : deviceFindData) {
            if (mProductkey.equalsIgnoreCase(device.getProductKey())) {
                tmp.add(device);
            }
        }

        // Copy of the input minus the matched devices; List.remove uses equals and removes one
        // occurrence for each matched entry.
        ArrayList<DeviceFindData> filtered = new ArrayList<>();
        filtered.addAll(deviceFindData);
        for (DeviceFindData use : tmp) {
            filtered.remove(use);
        }
        for (DeviceFindData filterDevice : filtered) {
            ALog.w(TAG, "device has filter out. " + filterDevice.getProductKey() + "+" + filterDevice.getDeviceName());
        }

        return tmp;
    }

    @Override
    public void onStopDeviceScan(Context context) {
        model.onStopScan(context);
    }

    @Override
    public void onStopBtDeviceScan(Context context) {
        model.onStopBtScan(context);
    }

    @Override
    public void setOnDeviceBind(DeviceFindData deviceData) {
        // Both listener callbacks are re-posted to the main thread handler, so the view is updated
        // on the UI thread whichever thread the model calls back on.
        model.onDistributionOrBind(deviceData, new OnBindListener() {
            @Override
            public void onSuccess(String iotId, String productKey, String deviceName, String productType, String pageRouterUrl) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                            iDeviceFindView.get().onBindSuccess(iotId, productKey, deviceName, productType, pageRouterUrl);
                        }
                    }
                });

            }

            @Override
            public void onFailed(String errorCode, String localizedMsg) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                            iDeviceFindView.get().onBindFailed(errorCode, localizedMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * scan qr code
     *
     * @param data
     */
    @Override
    public void onScan(Intent data) {
        // A null intent or an empty code returns without notifying the view; the code comes from
        // the "result" extra, with "barCode" as the fallback.
        if (null == data) {
            return;
        }
        String qrCode = data.getStringExtra("result");
        if (TextUtils.isEmpty(qrCode)) {
            qrCode = data.getStringExtra("barCode");
        }
        ALog.d(TAG, "+<--qrCode:" + qrCode);
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        // Any exception while parsing or dispatching is caught and reported to the view as
        // onScanFail(null).
        try {
            // The code is read as a URI whose query parameters pk, dn, locale and experience_pk
            // carry the product key, device name, language and experience product key.
            Uri mUri = Uri.parse(qrCode);
            String productKey = mUri.getQueryParameter("pk");
            String deviceName = mUri.getQueryParameter("dn");
            //add language
            String language = mUri.getQueryParameter("locale");
            String experience_pk = mUri.getQueryParameter("experience_pk");

            // A non-empty experience_pk takes precedence: the helper gets the view, activity,
            // experience key and locale, and pk is not consulted.
            if (!TextUtils.isEmpty(experience_pk)) {
                ALog.d(TAG, "+<--扫码结果：experience_pk--" + experience_pk + "--deviceName--" + deviceName);
                new AddVirtualDeviceScanHelper(iDeviceFindView, activity, experience_pk, language);
            } else {
                ALog.d(TAG, "+<--扫码结果：productKey--" + productKey + "--deviceName--" + deviceName);

                // Without a product key there is nothing to look up, so the view is told the scan
                // failed.
                if (TextUtils.isEmpty(productKey)) {
                    if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                        iDeviceFindView.get().onScanFail(productKey);
                    }
                } else {
                    filterScanProduct(productKey, deviceName);
                }
            }
        } catch (Exception exception) {
            ILog.e(TAG, "exception happens when dealCode:" + qrCode);
            exception.printStackTrace();
            if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                iDeviceFindView.get().onScanFail(null);
            }
        }
    }


    /**
     * Shows loading, then asks the model to resolve the product. On success, the scanned device
     * name is written into the returned DistributionData before the view receives it. On failure,
     * loading is hidden and the model's message goes to onScanFail.
     */
    public void filterScanProduct(String productKey, String deviceName) {
        ALog.d(TAG, "-->+--productKey--" + productKey + "--deviceName--" + deviceName);

        if (iDeviceFindView != null && iDeviceFindView.get() != null) {
            iDeviceFindView.get().showLoading();
        }
        model.filterScanProduct(productKey, deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
                // Replaces any device name already in the result with the one read from the QR
                // code.
                distributionData.deviceName = deviceName;
                if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                    iDeviceFindView.get().onScan(distributionData);
                }
            }

            @Override
            public void onScanQRCodeFilterFail(String message) {
                if (iDeviceFindView != null && iDeviceFindView.get() != null) {
                    iDeviceFindView.get().hideLoading();
                    iDeviceFindView.get().onScanFail(message);

                }
            }
        });
    }

}
