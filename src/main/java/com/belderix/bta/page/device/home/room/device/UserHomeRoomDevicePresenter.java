/*
 * Loads one room's device list page by page. While isFisrtLoad is set it renders the cached page
 * first, then fetches from the server through RoomManagerModel. Server replies are parsed in a
 * submitted task: page one is prefixed with the room's control groups, and group member devices
 * are set aside for separate processing. The result is cached per user, home, room, page and page
 * size before rendering. Replies for a home or room that changed meanwhile are dropped, and
 * misDoingLoadMore keeps load-more requests from overlapping. A reorder is sent to the server and
 * refreshes the cache on success.
 */
package com.belderix.bta.page.device.home.room.device;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.home.HomeCachImp;
import com.belderix.bta.page.device.home.device.AbsDevicePresenter;
import com.belderix.bta.page.device.room.model.RoomManagerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup;
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

public class UserHomeRoomDevicePresenter extends AbsDevicePresenter<UserHomeRoomDeviceContract.View> implements UserHomeRoomDeviceContract.Presenter {
    private static final String TAG = "UserHomeRoomDevicePresenter";

    public UserHomeRoomDevicePresenter(UserHomeRoomDeviceContract.View view) {
        super(view);
    }

    /**
     * 二级页面房间ID
     */
    private String roomId;

    @Override
    protected void doLoadMore() {
        // Only one load-more request runs at a time. The flag is cleared after a fetched page has
        // been processed, or when the request fails or its reply is dropped.
        if(misDoingLoadMore){
            return;
        }
        misDoingLoadMore=true;
        userHomeRoomDeviceQuery(homeID, roomId, pageNo + 1, pageSize);
    }

    @Override
    protected void updataCach() {
        // Writes the whole current homeDeviceList under the page-1, size-20 key for the current
        // user, home and room, and only when the session yields a non-empty user ID.
        String userId = "";
        if (OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            userId = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
        }
        if (!TextUtils.isEmpty(userId)) {
            updateDeviceCacheInLocal(1,20,homeDeviceList);
        }

    }

    @Override
    public void upDataRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void userHomeRoomDeviceQuery() {
        // A refresh restarts paging at page one; the fragment also calls this when a refresh event
        // matches its room.
        pageNo = 1;
        userHomeRoomDeviceQuery(homeID, roomId, pageNo, pageSize);
    }

    @Override
    public String romeIDGet() {
        return roomId;
    }

    public void userHomeRoomDeviceQuery(final String homeId, final String roomId, final int pageNo, final int pageSize) {
        // When isFisrtLoad is set, the cached page is rendered before the network request starts;
        // loadLocalDevices clears the flag on every call.
        if(isFisrtLoad){
            loadLocalDevices(pageNo, pageSize);
        }
        loadNetDevices(homeId, roomId, pageNo, pageSize);
    }

    /**
     * 加载在线网络设备
     *
     * @param homeId
     * @param roomId
     * @param pageNo
     * @param pageSize
     */
    private void loadNetDevices(final String homeId, final String roomId, final int pageNo, final int pageSize) {
        RoomManagerModel.getInstance().getRoomDeviceListInfo(homeId, roomId, pageNo, pageSize, new ApiDataCallBack() {
            @Override
            public void onSuccess(final Object data) {
                // The request captured homeId and roomId. If the current values differ, for
                // example after switching from room r1 to r2, the reply is stale and only the
                // load-more flag is released.
                if (homeId.equals(homeID) && roomId.equals(UserHomeRoomDevicePresenter.this.roomId)) {
                    if (data != null) {
                        ThreadTools.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject object = (JSONObject) data;
                                // totalCount is overwritten from the reply's total field on every
                                // page, not only on page one.
                                totalCount = object.getInteger("total");
                                final List<HomeDevice> list = new ArrayList<>();
                                // Control groups are added only on the first page, so later pages
                                // do not add them again.
                                if (pageNo == 1) {
                                    List<MxDeviceGroup> mxDeviceGroups = DeviceDataCenter.getInstance().getGroupHashMap().get(roomId);
                                    if (mxDeviceGroups != null) {
                                        for (MxDeviceGroup mxDeviceGroup : mxDeviceGroups) {
                                            DeviceControlGroupData deviceControlGroupData = new DeviceControlGroupData();
                                            deviceControlGroupData.setElementType("CONTROL_GROUP");
                                            deviceControlGroupData.setName(mxDeviceGroup.getName());
                                            deviceControlGroupData.setElementId("" + mxDeviceGroup.getGroup_id());
                                            deviceControlGroupData.setRoomId(mxDeviceGroup.getRoomid());
                                            deviceControlGroupData.setRoomName(mxDeviceGroup.getRoom_name());
                                            // The first node with is_master == 1 supplies the
                                            // group's IoT ID, product key and UUID; if no node is
                                            // marked, these stay unset.
                                            for (MxGroupNode mxGroupNode : mxDeviceGroup.getNodes()) {
                                                if (mxGroupNode.is_master() == 1) {
                                                    deviceControlGroupData.setMasterDeviceIotId(mxGroupNode.getIotid());
                                                    deviceControlGroupData.setProductKey(mxGroupNode.getProduct_key());
                                                    deviceControlGroupData.setMasterDeviceUUID(mxGroupNode.getUuid());
                                                    break;
                                                }
                                            }
                                            list.add(deviceControlGroupData);
                                        }
                                    }
                                }
                                JSONArray deviceArray = object.getJSONArray("data");
                                Map<String, DeviceData> tempDeviceDatas = new HashMap<>();
                                for (int i = 0; i < deviceArray.size(); i++) {
                                    DeviceData deviceData = JSONObject.parseObject(deviceArray.get(i).toString(), DeviceData.class);
                                    if (deviceData != null) {
                                        // A device whose IoT ID belongs to any control group is
                                        // kept out of the list and passed separately, keyed by IoT
                                        // ID, to processDeviceDataForMehDevice. If two entries
                                        // share an ID, the later one wins.
                                        if (DeviceDataCenter.getInstance().getGroupNodeIotIdList().contains(deviceData.getIotId())) {
                                            // 存在组里面 放到另一个列表
                                            tempDeviceDatas.put(deviceData.getIotId(), deviceData);
                                        } else {
                                            list.add(deviceData);
                                        }
                                    }
                                }
                                processDeviceDataForMehDevice(list, tempDeviceDatas);
                                // The cache is written before rendering, under this request's page
                                // number and size, so loadLocalDevices and the failure fallback
                                // find the same page later.
                                updateDeviceCacheInLocal(pageNo,pageSize,list);
                                // Releasing the flag here lets the next doLoadMore request the
                                // following page.
                                misDoingLoadMore=false;
                                renderUI(list,pageNo,pageSize);
                            }
                        }, false);

                    } else {
                        // A null reply is treated as a failure with code 0, so on page one the
                        // user sees the generic network-exception text.
                        onFail(0, "");
                    }
                } else {
                    misDoingLoadMore=false;
                }


            }

            @Override
            public void onFail(int errorCode, String message) {
                // The flag is released before the stale check, so a failed request never blocks
                // later load-more calls.
                misDoingLoadMore=false;
                if (homeId.equals(homeID) && roomId.equals(UserHomeRoomDevicePresenter.this.roomId)) {
                    // When page one fails for a logged-in user, the cached copy of page one for
                    // this home and room is rendered instead, whatever the lookup returns.
                    if (pageNo == 1 && HttpHelper.INSTANCE.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null &&
                            OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
                        String userId = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
                        String cacheKey = HomeCachImp.getHomeCachImp().getRoomDeviceKey(userId, homeID, roomId, pageNo, pageSize);
                        List<HomeDevice> list = HomeCachImp.getHomeCachImp().deviceListCachQuery(cacheKey);
                        renderUI(list,pageNo,pageSize);
                    }
                    if (pageNo == 1) {
                        // Errors are shown only for page one: a non-zero code shows the server's
                        // message, while code 0 shows the localized network-exception text.
                        if (errorCode != 0) {
                            if (view != null && view.get() != null) {
                                view.get().showToast(message);
                            }
                        } else {
                            if (view != null && view.get() != null) {
                                view.get().showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载本地缓存设备
     *
     * @param pageNo
     * @param pageSize
     */
    private void loadLocalDevices(final int pageNo, final int pageSize) {
        // Without a login and a session there is no user ID for the cache key, so nothing is
        // rendered from the cache. isFisrtLoad is still cleared below.
        if (HttpHelper.INSTANCE.isLogin() && OpenAccountSDK.getService(OpenAccountService.class) != null &&
                OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            String userId = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
            String cacheKey = HomeCachImp.getHomeCachImp().getRoomDeviceKey(userId, homeID, roomId, pageNo, pageSize);
            List<HomeDevice> list = HomeCachImp.getHomeCachImp().deviceListCachQuery(cacheKey);
            if (list != null && list.size() > 0) {
                boolean isDeviceData = list.get(0) instanceof DeviceData;
            }
            renderUI(list,pageNo,pageSize);
        }
        isFisrtLoad = false;
    }

    private void updateDeviceCacheInLocal(int pageNo,int pageSize,List<HomeDevice> list){
        OpenAccountService service = OpenAccountSDK.getService(OpenAccountService.class);
        // Without a session the write is skipped silently. The key uses the presenter's current
        // homeID and roomId fields.
        if (service == null || service.getSession() == null) {
            return;
        }
        String userId = service.getSession().getUserId();
        String cacheKey = HomeCachImp.getHomeCachImp().getRoomDeviceKey(userId, homeID, roomId, pageNo, pageSize);
        HomeCachImp.getHomeCachImp().saveOrUpDataDevice(cacheKey, list);
    }

    @Override
    public void deivesSorting(HomeDevice device, int index) {
        super.deivesSorting(device, index);
        // An index of -1 skips the server call. A device that is not a DeviceData is sent with an
        // empty device ID.
        if (device != null && index != -1) {
            String deviceId = "";
            if (device instanceof DeviceData) {
                deviceId = ((DeviceData) device).getIotId();
            }
            RoomManagerModel.getInstance().roomDeiveReOrder(homeID, roomId, deviceId, index, new ApiDataCallBack() {
                @Override
                public void onSuccess(Object data) {
                    ALog.d(TAG, "排序完成");
                    // On success the in-memory list is written back through updataCach; a failure
                    // is only logged.
                    updataCach();
                }

                @Override
                public void onFail(int errorCode, String message) {
                    ALog.d(TAG, "排序失败");
                }
            });
        }
    }

    public static boolean firstInApp = true;


    @Override
    public void loadMesh() {

    }

}
