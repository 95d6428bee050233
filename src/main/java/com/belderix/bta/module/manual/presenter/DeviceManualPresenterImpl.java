/*
 * Mediates between the manual device-add view and the model: it loads root categories, then a
 * second-level list for a chosen superId, and turns a scan result intent into a product lookup.
 * The view and activity are held through weak references, and every view call first checks that
 * the view is still there, so calls made before attachView or after the view is collected do
 * nothing. Category results are re-posted to the main thread handler before the view is touched,
 * so the view is updated on the main thread whichever thread the model answers on.
 */
package com.belderix.bta.module.manual.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.module.manual.data.ManualRightData;
import com.belderix.bta.module.manual.data.ManualRightDataCallBack;
import com.belderix.bta.module.manual.data.ManualRootData;
import com.belderix.bta.module.manual.data.ManualRootDataCallBack;
import com.belderix.bta.module.manual.model.DeviceManualModelImpl;
import com.belderix.bta.module.manual.view.IDeviceManualView;
import com.belderix.bta.module.scan.AddVirtualDeviceScanHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeviceManualPresenterImpl implements IDeviceManualPresenter {
    private final static String TAG = "provision-DeviceManualPresenterImpl";

    /**
     * Each presenter creates its own model, so the second-level cache lives only as long as this
     * presenter.
     */
    private DeviceManualModelImpl model;

    /**
     * Weak so the presenter does not keep the view alive; null until attachView is called.
     */
    private WeakReference<IDeviceManualView> iDeviceManualView;
    /**
     * Only used to hand to AddVirtualDeviceScanHelper when a scanned code carries experience_pk.
     */
    private WeakReference<Activity> activity;

    public DeviceManualPresenterImpl(Activity act) {
        this.activity = new WeakReference<>(act);

        model = new DeviceManualModelImpl();
    }

    @Override
    public void attachView(IDeviceManualView iDeviceManual) {
        iDeviceManualView = new WeakReference<>(iDeviceManual);
    }

    @Override
    public void initView() {
        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
            iDeviceManualView.get().initView();
        }
    }

    @Override
    public void initAdapter() {
        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
            iDeviceManualView.get().initAdapter();
        }

    }

    @Override
    public void initData() {
        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
            iDeviceManualView.get().initData();
        }
    }

    @Override
    public void initRootList() {
        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
            // Loading is shown before the request and hidden in both result paths on the main
            // thread.
            iDeviceManualView.get().showLoading();
        }
        model.initRootList(new ManualRootDataCallBack() {
            @Override
            public void onSuccess(final List<ManualRootData> dataList) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                       if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                           iDeviceManualView.get().hideLoading();
                           iDeviceManualView.get().rootDeviceSuccess(dataList);
                       }
                    }
                });
            }

            @Override
            public void onFail(final String msg) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                            iDeviceManualView.get().hideLoading();
                            iDeviceManualView.get().rootDeviceFail(msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initRightList(final String categoryName, final long superId) {
        // No loading indicator is shown here; categoryName is not sent to the model and is only
        // handed back to the view alongside the results.
        model.initRightList(superId, new ManualRightDataCallBack() {
            @Override
            public void onRightSuccess(final List<ManualRightData> dataList) {

                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                            iDeviceManualView.get().rightDeviceSuccess(categoryName, dataList);
                        }
                    }
                });

            }

            @Override
            public void onRightFailed(final String msg) {

                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                            iDeviceManualView.get().rightDeviceFail(msg);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onScan(Intent data) {
        if (data == null) {
            return;
        }

        // The scanned text is read from the result extra, falling back to barCode when result is
        // missing or empty.
        String qrCode = data.getStringExtra("result");
        if (TextUtils.isEmpty(qrCode)) {
            qrCode = data.getStringExtra("barCode");
        }
        ALog.d(TAG, "+<--qrCode:" + qrCode);

        // With neither extra present the scan is dropped without an onScanFail call.
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        // Any exception while parsing or dispatching is logged and reported to the view as a
        // failed scan.
        try {
            // The code is read as a URI whose query carries pk, dn, locale and experience_pk; for
            // example ...?pk=a1&dn=dev01 leads to filterScanProduct("a1", "dev01"). Text that is
            // not a hierarchical URI makes getQueryParameter throw, which lands in the catch
            // below.
            Uri uri = Uri.parse(qrCode);
            String pk = uri.getQueryParameter("pk");
            String dn = uri.getQueryParameter("dn");
            String locale = uri.getQueryParameter("locale");
            String experience_pk = uri.getQueryParameter("experience_pk"); // 体验中心设备
            // experience_pk takes priority: when present, pk and dn are ignored and the helper
            // receives the view and activity references plus the locale.
            if (!TextUtils.isEmpty(experience_pk)) {
                new AddVirtualDeviceScanHelper<>(iDeviceManualView, activity, experience_pk, locale);
            } else {
                // A code without pk is reported as a failed scan, passing the empty or null pk as
                // the message.
                if (TextUtils.isEmpty(pk)) {
                    if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                        iDeviceManualView.get().onScanFail(pk);
                    }
                } else {
                    filterScanProduct(pk, dn);
                }
            }
        } catch (Exception e) {
            ILog.e(TAG, "exception happens when dealCode:" + qrCode);
            e.printStackTrace();
            if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                iDeviceManualView.get().onScanFail(null);
            }
        }


    }

    /**
     * Shows loading, then asks the model to resolve pk and deviceName into distribution data.
     */
    public void filterScanProduct(final String pk, final String deviceName) {
        if (iDeviceManualView != null && iDeviceManualView.get() != null) {
            iDeviceManualView.get().showLoading();
        }
        model.filterScanProduct(pk, deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData data) {
                // The scanned device name overwrites whatever deviceName the lookup returned, so
                // the view sees the dn from the QR code, which may be null.
                data.deviceName = deviceName;

                // This result goes to the view on the callback's own thread, without posting to
                // the main thread handler as the category callbacks do.
                if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                    iDeviceManualView.get().onScan(data);
                }
            }

            @Override
            public void onScanQRCodeFilterFail(String msg) {
                if (iDeviceManualView != null && iDeviceManualView.get() != null) {
                    iDeviceManualView.get().onScanFail(msg);
                    iDeviceManualView.get().hideLoading();
                }
            }
        });
    }
}
