/*
 * Keeps the home's device list for a view that is held only weakly, and runs switching, renaming,
 * sharing, deletion and panel opening for single devices (DeviceData) and control groups
 * (DeviceControlGroupData). Switching tries the local mesh first when the device has a stored
 * UUID, is marked online in DeviceDataCenter, the proxy is connected and a provisioned node
 * exists; otherwise it sets cloud properties through a PanelDevice cached per iotId in
 * mDevicesList. Deleting an owned device runs a chain: platform unbind, then the app service
 * unbind, then mesh node reset and removal, then mesh export and upload, and only then removal
 * from the list. Most in-place list edits call the subclass's updataCach. Subclasses supply paging
 * through doLoadMore and hand page results to renderUI.
 */
package com.belderix.bta.page.device.home.device;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belderix.bta.ILog;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean;
import com.belderix.bta.page.device.bean.request.IotIdPresenterRequest;
import com.belderix.bta.page.device.bean.request.RenameDeviceRequest;
import com.belderix.bta.page.device.bean.request.SubDeviceUnBindRequest;
import com.belderix.bta.page.device.bean.request.TurnOffDeviceRequest;
import com.belderix.bta.page.device.bean.request.TurnOnDeviceRequest;
import com.belderix.bta.page.device.bean.request.UnbindDeviceRequest;
import com.belderix.bta.page.device.bean.response.UnbindDeviceResponse;
import com.belderix.bta.page.device.module.base.IPresenterListener;
import com.belderix.bta.page.device.module.base.PresenterRequest;
import com.belderix.bta.page.device.module.base.PresenterResponse;
import com.belderix.bta.page.device.utils.CloudUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

import belderix.sdk.ilop.belderix_component.H5Load.CallBackH5;
import belderix.sdk.ilop.belderix_component.H5Load.H5LocalCacheUtil;
import belderix.sdk.ilop.belderix_component.H5Load.H5ModuleEntranceUtil;
import belderix.sdk.ilop.belderix_component.H5Load.bean.DevicePanelInfo;
import belderix.sdk.ilop.belderix_component.H5Load.bean.H5Result;
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson;
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup;
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;

import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode;

import qk.sdk.mesh.meshsdk.MeshHelper;
import qk.sdk.mesh.meshsdk.bean.CallbackMsg;
import qk.sdk.mesh.meshsdk.callback.BooleanCallback;
import qk.sdk.mesh.meshsdk.callback.MapCallback;
import qk.sdk.mesh.meshsdk.callback.ProvisionCallback;
import qk.sdk.mesh.meshsdk.callback.StringCallback;
import qk.sdk.mesh.meshsdk.util.LogUtil;

/**
 * UI交互类（presenter层）
 *
 * @param <T>
 */
public abstract class AbsDevicePresenter<T extends HomeDeviceContract.View> implements HomeDeviceContract.Presenter<T> {
    /**
     * Bundle key for the ArrayList of iotIds that deviceShareList passes to the share page.
     */
    public static final String INTENT_SHARE_IOT_ID_LIST = "intent_share_iot_id_list";
    private static final String TAG = "AbsDevicePresenter";
    /**
     * Checked before the localized network-exception toast for error code 513 in both unbind
     * failure paths. delDeviceList sets it back to true at the start of every batch.
     */
    boolean needNetworkErrorToast = true;
    /**
     * A weak reference does not keep a destroyed view alive. Every callback in this class
     * therefore has to read view.get() and check it before use, because the referent can vanish
     * between calls.
     */
    protected WeakReference<T> view;
    /**
     * This one notifier is passed to every PanelDevice.subAllEvents call in this class, so status
     * and property pushes for all cached devices arrive in one place. detachView destroys it.
     */
    protected DeviceStatusAndProChangeNotifier mDeviceStatusAndProChangeNotifier;
    /**
     * Caches PanelDevice objects by iotId. For groups the key is the master device's iotId. An
     * entry is created and subscribed on first use, then reused so a device is not subscribed
     * twice. The ConcurrentHashMap lets callbacks read and fill it without extra locking.
     */
    protected Map<String, PanelDevice> mDevicesList;

    /**
     * The list the view renders. An index into this list is the item position passed to
     * updateDeviceItem, so its order must match the adapter's.
     */
    protected List<HomeDevice> homeDeviceList = new ArrayList<>();
    /**
     * Next page number to request. renderUI increments it after every load-more result, even when
     * that result is empty.
     */
    protected int pageNo = 1;
    /**
     * Public and static, so one page size is shared by every presenter instance.
     */
    public static int pageSize = 20;
    // 列表条目总数
    protected int totalCount = 0;
    /**
     * Upper limit on the number of devices in one share. deviceShareList allows exactly this many
     * and refuses anything above it.
     */
    protected int SHARE_DEVICE_MAX_NUM = 20;
    protected boolean isFisrtLoad = true;
    protected boolean misDoingLoadMore = false;

    /**
     * Current home id. It is set through upDataHomeId and goes into unbind requests and into the
     * panel URL's homeId parameter.
     */
    protected String homeID;

    protected Set<String> mNiceUuids = new HashSet<>();

    /**
     * Wraps the view weakly, starts with an empty concurrent panel cache, and builds the notifier
     * bound to this presenter. Subscriptions created later all report through that notifier.
     */
    public AbsDevicePresenter(T view) {
        this.view = new WeakReference<T>(view);
        this.mDevicesList = new ConcurrentHashMap<>();
        this.mDeviceStatusAndProChangeNotifier =
                new DeviceStatusAndProChangeNotifier(this, 0);
    }

    /**
     * 更新家庭id
     */
    @Override
    public void upDataHomeId(String id) {
        this.homeID = id;
    }

    @Override
    public String userSelectHomeIdGet() {
        return this.homeID;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void attachView(T baseView) {
        // Replaces the reference outright instead of reusing the old one, so the presenter can be
        // bound again after detachView has cleared the previous reference.
        view = new WeakReference<>(baseView);
    }

    @Override
    public void detachView() {
        // The reference is cleared only when it still points at a view. The notifier is destroyed
        // on every call, even when the view was already collected.
        if (view != null && view.get() != null) {
            ILog.d(TAG, "detachView");
            view.clear();
        }
        mDeviceStatusAndProChangeNotifier.destroy();
    }

    @Override
    public void uninitPresenter() {

    }

    @Override
    public void loadMesh() {

    }

    @Override
    public void turnOnAllDevice() {
        // Sends one independent turnOnDevice request for each DeviceData that has at least one
        // property. Control groups are skipped. No combined result comes back: each device picks
        // the mesh or cloud path on its own and updates its own row.
        if (homeDeviceList != null) {
            for (int i = 0; i < homeDeviceList.size(); i++) {
                if (homeDeviceList.get(i) instanceof DeviceData) {
                    DeviceData deviceData = (DeviceData) homeDeviceList.get(i);
                    if (deviceData.getPropertyList() != null && deviceData.getPropertyList().size() > 0) {
                        TurnOnDeviceRequest turnOnDeviceRequest = new TurnOnDeviceRequest();
                        turnOnDeviceRequest.iotId = deviceData.getIotId();
                        // Only iotId is filled in. isShared is not set here, so the shared check
                        // in turnOnDevice decides from the request's default.
                        turnOnDevice(turnOnDeviceRequest);
                    }
                }
            }
        }
    }

    @Override
    public void deviceAllTurnOff() {
        // Mirror of turnOnAllDevice. One turnOffDevice request goes out per DeviceData with
        // properties, and groups are skipped.
        if (homeDeviceList != null) {
            for (int i = 0; i < homeDeviceList.size(); i++) {
                if (homeDeviceList.get(i) instanceof DeviceData) {
                    DeviceData deviceData = (DeviceData) homeDeviceList.get(i);
                    if (deviceData.getPropertyList() != null && deviceData.getPropertyList().size() > 0) {
                        TurnOffDeviceRequest turnOffDeviceRequest = new TurnOffDeviceRequest();
                        turnOffDeviceRequest.iotId = deviceData.getIotId();
                        turnOffDevice(turnOffDeviceRequest);
                    }
                }
            }
        }
    }


    @Override
    public void turnOnDevice(TurnOnDeviceRequest turnOnDeviceRequest) {
        // Shared devices always go through the cloud. Only owned devices look up a stored
        // iotId-to-UUID mapping for mesh control.
        if (turnOnDeviceRequest.isShared) {
            controlDeviceSwtich(turnOnDeviceRequest, 1);
        } else {
            // An empty UUID means the device is not a mesh node, so the cloud path with value 1 is
            // used.
            String uuid = MXPreference.INSTANCE.getUUIDByIotId(turnOnDeviceRequest.iotId);
            if (TextUtils.isEmpty(uuid)) {
                controlDeviceSwtich(turnOnDeviceRequest, 1);
            } else {
                // The online flag comes from DeviceDataCenter's cached state. It is checked before
                // the asynchronous proxy check, so an offline node goes straight to the cloud
                // without waiting.
                boolean meshOnline = DeviceDataCenter.getInstance().isDeviceOnline(uuid);
                Log.d(TAG, "meshOnline-->" + meshOnline);
                if (meshOnline) {
                    //发送本地
                    MeshSDK.INSTANCE.isConnectedToProxy(new BooleanCallback() {
                        @Override
                        public void onResult(boolean connected) {
                            // Both conditions must hold: a connected proxy and a provisioned node
                            // for this UUID. If either is missing, the command falls back to the
                            // cloud inside the callback.
                            if (connected && MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid) != null) {
                                // "01" is the on value sent over the mesh. When the result
                                // callback fires, the local switch map records "01" and the
                                // LightSwitch property is set to "1". The row is then refreshed
                                // through updateDeviceSwitchValue.
                                sendMesh(uuid, "01", new MapCallback() {
                                    @Override
                                    public void onResult(HashMap<String, Object> resultMap) {
                                        DeviceDataCenter.getInstance().getDeviceSwitchMap().put(uuid, "01");
                                        updateDeviceSwitchValue(turnOnDeviceRequest.iotId, "LightSwitch", "1");
                                    }
                                });
                            } else {
                                controlDeviceSwtich(turnOnDeviceRequest, 1);
                            }
                        }
                    });
                } else {
                    controlDeviceSwtich(turnOnDeviceRequest, 1);
                }
            }
        }
    }

    /**
     * Builds a one-entry payload that pairs key "0100" with the given value, such as "01" or "00",
     * and sends it to the node with the given UUID. The other arguments are the same fixed values
     * for every switch message this class sends.
     */
    private void sendMesh(String uuid, String result, MapCallback mapCallback) {
        List<Pair<String, String>> pairList = new ArrayList();
        pairList.add(new Pair<>("0100", result));
        MeshSDK.INSTANCE.sendMeshMessage(uuid, 0, "11", pairList, mapCallback, true, true, 1500L);
    }

    @Override
    public void turnOffDevice(TurnOffDeviceRequest turnOffDeviceRequest) {
        // Same decision tree as turnOnDevice. The cloud value is 0, the mesh value is "00", and
        // the local LightSwitch value becomes "0" after the mesh reply.
        if (turnOffDeviceRequest.isShared) {
            controlDeviceSwtich(turnOffDeviceRequest, 0);
        } else {
            String uuid = MXPreference.INSTANCE.getUUIDByIotId(turnOffDeviceRequest.iotId);
            if (TextUtils.isEmpty(uuid)) {
                controlDeviceSwtich(turnOffDeviceRequest, 0);
            } else {
                boolean meshOnline = DeviceDataCenter.getInstance().isDeviceOnline(uuid);
                if (meshOnline) {
                    MeshSDK.INSTANCE.isConnectedToProxy(new BooleanCallback() {
                        @Override
                        public void onResult(boolean connected) {
                            if (connected && MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid) != null) {
                                sendMesh(uuid, "00", new MapCallback() {
                                    @Override
                                    public void onResult(HashMap<String, Object> resultMap) {
                                        DeviceDataCenter.getInstance().getDeviceSwitchMap().put(uuid, "00");
                                        updateDeviceSwitchValue(turnOffDeviceRequest.iotId, "LightSwitch", "0");
                                    }
                                });
                            } else {
                                controlDeviceSwtich(turnOffDeviceRequest, 0);
                            }
                        }
                    });
                } else {
                    controlDeviceSwtich(turnOffDeviceRequest, 0);
                }
            }
        }
    }

    @Override
    public void loadRN(List<HomeDevice> homeDevices) {

    }

    @Override
    public void controlGruopTrunSwtich(HomeDevice device, int swtich) {
        // The caller must pass a DeviceControlGroupData, because the cast is unchecked. The whole
        // group is switched by addressing its master device, over the mesh by master UUID or
        // through the cloud by master iotId.
        DeviceControlGroupData deviceControlGroupData = (DeviceControlGroupData) device;
        String uuid = deviceControlGroupData.getMasterDeviceUUID();
        // A group with no master UUID cannot use the mesh, so it goes straight to cloud control of
        // the master device.
        if (!TextUtils.isEmpty(uuid)) {
            boolean meshOnline = DeviceDataCenter.getInstance().isDeviceOnline(uuid);
            if (meshOnline) {
                MeshSDK.INSTANCE.isConnectedToProxy(new BooleanCallback() {
                    @Override
                    public void onResult(boolean connected) {
                        if (connected && MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid) != null) {
                            // The mesh value is built by prefixing "0". With swtich 1 this gives
                            // "01" and with 0 it gives "00", the same strings turnOnDevice and
                            // turnOffDevice send. A value such as 10 would give "010".
                            sendMesh(uuid, "0" + swtich, new MapCallback() {
                                @Override
                                public void onResult(HashMap<String, Object> resultMap) {
                                    DeviceDataCenter.getInstance().getDeviceSwitchMap().put(uuid, "0" + swtich);
                                    // The stored value keeps the prefix, for example "01".
                                    // updateControlGroupSwitchValue parses it with
                                    // Integer.parseInt, so "01" becomes switch value 1 on the
                                    // group row.
                                    updateControlGroupSwitchValue(((DeviceControlGroupData) device).getMasterDeviceIotId(),
                                            "LightSwitch", "0" + swtich);
                                }
                            });
                        } else {
                            // The proxy is not connected or the node is unknown, so the master
                            // device is switched through its cloud PanelDevice instead.
                            controlMasterDeviceSwtich(deviceControlGroupData, swtich);
                        }
                    }
                });
            } else {
                controlMasterDeviceSwtich(deviceControlGroupData, swtich);
            }
        } else {
            controlMasterDeviceSwtich(deviceControlGroupData, swtich);
        }
    }

    @Override
    public List<HomeDevice> deviceListGet() {
        // Returns the live list, not a copy. Any change a caller makes alters the presenter's
        // state and the positions used in later updateDeviceItem calls.
        return homeDeviceList;
    }


    @Override
    public void onLoadMore() {
        // More pages are requested only while fewer items are loaded than totalCount. Example:
        // with 40 loaded and totalCount 45, doLoadMore runs. If that page comes back empty,
        // renderUI sets totalCount to 40, and later calls do nothing.
        if (homeDeviceList != null && homeDeviceList.size() < totalCount) {
            doLoadMore();
        }
    }

    @Override
    public void startDevicePanel(HomeDevice homeDevice, Context context) {
        // Only DeviceData entries can open a panel. Passing a control group would fail the cast.
        DeviceData deviceData = (DeviceData) homeDevice;
        ALog.d(TAG, "startDevicePanel iotId:" + deviceData.getIotId());

        // Asks the server for the product's panel package, passing the current time string and the
        // product key. The request runs on the I/O scheduler and the result is handled on the main
        // thread, so the view calls below run on the UI thread.
        HttpHelper.INSTANCE.getService().getPanelInfo(TimeUtils.getNowString(), deviceData.getProductKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MXBaseBean<DevicePanelInfo>>() {
                    @Override
                    public void onFinish(MXBaseBean<DevicePanelInfo> bean) {
                        super.onFinish(bean);
                        // Code 0 means success. The panel info is stamped with the product key and
                        // handed to H5ModuleEntranceUtil to prepare the module, and the panel
                        // opens only if that preparation succeeds. If the data is null, nothing
                        // happens and nothing is shown.
                        if (bean.getCode() == 0) {
                            DevicePanelInfo devicePanelInfo = bean.getData();
                            if (devicePanelInfo != null) {
                                devicePanelInfo.setProcuctKey(deviceData.getProductKey());
                                H5ModuleEntranceUtil.entranceH5(devicePanelInfo, new CallBackH5() {
                                    @Override
                                    public void onBefore() {
                                        // The preparation hooks let the view show and hide its
                                        // loading state around the module download or check.
                                        if (view != null && view.get() != null) {
                                            view.get().h5LoadBefore();
                                        }
                                    }

                                    @Override
                                    public void onAfter() {
                                        if (view != null && view.get() != null) {
                                            view.get().h5LoadAfter();
                                        }
                                    }

                                    @Override
                                    public void onResponse(H5Result result) {
                                        if (result.isSuccess()) {
                                            entrePannel(context, deviceData);
                                        } else {
                                            // Preparation failed, so the panel is not opened and
                                            // the preparation's message is shown instead.
                                            ToastUtils.showShort(result.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        } else {
                            // On a non-zero code the panel is still opened from whatever module is
                            // already cached locally, and the server's message is shown
                            // afterwards. entrePannel does nothing if no local main page exists.
                            entrePannel(context, deviceData);
                            ToastUtils.showShort(bean.getMessage());
                        }
                    }
                });
    }

    private void entrePannel(Context context, DeviceData deviceData) {
        // The panel entry page comes from the local module cache for this product key. A null main
        // page means no panel is cached, and the method returns without navigating.
        String folderPath = H5LocalCacheUtil.getH5ModuleLocalCache(deviceData.getProductKey()).getMainPage();

        if (folderPath != null) {
            Bundle bundle = new Bundle();
            bundle.putString("panel_iotid", deviceData.getIotId());
            // groupId stays empty for ordinary devices, so their URL carries "groupId=" with no
            // value. Only CONTROL_GROUP elements get their element id in both the bundle and the
            // URL.
            String groupId = "";
            if ("CONTROL_GROUP".equals(deviceData.getElementType())) {
                bundle.putString("panel_group_id", deviceData.getElementId());
                groupId = deviceData.getElementId();
            }
            bundle.putString("panel_device_category_key", deviceData.getCategoryKey());
            bundle.putString("panel_product_key", deviceData.getProductKey());
            bundle.putString("panel_device_room_name", deviceData.getRoomName());
            bundle.putSerializable("panel_status", new DeviceStatusForPanelBean(deviceData.getIotId(), deviceData.getStatus(), deviceData.getLocalStatus()));
            // Ownership is 0 for the SHARED role and 1 for every other role. The same rule feeds
            // the isOwner URL parameter.
            bundle.putInt("panel_owner", "SHARED".equals(deviceData.getMyRole()) ? 0 : 1);
            bundle.putString("panel_product_mac", deviceData.getMac());
            // The value -1 marks a product missing from ProductConfig. For example, an unknown
            // product key yields "category_id=-1" in the URL.
            int category_id = -1;
            if (ProductConfig.getMxProductByProductKey(deviceData.getProductKey()) != null) {
                category_id = ProductConfig.getMxProductByProductKey(deviceData.getProductKey()).getCategory_id();
            }

            // Example: with main page P, home h1, device d1, product k1, a known category 5, no
            // group, not a gateway, and owned, the URL is
            // P?homeId=h1&iotId=d1&productKey=k1&category_id=5&groupId=&isGateway=0&isOwner=1.
            String url = folderPath
                    + "?homeId=" + homeID
                    + "&iotId=" + deviceData.getIotId()
                    + "&productKey=" + deviceData.getProductKey()
                    + "&category_id=" + category_id
                    + "&groupId=" + groupId
                    + "&isGateway=" + ("GeneralGateway".equals(deviceData.getCategoryKey()) ? 1 : 0)
                    + "&isOwner=" + ("SHARED".equals(deviceData.getMyRole()) ? 0 : 1);
            bundle.putString("panel_url", url);

            if (view != null && view.get() != null) {
                // Navigation happens only while the view is alive. The bundle carries both the
                // individual fields and the assembled URL.
                view.get().gotoActivity("belderix://com.belderix.bta/page/device/mx_panel", bundle);
            }
        }
    }

    @Override
    public void delDeviceList(List<HomeDevice> homeDeviceList) {
        // Reset at the start of each batch so that a 513 failure in this batch shows the
        // network-exception toast.
        needNetworkErrorToast = true;
        // Groups are collected and deleted later in one batched delGroups call. Devices are
        // unbound one request at a time inside the loop, each with its own callback chain.
        List<Integer> groupIds = new ArrayList<>();
        List<DeviceControlGroupData> groupDatas = new ArrayList<>();
        for (int i = 0; i < homeDeviceList.size(); i++) {
            if (homeDeviceList.get(i) instanceof DeviceData) {
                final DeviceData deviceData = (DeviceData) homeDeviceList.get(i);
                // Gateways and shared devices use the plain unbind. Other devices use the
                // sub-device unbind by product key and name. Both success paths continue to
                // unBindDeviceFromBelderixCloud only while the view is alive.
                if (deviceData.getCategoryKey().equalsIgnoreCase("GeneralGateway")
                        || "SHARED".equals(deviceData.getMyRole())) {
                    ILog.d(TAG, "UnbindDeviceRequest");
                    UnbindDeviceRequest unbindDeviceRequest = new UnbindDeviceRequest();
                    unbindDeviceRequest.iotId = deviceData.getIotId();
                    unbindDeviceRequest.homeId = homeID;
                    CloudUtils.unbindDevice(unbindDeviceRequest, new IPresenterListener<UnbindDeviceRequest, UnbindDeviceResponse>() {
                        @Override
                        public void onSuccess(UnbindDeviceRequest request, UnbindDeviceResponse response) {
                            // 去云端进行逻辑设备的解绑
                            if (view != null && view.get() != null) {
                                unBindDeviceFromBelderixCloud(deviceData);
                            }
                        }

                        @Override
                        public void onFail(UnbindDeviceRequest request, AError error) {
                            if (view != null && view.get() != null) {
                                view.get().hideLoading();
                                // A 513 code shows the localized network-exception text, but only
                                // while needNetworkErrorToast is set. Any other code shows the
                                // platform's message. Loading is hidden either way and the device
                                // stays in the list.
                                if (error.getCode() == 513) {
                                    if (needNetworkErrorToast) {
                                        view.get().showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                                    }
                                } else {
                                    view.get().showToast(error.getMsg());
                                }
                            }
                        }
                    }); /*解绑设备结束*/
                } else {
                    ILog.d(TAG, "SubDeviceUnBindRequest");
                    SubDeviceUnBindRequest subDeviceUnBindRequest = new SubDeviceUnBindRequest();
                    subDeviceUnBindRequest.homeId = homeID;
                    subDeviceUnBindRequest.productKey = deviceData.getProductKey();
                    // The sub-device unbind is keyed by product key and device name. The name
                    // comes from getName and falls back to getDeviceName when that is empty.
                    String deviceName = deviceData.getName();
                    if (TextUtils.isEmpty(deviceName)) {
                        deviceName = deviceData.getDeviceName();
                    }
                    subDeviceUnBindRequest.deviceName = deviceName;
                    Log.d(TAG, "===>-mesh-json准备去飞燕删除设备");
                    CloudUtils.subUnbindDevice(subDeviceUnBindRequest, new IPresenterListener<SubDeviceUnBindRequest, UnbindDeviceResponse>() {
                        @Override
                        public void onSuccess(SubDeviceUnBindRequest request, UnbindDeviceResponse response) {
                            Log.d(TAG, "===>-mesh-json飞燕设备删除成功");
                            if (view != null && view.get() != null) {
                                // 去云端进行逻辑设备的解绑
                                unBindDeviceFromBelderixCloud(deviceData);
                            }
                        }

                        @Override
                        public void onFail(SubDeviceUnBindRequest request, AError error) {
                            if (view != null && view.get() != null) {
                                view.get().hideLoading();
                                // Same failure handling as the plain unbind: loading is hidden,
                                // and a 513 code gives the network toast only while the flag is
                                // set.
                                if (error.getCode() == 513) {
                                    if (needNetworkErrorToast) {
                                        view.get().showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                                    }
                                } else {
                                    view.get().showToast(error.getMsg());
                                }
                            }
                        }
                    });
                }
            } else if (homeDeviceList.get(i) instanceof DeviceControlGroupData) {
                DeviceControlGroupData deviceDatas = (DeviceControlGroupData) homeDeviceList.get(i);
                // A group's element id must be numeric for the batch request. A non-numeric id
                // throws NumberFormatException here, which stops the loop for the rest of the
                // selection.
                groupIds.add(Integer.parseInt(deviceDatas.getElementId()));
                groupDatas.add(deviceDatas);
            }
        }

        // Runs only when the selection contains groups. A selection of only devices finishes
        // through the per-device unbind chains instead.
        if (groupIds.size() > 0) {
            MXIlopHelper.INSTANCE.delGroups(groupIds, new ApiDataCallBack<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    // After the cloud deletes the groups, each one is removed from the list. Each
                    // node of the matching cached group is then sent MeshSDK.delDeviceGroup, and
                    // the results of those calls are only logged.
                    for (final DeviceControlGroupData deviceDatas : groupDatas) {
                        removeDevice(deviceDatas);
                        // The room is taken from each group itself,
                        // with "defaultRoom" used when its room id is empty.
                        String id = TextUtils.isEmpty(deviceDatas.getRoomId()) ? "defaultRoom" :
                                deviceDatas.getRoomId();
                        List<MxDeviceGroup> mxDeviceGroupList = DeviceDataCenter.getInstance().getGroupHashMap().get(id);
                        for (final MxDeviceGroup deviceGroup : mxDeviceGroupList) {
                            // The cached group's numeric id is compared as a string with the
                            // element id. The search stops at the first match because group ids
                            // identify one group.
                            if (deviceDatas.getElementId().equals(String.valueOf(deviceGroup.getGroup_id()))) {
                                for (MxGroupNode node : deviceGroup.getNodes()) {
                                    MeshSDK.INSTANCE.delDeviceGroup(node.getUuid(), "00", new MapCallback() {
                                        @Override
                                        public void onResult(HashMap<String, Object> resultMap) {
                                            Log.d(TAG, "unbindDeviceFromGroup() iotId->" + node.getIotid() + ",uuid->" + node.getUuid());
                                        }
                                    });
                                }
                                break;
                            }
                        }

                    }
                    // Success is reported once all groups are processed locally, without waiting
                    // for the mesh callbacks. In a mixed selection, the device chains can report
                    // delDeviceSuccess again on their own.
                    if (view != null && view.get() != null) {
                        view.get().hideLoading();
                        view.get().delDeviceSuccess();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (view != null && view.get() != null) {
                        view.get().hideLoading();
                        view.get().showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Order matters here. The reset is sent to the device first, while the local mesh data still
     * knows the node. The node is then removed locally, and only a successful removal leads to the
     * export and upload. When removal reports false, a log line is written and loading is hidden.
     */
    private void deleteDeviceFormMesh(DeviceData deviceData) {
        // A device that is no mesh node (a Wi-Fi device) has nothing to remove from the mesh.
        if (MXPreference.INSTANCE.getUUIDByIotId(deviceData.getIotId()).isEmpty()) {
            // The non-shared branch of unBindDeviceFromBelderixCloud receives its result on the
            // I/O thread. The final success step is therefore posted to the main thread before it
            // touches the list and the view.
            AndroidSchedulers.mainThread().scheduleDirect(() -> notifyDeleteSuccessfully(deviceData));
            return;
        }
        Log.d(TAG, "===>-mesh-json向设备发送清除mesh节点信息的操作");
        // IRDetector devices are not sent the reset command, but they are still removed from the
        // local mesh data below.
        if (!"IRDetector".equals(deviceData.getCategoryKey())) {
            MeshSDK.INSTANCE.resetNode(MXPreference.INSTANCE.getUUIDByIotId(deviceData.getIotId()));
        }
        Log.d(TAG, "===>-mesh-json准备从本地移除节点");
        // 从本地移除设备
        MeshSDK.INSTANCE.removeProvisionedNode(MXPreference.INSTANCE.getUUIDByIotId(deviceData.getIotId()),
                new ProvisionCallback() {
                    @Override
                    public void onNodeDeleted(boolean b, ProvisionedMeshNode provisionedMeshNode) {
                        // Only a successful local removal continues to the mesh export and upload.
                        // On failure the device stays in the list and only the loading state is
                        // cleared, on the UI thread.
                        if (b) {
                            Log.d(TAG, "===>-mesh-json节点删除成功，准备导出json，去云端解绑设备,并更新到服务器");
                            // 节点删除成功 导出json
                            updateDeviceNodeToServer(deviceData);
                        } else {
                            Log.d(TAG, "===>-mesh-json节点删除失败");
                            ThreadTools.runOnUiThread(() -> {
                                if (view != null && view.get() != null) {
                                    view.get().hideLoading();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(CallbackMsg callbackMsg) {
                        Log.d(TAG, "===>-mesh-json节点删除失败");
                        // The error path also leaves the device in the list and its iotId-to-UUID
                        // mapping in place. It only clears the view's loading state.
                        if (view != null && view.get() != null) {
                            view.get().hideLoading();
                        }
                    }

                    @Override
                    public void onProvisionedNodes(ArrayList<ProvisionedMeshNode> arrayList) {

                    }
                });
    }

    /**
     * Second stage of deletion, after the platform unbind succeeds. Shared devices cancel the
     * share and finish immediately, with no mesh work. Owned devices are unbound from the app
     * service and then go through deleteDeviceFormMesh, which finishes with
     * notifyDeleteSuccessfully.
     */
    public void unBindDeviceFromBelderixCloud(DeviceData deviceData) {

        if ("SHARED".equals(deviceData.getMyRole())) {
            // The share cancellation takes a list under "iotid_list". Here it always holds exactly
            // one iotId.
            Map<String, Object> params = new HashMap();
            List<String> iotIDs = new ArrayList<>();
            iotIDs.add(deviceData.getIotId());
            params.put("iotid_list", iotIDs);
            // 调用云端接口取消分享设备
            HttpHelper.INSTANCE.getService().unbindSharedDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<MXBaseBean<MXEmptyBean>>() {
                        @Override
                        public void onFinish(MXBaseBean<MXEmptyBean> bean) {
                            super.onFinish(bean);
                            Log.d(TAG, "===>-mesh-json云端分享解绑结果:" + bean.getMessage());
                            // A non-zero code stops the chain. Loading is hidden and the device
                            // remains in the list. A zero code removes the device and reports
                            // success.
                            if (bean.getCode() != 0) {
                                view.get().hideLoading();
                                return;
                            } else {
                                notifyDeleteSuccessfully(deviceData);
                                return;
                            }
                        }
                    });
        } else {
            // 云端解绑设备
            Map<String, String> params = new HashMap<>();
            params.put("iotid", deviceData.getIotId());
            // No observeOn is applied here, so onFinish runs on the I/O scheduler. That is why the
            // failure branch posts hideLoading through ThreadTools and why deleteDeviceFormMesh
            // posts its early success to the main thread.
            HttpHelper.INSTANCE.getService().unbindDevice(params).subscribeOn(Schedulers.io())
                    .subscribe(new BaseObserver<MXBaseBean<MXEmptyBean>>() {
                        @Override
                        public void onFinish(MXBaseBean<MXEmptyBean> bean) {
                            super.onFinish(bean);
                            // A non-zero code ends deletion before any mesh step, so the node
                            // stays provisioned locally and the device stays in the list.
                            if (bean.getCode() != 0) {
                                ThreadTools.runOnUiThread(() -> {
                                    if (view != null && view.get() != null) {
                                        view.get().hideLoading();
                                    }
                                });
                                return;
                            }
                            // 云解绑成功之后，执行删除物理节点的操作
                            deleteDeviceFormMesh(deviceData);
                            Log.d(TAG, "===>-mesh-json云端解绑结果:" + bean.getMessage());
                        }
                    });
        }
    }

    /**
     * Last step of every successful single-device deletion. A non-null device is removed from the
     * list, which also calls updataCach, and then the view is told to hide loading and refresh. A
     * null argument only updates the view.
     */
    private void notifyDeleteSuccessfully(DeviceData d) {
        Log.d(TAG, "===>-mesh-json删除操作全部完成");
        if (d != null) {
            removeDevice(d);
        }

        if (view != null && view.get() != null) {
            view.get().hideLoading();
            view.get().delDeviceSuccess();
        }
    }

    /**
     * Exports the local mesh network after a node was removed. The export is wrapped with the
     * current home's net key into MeshJson and its mesh_rule is uploaded to the server. Success
     * triggers the final removal.
     */
    private void updateDeviceNodeToServer(DeviceData deviceData) {
        /**
         * 导出mesh
         */
        MeshSDK.INSTANCE.exportMeshNetwork(AApplication.getInstance(), new StringCallback() {
            @Override
            public void onResultMsg(String mshData) {
                /**
                 * 修改json
                 */
                MeshJson meshJson = new MeshJson(MXPreference.INSTANCE.getNetKeyByHome(MXPreference.INSTANCE.getCurrentHomeId()), mshData);
                LogUtil.d(TAG, "===>-mesh-json导出成功:" + JSONObject.parseObject(meshJson.getMesh_rule()).toString());
                Map<String, String> params = new HashMap<>();
                params.put("mesh_rule", meshJson.getMesh_rule());
                // ioToMain delivers onFinish on the main thread, so the view calls inside it run
                // on the UI thread.
                HttpHelper.INSTANCE.getService().uploadMeshJson(params).compose(SchedulerUtils.INSTANCE.ioToMain()).subscribeWith(new BaseObserver<MXBaseBean<MeshJson>>() {
                    @Override
                    public void onFinish(MXBaseBean<MeshJson> bean) {
                        super.onFinish(bean);
                        Log.d(TAG, "===>-mesh-json上传云端结果:" + bean.getMessage());
                        // A failed upload leaves the device in the list and keeps its
                        // iotId-to-UUID mapping. On success the device is removed first, and the
                        // mapping is deleted afterwards.
                        if (bean.getCode() != 0) {
                            view.get().hideLoading();
                            return;
                        } else {
                            notifyDeleteSuccessfully(deviceData);
                            /**
                             * 更新本地缓存表
                             */
                            MXPreference.INSTANCE.removeIotIdBindUUID(deviceData.getIotId());
                        }
                    }
                });
            }
        });
    }

    /**
     * 移除设备，同时从持久化中更新
     */
    protected void removeDevice(HomeDevice homeDevice) {
        // Matches DeviceData entries by iotId and control groups by element id, using one key. The
        // first entry of either kind whose id equals the key is removed, and updataCach runs only
        // when something was removed.
        if (homeDeviceList == null) {
            ALog.e(TAG, "removeDevice homeDeviceList null");
            return;
        }
        String iotId = "";
        if (homeDevice instanceof DeviceData) {
            iotId = ((DeviceData) homeDevice).getIotId();
        } else if (homeDevice instanceof DeviceControlGroupData) {
            iotId = ((DeviceControlGroupData) homeDevice).getElementId();
        }
        ALog.d(TAG, "removeDevice Id:" + iotId);
        // Returns without changes when the entry yields no id, such as a HomeDevice of another
        // type or an empty iotId.
        if (TextUtils.isEmpty(iotId)) {
            ALog.e(TAG, "removeDevice iotId empty");
            return;
        }
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<HomeDevice> iterator = homeDeviceList.iterator();

        while (iterator.hasNext()) {
            HomeDevice next = iterator.next();
            if (next instanceof DeviceData) {
                DeviceData deviceData = (DeviceData) next;
                if (deviceData != null && !deviceData.getIotId().isEmpty()) {
                    if (deviceData.getIotId().equals(iotId)) {
                        iterator.remove();
                        updataCach();
                        break;
                    }
                }
            } else if (next instanceof DeviceControlGroupData) {
                DeviceControlGroupData controlGroupData = (DeviceControlGroupData) next;
                if (controlGroupData != null && !controlGroupData.getElementId().isEmpty()) {
                    if (controlGroupData.getElementId().equals(iotId)) {
                        iterator.remove();
                        updataCach();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Local-only rename, applied after the cloud accepted the name. A device's nick name is set by
     * iotId. A group gets its name both on the master node cached in DeviceDataCenter and on the
     * list entry with the same element id. The view is not notified here; callers do that.
     */
    protected void upDataDeviceNickName(final HomeDevice homeDevice, String name) {
        Iterator<HomeDevice> iterator = homeDeviceList.iterator();
        if (homeDevice instanceof DeviceData) {
            DeviceData device = (DeviceData) homeDevice;
            while (iterator.hasNext()) {
                HomeDevice next = iterator.next();
                if (next instanceof DeviceData) {
                    DeviceData deviceData = (DeviceData) next;
                    if (!TextUtils.isEmpty(deviceData.getIotId())) {
                        if (deviceData.getIotId().equals(device.getIotId())) {
                            deviceData.setNickName(name);
                            updataCach();
                            break;
                        }
                    }
                }
            }
        } else if (homeDevice instanceof DeviceControlGroupData) {
            DeviceControlGroupData data = (DeviceControlGroupData) homeDevice;
            // The master node is looked up by the group's master iotId. Its group name is updated
            // even when the group is not in the current list.
            MxGroupNode mxGroupNode =
                    DeviceDataCenter.getInstance().getGroupMasterNodeHashMap()
                            .get(data.getMasterDeviceIotId());
            if (mxGroupNode != null) {
                mxGroupNode.setGroupName(name);
            }
            while (iterator.hasNext()) {
                HomeDevice next = iterator.next();
                if (next instanceof DeviceControlGroupData) {
                    DeviceControlGroupData data1 = (DeviceControlGroupData) next;
                    if (!TextUtils.isEmpty(data1.getElementId())) {
                        if (data1.getElementId().equals(data.getElementId())) {
                            data1.setName(name);
                            updataCach();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新节点昵称 需要更新缓存
     *
     * @param iotId
     * @param name
     */
    @Override
    public void upDataDeviceNickName(String iotId, String name) {
        // Renames only DeviceData entries, matched by iotId. renameSuccess is reported even when
        // no entry matched.
        for (HomeDevice homeDevice : homeDeviceList) {
            if (homeDevice instanceof DeviceData) {
                DeviceData deviceData = (DeviceData) homeDevice;
                if (deviceData != null && !TextUtils.isEmpty(deviceData.getIotId())) {
                    if (deviceData.getIotId().equals(iotId)) {
                        deviceData.setNickName(name);

                        updataCach();
                        break;
                    }
                }
            }
        }
        if (view != null && view.get() != null) {
            view.get().renameSuccess();
        }
    }

    @Override
    public void deviceRename(HomeDevice homeDevice, String name) {
        if (homeDevice instanceof DeviceData) {
            RenameDeviceRequest renameDeviceRequest = new RenameDeviceRequest();
            renameDeviceRequest.iotId = ((DeviceData) homeDevice).getIotId();
            renameDeviceRequest.nickName = name;
            CloudUtils.renameDevice(renameDeviceRequest, new IPresenterListener() {
                @Override
                public void onSuccess(PresenterRequest presenterRequest, PresenterResponse presenterResponse) {
                    //更新本地列表
                    upDataDeviceNickName((DeviceData) homeDevice, name);
                    if (view != null && view.get() != null) {
                        view.get().renameSuccess();
                    }
                    // This second update runs on the I/O scheduler after the view has already
                    // reported success. Its outcome is never shown to the user.
                    Map<String, String> params = new HashMap<>();
                    params.put("iotid", ((DeviceData) homeDevice).getIotId());
                    params.put("nickname", name);
                    HttpHelper.INSTANCE.getService().updateDeviceName(params).subscribeOn(Schedulers.io())
                            .subscribe(new BaseObserver<MXBaseBean<MXEmptyBean>>() {
                                @Override
                                public void onFinish(MXBaseBean<MXEmptyBean> bean) {
                                    super.onFinish(bean);
                                }
                            });
                }

                @Override
                public void onFail(PresenterRequest presenterRequest, AError error) {
                    if (view != null && view.get() != null) {
                        // A 513 code always shows the network-exception text here; no flag is
                        // checked, unlike the unbind paths.
                        if (error.getCode() == 513) {
                            view.get().showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                        } else {
                            view.get().showToast(error.getMsg());
                        }
                    }
                }
            });
        } else if (homeDevice instanceof DeviceControlGroupData) {
            final DeviceControlGroupData data = (DeviceControlGroupData) homeDevice;
            // The other three arguments are passed as null, so only the group's name is supplied
            // in this call.
            MXIlopHelper.INSTANCE.updateGroup(Integer.parseInt(data.getElementId()),
                    name,
                    null,
                    null,
                    null,
                    new ApiDataCallBack<Integer>() {
                        @Override
                        public void onSuccess(Integer result) {
                            //更新本地列表
                            upDataDeviceNickName(homeDevice, name);
                            if (view != null && view.get() != null) {
                                view.get().renameSuccess();
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            if (view != null && view.get() != null) {
                                view.get().showToast(msg);
                            }
                        }
                    });
        }
    }

    @Override
    public void deviceShareList(List<HomeDevice> homeDeviceList) {
        // Only DeviceData entries are shared. Control groups in the selection are skipped without
        // a message.
        ArrayList<String> iotIdList = new ArrayList<>();
        for (int i = 0; i < homeDeviceList.size(); i++) {
            if (homeDeviceList.get(i) instanceof DeviceData) {
                iotIdList.add(((DeviceData) homeDeviceList.get(i)).getIotId());
            }
        }
        // The limit is inclusive: 20 devices open the share page. Example: with 21 selected, the
        // toast is formatted with 21 and nothing is opened.
        if (iotIdList.size() > SHARE_DEVICE_MAX_NUM) {
            if (view != null && view.get() != null) {
                String msg = String.format(AApplication.getInstance().getString(R.string.device_share_max_tip), iotIdList.size());
                view.get().showToast(msg);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(INTENT_SHARE_IOT_ID_LIST, iotIdList);
            if (view != null && view.get() != null) {
                view.get().openPlugin("https://com.belderix.bta/page/share/adduser", bundle);
            }
        }
    }

    /**
     * 控制设备开关，使用 LightSwitch、PowerSwitch 或 WorkSwitch 属性字段
     */
    @Override
    public void controlDeviceSwtich(IotIdPresenterRequest presenterRequest, final int newValue) {
        // The device is looked up by iotId in the current list. A device no longer in the list, or
        // one with no properties, is skipped with only a log line.
        final DeviceData deviceData = (DeviceData) getHomeDevice(presenterRequest.iotId);
        if (deviceData == null || deviceData.getPropertyList() == null
                || deviceData.getPropertyList().size() == 0) {
            ALog.d(TAG, "开启失败");
            return;
        }

        boolean hasDeviceSwitch = false;
        // The command is sent for the first property whose identifier is LightSwitch, PowerSwitch
        // or WorkSwitch. The loop breaks after that, so a device with several switches only has
        // the first one changed.
        for (final DeviceData.DeviceProperty property : deviceData.getPropertyList()) {
            Log.e("DeviceProperty.Identifier", property.getIdentifier());
            if (property != null && property.getIdentifier().equals("LightSwitch")
                    || property.getIdentifier().equals("PowerSwitch")
                    || property.getIdentifier().equals("WorkSwitch")) {
                // The payload has the form {"iotId":"<iotId>","items":{"PowerSwitch":1}}. The
                // property's own identifier is used as the key.
                Map<String, Object> items = new HashMap<>();
                items.put(property.getIdentifier(), newValue);
                Map<String, Object> map = new HashMap<>();
                map.put("iotId", presenterRequest.iotId);
                map.put("items", items);
                String data = JSON.toJSONString(map);
                // Reuses the cached PanelDevice. A new one is subscribed to all events through the
                // shared notifier and cached before use, so later pushes for this device reach the
                // notifier too.
                PanelDevice panelDevice = mDevicesList.get(presenterRequest.iotId);
                if (null == panelDevice) {
                    panelDevice = new PanelDevice(presenterRequest.iotId);
                    panelDevice.subAllEvents(mDeviceStatusAndProChangeNotifier, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean nbl, Object devListResponse) {
                            ALog.d(TAG, "subAllDeviceEvent onComplete b:" + nbl);
                        }
                    });
                    mDevicesList.put(presenterRequest.iotId, panelDevice);
                }
                // init is started if it has not run yet. setProperties is issued right after it
                // without waiting for init's callback.
                if (!panelDevice.isInit()) {
                    panelDevice.init(null, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean b, Object o) {
                        }
                    });
                }

                panelDevice.setProperties(data, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object data) {
                        ALog.d(TAG, "controlDeviceSwtich setProperties isSuccess:" + isSuccess + " data:" + GsonUtils.toJson(data) + " newValue:" + newValue);
                        if (isSuccess) {
                            MxProduct mxProduct = ProductConfig.getMxProductByProductKey(deviceData.getProductKey());
                            // For products whose category_id is 100101, a second setProperties
                            // sends NightLightSwitch with the same value. The list is updated only
                            // after that second call succeeds; otherwise the result is checked at
                            // once.
                            if (mxProduct != null && 100101 == mxProduct.getCategory_id()) {
                                Map<String, Object> items = new HashMap<>();
                                items.put("NightLightSwitch", newValue);
                                Map<String, Object> map = new HashMap<>();
                                map.put("iotId", presenterRequest.iotId);
                                map.put("items", items);
                                String nightData = JSON.toJSONString(map);
                                setWIFICeilingNightProperties(mDevicesList.get(presenterRequest.iotId), nightData, presenterRequest, property, newValue);
                            } else {
                                doSetPropertiesSuccess(data, presenterRequest, property, newValue);
                            }
                        } else {
                            // Only an AError payload produces feedback. Codes 29004 and 9201 have
                            // their own messages, and code 513 or the "alinkErrorDomain" domain
                            // gives the network message. Other codes show the error's text, and a
                            // payload that is not an AError shows nothing.
                            final AError finalAError;
                            if (data != null && data instanceof AError) {
                                finalAError = (AError) data;
                            } else {
                                finalAError = null;
                            }
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null && view.get() != null) {
                                        if (finalAError != null) {
                                            if (finalAError.getCode() == 29004) {
                                                view.get().showToast(AApplication.getInstance().getResources().getString(R.string.page_device_device_unbind_or_cancel_shared));
                                            } else if (9201 == finalAError.getCode()) {
                                                view.get().showToast(AApplication.getInstance().getResources().getString(R.string.page_device_device_offline));
                                            } else if (finalAError.getCode() == 513 || "alinkErrorDomain".equals(finalAError.getDomain())) {
                                                view.get().showToast(AApplication.getInstance().getResources().getString(R.string.page_device_network_exception_check_network));
                                            } else {
                                                view.get().showToast(finalAError.getMsg());
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                hasDeviceSwitch = true;
                break;
            }
        }
        // A device with no supported switch property is skipped with only a log line, and the view
        // gets no feedback.
        if (!hasDeviceSwitch) {
            ALog.d(TAG, "开启失败");
        }
    }

    /**
     * Switches a whole group through the cloud by setting LightSwitch on its master device. The
     * master gets the same cached, subscribed PanelDevice that single devices get.
     */
    private void controlMasterDeviceSwtich(final DeviceControlGroupData deviceControlGroupData, final int swtich) {
        Map<String, Object> items = new HashMap<>();
        items.put("LightSwitch", swtich);
        Map<String, Object> map = new HashMap<>();
        map.put("iotId", deviceControlGroupData.getMasterDeviceIotId());
        map.put("items", items);
        String data = JSON.toJSONString(map);
        PanelDevice panelDevice = mDevicesList.get(deviceControlGroupData.getMasterDeviceIotId());
        if (null == panelDevice) {
            panelDevice = new PanelDevice(deviceControlGroupData.getMasterDeviceIotId());
            panelDevice.subAllEvents(mDeviceStatusAndProChangeNotifier, new IPanelCallback() {
                @Override
                public void onComplete(boolean nbl, Object devListResponse) {
                    ALog.d(TAG, "subAllDeviceEvent onComplete b:" + nbl);
                }
            });
            mDevicesList.put(deviceControlGroupData.getMasterDeviceIotId(), panelDevice);
        }
        if (!panelDevice.isInit()) {
            panelDevice.init(null, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                }
            });
        }

        panelDevice.setProperties(data, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                ALog.d(TAG, "controlDeviceSwtich setProperties isSuccess:" + isSuccess + " data:" + GsonUtils.toJson(data) + " newValue:" + swtich);
                if (isSuccess) {
                    // A successful callback alone updates the group row, for example with value
                    // "1". No response code is checked here, unlike the single-device path.
                    updateControlGroupSwitchValue(deviceControlGroupData.getMasterDeviceIotId(), "LightSwitch", swtich + "");
                } else {
                    final AError finalAError;
                    if (data != null && data instanceof AError) {
                        finalAError = (AError) data;
                    } else {
                        finalAError = null;
                    }
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null && view.get() != null) {
                                if (finalAError != null) {
                                    if (finalAError.getCode() == 29004) {
                                        view.get().showToast(AApplication.getInstance().getResources().getString(R.string.page_device_device_unbind_or_cancel_shared));
                                    } else if (9201 == finalAError.getCode()) {
                                        view.get().showToast(AApplication.getInstance().getResources().getString(R.string.page_device_device_offline));
                                    } else if (finalAError.getCode() == 513 || "alinkErrorDomain".equals(finalAError.getDomain())) {
                                        view.get().showToast(AApplication.getInstance().getResources().getString(R.string.page_device_network_exception_check_network));
                                    } else {
                                        view.get().showToast(finalAError.getMsg());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Second step for the category handled in controlDeviceSwtich. It sets the night-light switch
     * on the same PanelDevice. The list is updated only on success; a failure here gives no
     * message.
     */
    private void setWIFICeilingNightProperties(final PanelDevice panelDevice,
                                               String data, final IotIdPresenterRequest presenterRequest, final DeviceData.DeviceProperty property, final int newValue) {
        panelDevice.setProperties(data, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (isSuccess) {
                    doSetPropertiesSuccess(data, presenterRequest, property, newValue);
                }
            }
        });
    }

    /**
     * Parses the SDK payload's string form into the request's response class. Only code 200 counts
     * as success and updates the property, for example PowerSwitch to "1". A null payload or a
     * parse failure gives neither an update nor a toast.
     */
    private void doSetPropertiesSuccess(Object data, final IotIdPresenterRequest presenterRequest, final DeviceData.DeviceProperty property, final int newValue) {
        PresenterResponse response;
        if (data != null) {
            try {
                response = JSON.parseObject(data.toString(), presenterRequest.responseClass);
            } catch (Exception e) {
                ALog.e(TAG, "turnOffDevice setProperties onComplete e:" + e.toString());
                response = null;
            }
        } else {
            response = null;
        }
        if (response != null && response.code == 200) {
            updateDeviceSwitchValue(presenterRequest.iotId, property.getIdentifier(), newValue + "");
        } else {
            final AError finalAError;
            if (response != null) {
                finalAError = new AError();
                finalAError.setCode(response.code);
                finalAError.setMsg(response.localizedMsg);
            } else {
                finalAError = null;
            }
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null && view.get() != null) {
                        if (finalAError != null) {
                            // Code 29004 shows a message and removes the device from the list,
                            // because the cloud answered with that code for this iotId. The view
                            // is then told that a deletion happened.
                            if (finalAError.getCode() == 29004) {
                                view.get().showToast(AApplication.getInstance().getResources().getString(R.string.page_device_device_unbind_and_rebind));
                                // removeDevice changes the list being looped over. The break right
                                // after it stops the loop before the iterator can throw
                                // ConcurrentModificationException.
                                for (HomeDevice homeDevice : homeDeviceList) {
                                    if (homeDevice instanceof DeviceData) {
                                        DeviceData deviceData1 = (DeviceData) homeDevice;
                                        if (presenterRequest.iotId.equals(deviceData1.getIotId())) {
                                            removeDevice(deviceData1);
                                            view.get().delDeviceSuccess();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                view.get().showToast(finalAError.getMsg());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up by iotId across both kinds of entry: DeviceData by its own iotId and groups by
     * their master iotId. The first match in list order is returned, and null when nothing
     * matches.
     */
    @Override
    public HomeDevice getHomeDevice(String iotId) {
        for (HomeDevice homeDevice : homeDeviceList) {
            if (homeDevice instanceof DeviceData) {
                DeviceData deviceData1 = (DeviceData) homeDevice;
                if (deviceData1 != null && !deviceData1.getIotId().isEmpty()) {
                    if (deviceData1.getIotId().equals(iotId)) {
                        return deviceData1;
                    }
                }
            } else if (homeDevice instanceof DeviceControlGroupData) {
                DeviceControlGroupData deviceData1 = (DeviceControlGroupData) homeDevice;
                if (deviceData1 != null && !deviceData1.getMasterDeviceIotId().isEmpty()) {
                    if (deviceData1.getMasterDeviceIotId().equals(iotId)) {
                        return deviceData1;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public DeviceControlGroupData getControlGroupData(String iotId) {
        return null;
    }

    @Override
    public void updateDeviceSwitchValue(final String iotId, final String identifier, final String value) {
        // index counts the entries before the match and becomes the row position to refresh.
        // Example: a match at the third entry gives position 2. With no match it ends equal to the
        // list size.
        int index = 0;
        for (HomeDevice homeDevice : homeDeviceList) {
            if (homeDevice instanceof DeviceData) {
                DeviceData deviceData = (DeviceData) homeDevice;
                if (!TextUtils.isEmpty(deviceData.getIotId())) {
                    // Both the iotId and the identifier are compared case-insensitively. Only the
                    // first property with the identifier is changed, and the cache is saved only
                    // when such a property exists.
                    if (deviceData.getIotId().equalsIgnoreCase(iotId)) {
                        if (deviceData.getPropertyList() != null && !deviceData.getPropertyList().isEmpty()) {
                            for (DeviceData.DeviceProperty property : deviceData.getPropertyList()) {
                                if (property != null && !TextUtils.isEmpty(property.getIdentifier())) {
                                    if (property.getIdentifier().equalsIgnoreCase(identifier)) {
                                        ALog.d(TAG, "updateDeviceSwitchValue iotId:" + deviceData.getIotId() + " identifier:" + property.getIdentifier() + " oldvalue:" + property.getValue() + " value:" + value);
                                        property.setValue(value);
                                        updataCach();
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // The increment comes after the break, so the matched entry's own index is kept
            // instead of the index after it.
            index++;
        }
        final int viewPosition = index;
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null && view.get() != null) {
                    ILog.d(TAG, "updateDeviceSwitchValue viewPosition=" + viewPosition);
                    view.get().updateDeviceItem(viewPosition);
                }
            }
        });
    }

    @Override
    public void deivesSorting(HomeDevice homeDevice, int to) {
    }

    @Override
    public void updateControlGroupSwitchValue(String iotId, String identifier, String value) {
        int index = 0;
        for (HomeDevice homeDevice : homeDeviceList) {
            if (homeDevice instanceof DeviceControlGroupData) {
                DeviceControlGroupData deviceData = (DeviceControlGroupData) homeDevice;
                if (!TextUtils.isEmpty(deviceData.getMasterDeviceIotId())) {
                    if (deviceData.getMasterDeviceIotId().equalsIgnoreCase(iotId)) {
                        // An empty value clears the group's switch state to null. Any other value
                        // must parse as an integer: "01" becomes 1, while a non-numeric string
                        // would throw.
                        if (TextUtils.isEmpty(value)) {
                            deviceData.setSwitchValue(null);
                        } else {
                            deviceData.setSwitchValue(Integer.parseInt(value));
                        }
                        break;
                    }
                }
            }
            index += 1;
        }
        final int viewPosition = index;
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null && view.get() != null) {
                    ILog.d(TAG, "updateDeviceSwitchValue viewPosition=" + viewPosition);
                    view.get().updateDeviceItem(viewPosition);
                }
            }
        });
    }

    @Override
    public void updateDeviceStatus(final String iotId, final Integer status, final String localStatus, final String value) {
        int index = 0;
        for (HomeDevice homeDevice : homeDeviceList) {
            if (homeDevice instanceof DeviceData) {
                DeviceData deviceData = (DeviceData) homeDevice;
                if (!TextUtils.isEmpty(deviceData.getIotId())) {
                    // Status and local status are always overwritten, so passing null clears them.
                    // A non-null value is written only into the first property of the list,
                    // whatever its identifier.
                    if (deviceData.getIotId().equalsIgnoreCase(iotId)) {
                        deviceData.setStatus(status);
                        deviceData.setLocalStatus(localStatus);
                        if (value != null && deviceData.getPropertyList() != null && deviceData.getPropertyList().size() > 0) {
                            deviceData.getPropertyList().get(0).setValue(value);
                        }
                        updataCach();
                        break;
                    }
                }
            }
            index += 1;
        }
        final int viewPosition = index;
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null && view.get() != null) {
                    view.get().updateDeviceItem(viewPosition);
                }
            }
        });
    }

    @Override
    public void updateControlGroupStatus(String iotId, Integer status, String localStatus) {
        int index = 0;
        for (HomeDevice homeDevice : homeDeviceList) {
            if (homeDevice instanceof DeviceControlGroupData) {
                DeviceControlGroupData deviceData = (DeviceControlGroupData) homeDevice;
                if (!TextUtils.isEmpty(deviceData.getMasterDeviceIotId())) {
                    if (deviceData.getMasterDeviceIotId().equalsIgnoreCase(iotId)) {
                        // Unlike updateDeviceStatus, a null argument leaves the stored group field
                        // unchanged, so one field can be updated alone.
                        if (status != null) {
                            deviceData.setMasterDeviceNetStatus(status);
                        }
                        if (localStatus != null) {
                            deviceData.setMasterDeviceLocalStatus(localStatus);
                        }
                        updataCach();
                        break;
                    }
                }
            }
            index += 1;
        }
        final int viewPosition = index;
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null && view.get() != null) {
                    view.get().updateDeviceItem(viewPosition);
                }
            }
        });
    }

    /**
     * Implemented by subclasses to fetch the next page. onLoadMore calls it only while more items
     * are expected, and the result should come back through renderUI with a refreshType other than
     * 1.
     */
    protected abstract void doLoadMore();

    /**
     * Implemented by subclasses to save the current list. It is called after removals, renames,
     * switch value changes and status updates made through this class.
     */
    protected abstract void updataCach();

    /**
     * Returns the value of the first property with a switch identifier, parsed as an Integer.
     * Example: "1" gives 1. An unparsable value such as "on", or a null value, gives null, and the
     * later properties are not checked.
     */
    protected Integer judgeDeviceStatus(List<DeviceData.DeviceProperty> deviceStateArray) {
        if (deviceStateArray != null && !deviceStateArray.isEmpty()) {
            for (DeviceData.DeviceProperty arr : deviceStateArray) {
                if (arr.getIdentifier() != null) {
                    if (arr.getIdentifier().equals("LightSwitch")
                            || arr.getIdentifier().equals("PowerSwitch")
                            || arr.getIdentifier().equals("WorkSwitch")) {
                        try {
                            Integer status = Integer.parseInt(arr.getValue());
                            Log.d(TAG, "judgeDeviceStatus status:" + status + " arr.identifier:" + arr.getIdentifier());
                            return status;
                        } catch (Exception e) {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Edits the entries in place and returns the same list. For NET_OTHER devices that are not
     * gateways and have a mapped UUID, the local status is set from mesh reachability. Groups take
     * their switch value and network status from their master device in deviceDataMap, and
     * "Online" when the master is reachable over the mesh.
     */
    protected List<HomeDevice> processDeviceDataForMehDevice(List<HomeDevice> homelist, Map<String, DeviceData> deviceDataMap) {
        //过滤网关
        for (int i = 0; i < homelist.size(); i++) {
            HomeDevice device = homelist.get(i);
            if (device instanceof DeviceData) {
                DeviceData deviceData = (DeviceData) device;
                if (deviceData.getNetType().equals("NET_OTHER")) {
                    // Gateways and NET_OTHER devices without a stored UUID are left exactly as
                    // loaded.
                    if (deviceData.getCategoryKey().equalsIgnoreCase("GeneralGateway")) {
                        continue;
                    } else {
                        String uuid = MXPreference.INSTANCE.getUUIDByIotId(deviceData.getIotId());
                        if (TextUtils.isEmpty(uuid)) {
                            continue;
                        }
                        boolean meshOnline = DeviceDataCenter.getInstance().isDeviceOnline(uuid);
                        if (meshOnline) {
                            // A device reachable over the mesh is marked locally online, and its
                            // first property value and cloud status are cleared to null. An
                            // unreachable one is only marked "Offline".
                            deviceData.setLocalStatus("Online");
                            if (deviceData.getPropertyList() != null && deviceData.getPropertyList().size() > 0) {
                                deviceData.getPropertyList().get(0).setValue(null);
                            }
                            deviceData.setStatus(null);
                        } else {
                            deviceData.setLocalStatus("Offline");
                        }
                    }
                }
            } else if (device instanceof DeviceControlGroupData) {
                DeviceControlGroupData deviceData = (DeviceControlGroupData) device;
                // The master device's data is used only when it is in the map. Without it, the
                // group keeps its previous switch value and network status.
                if (deviceDataMap.containsKey(deviceData.getMasterDeviceIotId())) {
                    DeviceData masterDeviceData =
                            deviceDataMap.get(deviceData.getMasterDeviceIotId());
                    deviceData.setSwitchValue(judgeDeviceStatus(masterDeviceData.getPropertyList()));
                    deviceData.setMasterDeviceNetStatus(masterDeviceData.getStatus());
                }
                boolean meshOnline = DeviceDataCenter.getInstance().isDeviceOnline(deviceData.getMasterDeviceUUID());
                // Only reachability is written; an unreachable master leaves the group's previous
                // local status unchanged.
                if (meshOnline) {
                    deviceData.setMasterDeviceLocalStatus("Online");
                }
            }
        }
        return homelist;
    }

    /**
     * A refreshType of 1 replaces the list; any other value appends a page. Items are added to
     * homeDeviceList on the calling thread, and the view is notified on the UI thread.
     */
    protected void renderUI(List<HomeDevice> homeDevices, int refreshType, int errorCode) {
        //渲染ui
        if (homeDevices != null && homeDevices.size() > 0) {
            // Appending increments pageNo and then asks the view to show more rows. It also
            // requests the status of all mesh devices, but only while the view is alive.
            if (refreshType != 1) {
                pageNo++;
                this.homeDeviceList.addAll(homeDevices);
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null) {
                            view.get().loadMoreData();
                            //查询mesh节点状态
                            MeshSDK.INSTANCE.fetchAllDeviceStatus();
                        }
                    }
                });
            } else { //刷新
                // The list is cleared and refilled in place, not replaced, so references obtained
                // through deviceListGet stay valid.
                if (this.homeDeviceList == null) {
                    this.homeDeviceList = new ArrayList<>();
                }
                if (this.homeDeviceList.size() > 0) {
                    this.homeDeviceList.clear();
                }
                this.homeDeviceList.addAll(homeDevices);
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null) {
                            view.get().loadDeviceList(homeDeviceList);
                        }
                    }
                });
            }
        } else {
            // An empty refresh clears the list on the UI thread and gives the view the empty list.
            // The panel cache is cleared only when the list was not already empty.
            if (refreshType == 1) {
                // 清空缓存 和页面数据
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (homeDeviceList.size() > 0) {
                            homeDeviceList.clear();
                            mDevicesList.clear();
                        }
                        if (view != null && view.get() != null) {
                            view.get().loadDeviceList(homeDeviceList);
                        }
                    }
                });
            } else {
                //加载更多返回为空
                this.pageNo++;
                // An empty load-more sets totalCount to the current size, so onLoadMore stops
                // requesting. pageNo still advances.
                totalCount = homeDeviceList.size();
            }
        }
    }

    /**
     * 订阅设备和组主设备的全部事件
     */
    protected void subAllDeviceEvent(List<HomeDevice> deviceDataList) {
        // Creates and subscribes one PanelDevice per iotId not already cached, keyed by the
        // device's iotId or a group's master iotId. Entries already in the cache are neither
        // replaced nor subscribed again.
        if (deviceDataList != null && deviceDataList.size() != 0) {
            for (HomeDevice homeDevice : deviceDataList) {
                if (homeDevice instanceof DeviceData) {
                    final DeviceData listDevice = (DeviceData) homeDevice;
                    PanelDevice panelDevice = mDevicesList.get(listDevice.getIotId());
                    if (null == panelDevice) {
                        panelDevice = new PanelDevice(listDevice.getIotId());
                        panelDevice.subAllEvents(mDeviceStatusAndProChangeNotifier,
                                new IPanelCallback() {
                                    @Override
                                    public void onComplete(boolean nbl, Object devListResponse) {
                                        ALog.d(TAG, "subAllDeviceEvent onComplete b:"
                                                + nbl);
                                    }
                                });
                        mDevicesList.put(listDevice.getIotId(), panelDevice);
                    }
                } else if (homeDevice instanceof DeviceControlGroupData) {
                    final DeviceControlGroupData listDevice = (DeviceControlGroupData) homeDevice;
                    PanelDevice panelDevice =
                            mDevicesList.get(listDevice.getMasterDeviceIotId());
                    if (null == panelDevice) {
                        panelDevice =
                                new PanelDevice(listDevice.getMasterDeviceIotId());
                        panelDevice.subAllEvents(mDeviceStatusAndProChangeNotifier,
                                new IPanelCallback() {
                                    @Override
                                    public void onComplete(boolean b, Object response) {
                                        ALog.d(TAG, "subAllDeviceEvent onComplete b:"
                                                + b);
                                    }
                                });
                        mDevicesList.put(listDevice.getMasterDeviceIotId(), panelDevice);
                    }
                }
            }
        } else {
            // A null or empty list only produces a log line, and no subscriptions are made.
            ALog.d(TAG, "subAllDeviceEvent listDevicesResponse empty");
        }
    }
}
