/*
 * Loads the chosen home's devices for the all-devices tab page by page, caches each page and feeds
 * the list to the base class for display. A whole-home query resets paging and, the first time,
 * renders the cached page before asking the network; the network path parses the reply on a
 * background task, puts control groups first on page 1, sets group-member devices apart, caches
 * the page and renders it. A failed first page falls back to the cache and shows a toast. Device
 * removals and renames record their room ids, which updataRoomDeviceList posts as one sticky event
 * so room tabs can reload.
 */
package com.belderix.bta.page.device.home.alltab;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.home.HomeCachImp;
import com.belderix.bta.page.device.home.UserHomePresenter;
import com.belderix.bta.page.device.home.device.AbsDevicePresenter;
import com.belderix.bta.page.device.home.device.UpDataDeviceListMessage;
import com.belderix.bta.page.device.home.model.HomeManagerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

import org.greenrobot.eventbus.EventBus;

public class AllDevcieTabPresenter extends AbsDevicePresenter<AllDevcieTabContract.View> implements AllDevcieTabContract.Presenter {

    private static final String TAG = "AllDevcieTabPresenter";

    public static boolean firstInApp = true;

    //移除设备 房间Id
    private List<String> roomIds = new ArrayList<>();

    public AllDevcieTabPresenter(AllDevcieTabContract.View view) {
        super(view);
    }

    @Override
    public void homeAllDeviceQuery(String homeId) {
        // Paging restarts at page 1 on every whole-home query; with an empty home id the counters
        // are still reset but no request is made.
        pageNo = 1;
        totalCount = 0;
        if (!TextUtils.isEmpty(homeId)) {
            homeAllDeviceQuery(homeId, pageNo, pageSize);
        }
    }

    @Override
    public void updataRoomDeviceList() {
        if (roomIds != null && roomIds.size() > 0) {
            // The ids are copied into a new list because roomIds is cleared right after posting,
            // and subscribers must still see the full set.
            List<String> updataRoomIds = new ArrayList<>();
            updataRoomIds.addAll(roomIds);
            ALog.d("EventMessage", "removeDevice-> roomId:" + JSONObject.toJSONString(updataRoomIds));
            UpDataDeviceListMessage updataRoomDeviceListMessage = new UpDataDeviceListMessage();
            updataRoomDeviceListMessage.type = "updataAllRoomDevice";
            updataRoomDeviceListMessage.roomIds = updataRoomIds;
            // Posted sticky so a room tab that subscribes later still receives it; nothing is
            // posted when no room was touched.
            EventBus.getDefault().postSticky(updataRoomDeviceListMessage);
            roomIds.clear();
        }
    }

    private void homeAllDeviceQuery(String homeId, int pageNo, int pageSize) {
        // On the first load the cached page is shown at once, so the list is not empty while the
        // network call runs; loadLocalDevices clears the flag, so this happens once.
        if (isFisrtLoad) {
            //查询网络的同时加载缓存
            String userID = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
            // The cache key combines the user id, the base class's homeID field, the page number
            // and the page size, so each page of each home is cached separately.
            String key = HomeCachImp.getHomeCachImp().getAllDevcieKey(userID, homeID, pageNo, pageSize);
            loadLocalDevices(key, pageNo, pageSize);
        }
        loadNetDevices(homeId, pageNo, pageSize);
    }

    //加载网络设备
    private void loadNetDevices(String homeId, int pageNo, int pageSize) {
        HomeManagerModel.getInstance().userHomeDeviceQuery(homeId, pageNo, pageSize, new ApiDataCallBack() {
            @Override
            public void onSuccess(final Object data) {
                if (data != null) {
                    // Parsing and merging run as a submitted task instead of inside the network
                    // callback.
                    ThreadTools.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = (JSONObject) data;
                            // The server's total is stored for the base class's paging.
                            totalCount = jsonObject.getInteger("total");
                            List<HomeDevice> allDevices = new ArrayList<>();
                            // Control groups from the device data center are added only for page
                            // 1, so later pages do not repeat them; each group node becomes a
                            // CONTROL_GROUP entry carrying its room, master device iotId, product
                            // key and UUID.
                            if (pageNo == 1) {
                                Iterator<? extends Map.Entry<?, MxGroupNode>> iterator = DeviceDataCenter.getInstance().getGroupMasterNodeHashMap().entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<?, MxGroupNode> next = iterator.next();
                                    DeviceControlGroupData deviceControlGroupData = new DeviceControlGroupData();
                                    deviceControlGroupData.setElementType("CONTROL_GROUP");
                                    deviceControlGroupData.setName(next.getValue().getGroupName());
                                    // Appending an empty string turns the group id into the
                                    // element id string.
                                    deviceControlGroupData.setElementId(next.getValue().getGroupId() + "");
                                    deviceControlGroupData.setRoomId(next.getValue().getGroupRoomId());
                                    deviceControlGroupData.setRoomName(next.getValue().getGroupRoomName());
                                    deviceControlGroupData.setMasterDeviceIotId(next.getValue().getIotid());
                                    String product_key = next.getValue().getProduct_key();
                                    deviceControlGroupData.setProductKey(product_key);
                                    String uuid = next.getValue().getUuid();
                                    deviceControlGroupData.setMasterDeviceUUID(uuid);
                                    allDevices.add(deviceControlGroupData);
                                }
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            //设备列表
                            List<DeviceData> deviceDataList = new ArrayList<>();
                            //组内设备列表
                            Map<String, DeviceData> groupNodeDeviceDataList = new HashMap<>();
                            // Only DEVICE elements are kept. Devices whose iotId is in the
                            // group-node list go into a map keyed by iotId instead of the main
                            // list; e.g. three devices with one group member give two list entries
                            // and one map entry.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String elementType = json.getString("elementType");
                                String elementId = json.getString("elementId");
                                if ("DEVICE".equals(elementType)) {
                                    DeviceData deviceData = JSONObject.parseObject(json.toJSONString(), DeviceData.class);
                                    if (deviceData != null) {
                                        deviceData.setIotId(elementId);
                                        if (DeviceDataCenter.getInstance().getGroupNodeIotIdList().contains(elementId)) {
                                            groupNodeDeviceDataList.put(elementId, deviceData);
                                        } else {
                                            deviceDataList.add(deviceData);
                                        }
                                    }
                                }
                            }
                            // Plain devices follow the group entries, so on page 1 groups come
                            // first.
                            allDevices.addAll(deviceDataList);
                            // The member map is passed separately so processDeviceDataForMehDevice
                            // can handle group members apart from the list.
                            processDeviceDataForMehDevice(allDevices, groupNodeDeviceDataList);
                            // The merged page is cached before it is rendered, so the cache holds
                            // what the user sees.
                            updateDeviceCacheInLocal(allDevices, homeId, pageNo, pageSize);
                            // The load-more flag is cleared before rendering, so a scroll during
                            // rendering can request the next page.
                            misDoingLoadMore = false;
                            renderUI(allDevices, pageNo, pageSize);
                            subAllDeviceEvent(allDevices);
                        }
                    }, false);
                } else {
                    // An empty reply is handled as a failure with code 0, which leads to the
                    // generic network-error toast on page 1.
                    onFail(0, "");
                }
            }

            @Override
            public void onFail(int code, String message) {
                misDoingLoadMore = false;
                // Only a failed first page falls back to the cache and shows a toast; a failed
                // later page just clears the load-more flag.
                if (pageNo == 1) {
                    if (HttpHelper.INSTANCE.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
                        String userID = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
                        String key = HomeCachImp.getHomeCachImp().getAllDevcieKey(userID, homeID, pageNo, pageSize);
                        List<HomeDevice> deviceListCach = HomeCachImp.getHomeCachImp().deviceListCachQuery(key);
                        renderUI(deviceListCach, pageNo, pageSize);
                    }
                    // A non-zero code shows the server's message; code 0 shows the localized
                    // network-exception text.
                    if (code != 0) {
                        if (null != view && null != view.get())
                            view.get().showToast(message);
                    } else {
                        if (null != view && null != view.get())
                            view.get().showToast(AApplication.getInstance().getResources().getString(com.belderix.bta.page.device.R.string.thirdparty_network_exception));
                    }
                }
            }
        });
    }

    //加载本地设备
    private void loadLocalDevices(String key, int pageNo, int pageSize) {
        // The cache is read only with a logged-in session, since the key needs the user id.
        if (HttpHelper.INSTANCE.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            List<HomeDevice> deviceListCach = HomeCachImp.getHomeCachImp().deviceListCachQuery(key);
            if (deviceListCach != null && deviceListCach.size() > 0) {
                if (deviceListCach.get(0) instanceof DeviceData) {
                }
            }
            renderUI(deviceListCach, pageNo, pageSize);
        }
        // Cleared even without a session, so the cache is tried at most once per presenter.
        isFisrtLoad = false;
    }

    /**
     * Builds a device list from a reply array without the group handling of loadNetDevices:
     * non-DEVICE elements and group-member devices are dropped, and no control groups are added.
     */
    protected List<HomeDevice> parseDeviceData(JSONArray jsonArray) {
        //本地设备列表
        List<HomeDevice> deviceDataList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            String elementType = json.getString("elementType");
            String elementId = json.getString("elementId");
            if ("DEVICE".equals(elementType)) {
                if (!DeviceDataCenter.getInstance().getGroupNodeIotIdList().contains(elementId)) {
                    DeviceData deviceData = JSONObject.parseObject(json.toJSONString(), DeviceData.class);
                    if (deviceData != null) {
                        deviceData.setIotId(elementId);
                        deviceDataList.add(deviceData);
                    }
                }
            }
        }
        return deviceDataList;
    }

    //更新设备缓存
    public static void updateDeviceCacheInLocal(List<HomeDevice> deviceDataList, String homeID, int pageNo, int pageSize) {
        if (HttpHelper.INSTANCE.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            String userID = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
            String key = HomeCachImp.getHomeCachImp().getAllDevcieKey(userID, homeID, pageNo, pageSize);
            HomeCachImp.getHomeCachImp().saveOrUpDataDevice(key, deviceDataList);
        }
    }

    @Override
    protected void doLoadMore() {
        // Only one load-more at a time; loadNetDevices clears the flag once a page has been
        // parsed or the request fails.
        if (misDoingLoadMore) {
            return;
        }
        misDoingLoadMore = true;
        // The page after the current one is requested for the base class's homeID field.
        loadNetDevices(homeID, pageNo + 1, pageSize);
    }

    @Override
    protected void updataCach() {
        // userID stays empty without a logged-in session, which skips the cache write below.
        String userID = "";
        if (HttpHelper.INSTANCE.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            userID = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
        }
        if (!TextUtils.isEmpty(userID)) {
            // The whole in-memory list is saved under the page-1 key with size 20, replacing that
            // cached page; e.g. after a reorder the full reordered list becomes page 1 in the
            // cache.
            String key = HomeCachImp.getHomeCachImp().getAllDevcieKey(userID, homeID, 1, 20);
            HomeCachImp.getHomeCachImp().saveOrUpDataDevice(key, homeDeviceList);
        }

    }

    @Override
    public void deivesSorting(HomeDevice homeDevice, int toPosition) {
        // A null device or a target position of -1 sends no request.
        if (homeDevice == null || toPosition == -1) {
            return;
        }
        String deviceId = "";
        // Items that are not DeviceData are sent with an empty device id.
        if (homeDevice instanceof DeviceData) {
            deviceId = ((DeviceData) homeDevice).getIotId();
        }
        HomeManagerModel.getInstance().userHomeDeviceReorder(homeID, deviceId, toPosition, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                ALog.d(TAG, "排序完成");
                // The cache is rewritten only after the server accepts the new order; a failure is
                // only logged.
                updataCach();
            }

            @Override
            public void onFail(int code, String message) {
                ALog.d(TAG, "排序失败");
            }
        });
    }

    @Override
    protected void removeDevice(HomeDevice keyHomeDevice) {
        super.removeDevice(keyHomeDevice);
        // The base removal runs first; the device's room is then recorded, skipping empty ids and
        // duplicates, for the next updataRoomDeviceList.
        if (keyHomeDevice instanceof DeviceData) {
            DeviceData deviceData = (DeviceData) keyHomeDevice;
            if (!TextUtils.isEmpty(deviceData.getRoomId())) {
                if (!roomIds.contains(deviceData.getRoomId())) {
                    roomIds.add(deviceData.getRoomId());
                }
            }
        }

    }

    @Override
    protected void upDataDeviceNickName(HomeDevice keyHomeDevice, String nickName) {
        super.upDataDeviceNickName(keyHomeDevice, nickName);
        // A rename is recorded the same way as a removal, so the device's room tab reloads after
        // the edit session ends.
        if (keyHomeDevice instanceof DeviceData) {
            DeviceData deviceData = (DeviceData) keyHomeDevice;
            if (!TextUtils.isEmpty(deviceData.getRoomId())) {
                if (!roomIds.contains(deviceData.getRoomId())) {
                    roomIds.add(deviceData.getRoomId());
                }
            }
        }
    }

    /*
     * 连接设备并获取状态
     */
    @Override
    public void loadMesh() {
        // Delegates to the static connect-and-status call on UserHomePresenter; this presenter
        // passes nothing to it.
        UserHomePresenter.connctDeviceAndGetStatus();
    }

    @Override
    public void gruopUpdataForDel(String groupId) {

    }

    @Override
    public void gruopUpdataForEdit(String groupId, String groupName) {

    }
}
