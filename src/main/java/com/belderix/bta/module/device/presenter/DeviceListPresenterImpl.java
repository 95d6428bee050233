/*
 * Presenter that links the device list screen to its models and scanners. It holds the activity
 * and the attached view through weak references, and each view update first checks that the view
 * is still reachable, so results arriving after the screen is gone are dropped. List-loading and
 * binding results are posted to the main thread before the view is touched; scan-filter results
 * call the view directly. Mesh and discovery scan results are not pushed to the view but posted
 * into two LiveData fields for observers. attachView must run first, because while the view
 * reference is null every view update is skipped.
 */
package com.belderix.bta.module.device.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.module.device.data.DeviceDataCallBack;
import com.belderix.bta.module.device.model.DeviceListModelImpl;
import com.belderix.bta.module.device.view.IDeviceListView;
import com.belderix.bta.module.find.data.DeviceFindCallBack;
import com.belderix.bta.module.find.data.OnBindListener;
import com.belderix.bta.module.find.model.DeviceFindModelImpl;
import com.belderix.bta.module.scan.AddVirtualDeviceScanHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import belderix.sdk.ilop.belderix_component.utils.JsonUtil;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference;

import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback;
import qk.sdk.mesh.meshsdk.callback.IntCallback;

public class DeviceListPresenterImpl implements IDeviceListPresenter {

    private static final String TAG = "provision-DeviceListPresenterImpl";

    /**
     * Weak so the presenter does not keep a finished activity reachable; it is handed as-is to
     * AddVirtualDeviceScanHelper.
     */
    private WeakReference<Activity> activity;
    private DeviceListModelImpl model;
    private DeviceFindModelImpl findModel;
    /**
     * Null until attachView runs; each use checks both the reference and its referent.
     */
    private WeakReference<IDeviceListView> iDeviceListView;

    /**
     * Untyped LiveData holding the unprovisioned mesh scan list from startScan(); postValue lets
     * the scan callback set it off the main thread.
     */
    public MutableLiveData mScanResult = new MutableLiveData();
    /**
     * Receives the List<DeviceFindData> batches from the Context-based startScan overload.
     */
    public MutableLiveData mWIFIBleScanResult = new MutableLiveData();

    /**
     * Both models are created here and live as long as the presenter; no view is attached yet.
     */
    public DeviceListPresenterImpl(Activity activity){
        this.activity = new WeakReference<>(activity);
        this.model = new DeviceListModelImpl();
        this.findModel = new DeviceFindModelImpl();
    }

    @Override
    public void attachView(IDeviceListView iDeviceListView) {
        this.iDeviceListView = new WeakReference<>(iDeviceListView);
    }

    @Override
    public void initView() {
        // Forwards to the view only when one is attached and not yet collected; otherwise the call
        // does nothing.
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().initView();
        }
    }

    @Override
    public void initAdapter() {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().initAdapter();
        }
    }

    @Override
    public void initData() {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().initData();
        }
    }

    @Override
    public void initDeviceList(String keyWords) {
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().showLoading();
        }
        model.getDeviceList(keyWords, new DeviceDataCallBack() {
            @Override
            public void onSuccess(final List<DeviceData> list) {
                // Posting to the main thread handler keeps view calls on the UI thread whatever
                // thread the model answers on.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceListView != null && iDeviceListView.get() != null) {
                            iDeviceListView.get().hideLoading();
                            iDeviceListView.get().onSuccess(list);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceListView != null && iDeviceListView.get() != null) {
                            iDeviceListView.get().hideLoading();
                            iDeviceListView.get().onFailed(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests the supported list with forceRefresh set to true; on success the list is shown,
     * then product info is fetched for each entry.
     */
    public void initSupportDeviceList() {
        model.getSupportDeviceList(true, new DeviceDataCallBack() {
            @Override
            public void onSuccess(List<DeviceData> list) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceListView != null && iDeviceListView.get() != null) {
                            iDeviceListView.get().hideLoading();
                            iDeviceListView.get().onSuccess(list);
                            // One product-info lookup per device, started after the list is
                            // displayed and only while the view is attached; for example, a list
                            // of 3 devices starts 3 onScanProductInfo calls.
                            for (DeviceData device : list) {
                                getProductInfos(device.productKey);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceListView != null && iDeviceListView.get() != null) {
                            iDeviceListView.get().hideLoading();
                            iDeviceListView.get().onFailed(msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * Looks up product info with an empty device name and caches it as JSON in MxConfigPreference;
     * a failed lookup leaves the cache unchanged.
     */
    private void getProductInfos(String productKey) {
        DeviceFindBusiness.onScanProductInfo(productKey, "", new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
                // The cache key is the productId returned in distributionData, not the productKey
                // passed in.
                MxConfigPreference.INSTANCE.setProductInfoByProductId(distributionData.productId, JsonUtil.string(distributionData));
            }

            @Override
            public void onScanQRCodeFilterFail(String msg) {

            }
        });
    }

    @Override
    public void onScan(Intent data) {
        if(data == null){
            return;
        }
        String qrCode = data.getStringExtra("result");
        // The scanned text comes from the result extra, falling back to barCode when that is
        // empty; if both are empty the method returns quietly.
        if (TextUtils.isEmpty(qrCode)) {
            qrCode = data.getStringExtra("barCode");
        }
        ALog.d(TAG, "+<--qrCode:" + qrCode);
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }

        // The code is parsed as a URI and its query parameters read; for example, a code ending in
        // ?pk=A&dn=B gives pk A and dn B. A code that is not a hierarchical URI makes
        // getQueryParameter throw, which reaches the catch below.
        try {
            //拿productkey 和deviceName
            Uri uri = Uri.parse(qrCode);
            String pk = uri.getQueryParameter("pk");
            String dn = uri.getQueryParameter("dn");
            String locale = uri.getQueryParameter("locale");
            String experience_pk = uri.getQueryParameter("experience_pk");
            // experience_pk takes precedence: when it is present, the virtual-device helper gets
            // the view and activity references, and nothing else runs, even if pk is also set.
            if(!TextUtils.isEmpty(experience_pk)) {
                new AddVirtualDeviceScanHelper<>(iDeviceListView, activity, experience_pk, locale);
                return;
            }
            // Without pk there is nothing to look up, so the view gets onScanFail with that empty
            // or null value.
            if (TextUtils.isEmpty(pk)) {
                if(iDeviceListView != null && iDeviceListView.get() != null) {
                    iDeviceListView.get().onScanFail(pk);
                }
                return;
            }
            filterScanProduct(pk, dn);
        }catch (Exception e){
            // Any exception while handling the code is logged and reported to the view as
            // onScanFail(null).
            ILog.e(TAG ,"exception happens when dealCode:"+qrCode);
            e.printStackTrace();
            if(iDeviceListView != null && iDeviceListView.get() != null) {
                iDeviceListView.get().onScanFail(null);
            }
        }
    }

    /**
     * Also callable directly with a key and name; loading is shown before the lookup and hidden on
     * either outcome.
     */
    public void filterScanProduct(String productKey, final String deviceName){
        if (iDeviceListView != null && iDeviceListView.get() != null) {
            iDeviceListView.get().showLoading();
        }
        model.filterScanProduct(productKey, deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
                // The dn from the code overwrites the returned deviceName before the view sees it;
                // a null dn makes it null.
                distributionData.deviceName = deviceName;
                if(iDeviceListView != null && iDeviceListView.get() != null) {
                    iDeviceListView.get().hideLoading();
                    iDeviceListView.get().onScan(distributionData);
                }
            }

            @Override
            public void onScanQRCodeFilterFail(String msg) {
                if(iDeviceListView != null && iDeviceListView.get() != null) {
                    iDeviceListView.get().hideLoading();
                    iDeviceListView.get().onScanFail(msg);
                }
            }
        });
    }

    @Override
    public void setOnDeviceBind(DeviceFindData deviceFindData) {
        model.onDistributionOrBind(deviceFindData, new OnBindListener() {
            @Override
            public void onSuccess(final String iotId, final String pk, final String dn, final String categoryKey, final String pageRouterUrl) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceListView != null && iDeviceListView.get() != null) {
                            iDeviceListView.get().onBindSuccess(iotId, pk, dn, categoryKey, pageRouterUrl);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String code, final String msg) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceListView != null && iDeviceListView.get() != null) {
                            iDeviceListView.get().onBindFailed(code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a mesh scan for unprovisioned devices; each result list is posted into mScanResult,
     * and the result codes sent to the IntCallback are ignored.
     */
    public void startScan(){
        MeshSDK.INSTANCE.startScan("unProvisioned", new ArrayMapCallback() {
            @Override
            public void onResult(ArrayList<HashMap<String, Object>> arrayList) {
                mScanResult.postValue(arrayList);
            }
        }, new IntCallback() {
            @Override
            public void onResultMsg(int i) {

            }
        });
    }

    /**
     * Starts discovery limited to the given DiscoveryType set through the find model; each batch
     * found is logged and posted into mWIFIBleScanResult, and onFail is ignored.
     */
    public void startScan(Context context,EnumSet<DiscoveryType> filterTypes) {
        findModel.onStartScan(context, filterTypes, new DeviceFindCallBack() {
            @Override
            public void onSuccess(List<DeviceFindData> deviceFindData) {
                Log.e(TAG, "onSuccess: "+ deviceFindData.toString() );
                mWIFIBleScanResult.postValue(deviceFindData);
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Stops the discovery started by the Context-based startScan on the same find model; the mesh
     * scan from startScan() is not stopped here.
     */
    public void stopScan(Context context) {
        findModel.onStopScan(context);
    }
}
