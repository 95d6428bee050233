/*
 * Carries device online-state and property pushes into the home device list presenter. Input
 * arrives two ways: sticky EventBus events on the main thread (mesh node status and rename), and
 * onNotify calls from the panel event callback with a path and a JSON payload. Each handler finds
 * the matching list entry or control group, sometimes re-posts a DeviceStatusForPanelBean on
 * EventBus, and then calls a presenter update method. The presenter is held weakly, so handlers do
 * nothing once it is gone. The constructor registers on EventBus, and destroy must be called to
 * unregister.
 */
package com.belderix.bta.page.device.home.device;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.belderix.bta.event.AliDevicePropertiesEvent;
import com.belderix.bta.event.UpdateDeviceNameEvent;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean;
import com.belderix.bta.page.device.bean.MeshDeviceNodeStatusBean;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * module：设备列表相关类
 * description：长连接订阅，用于监听设备在线状态和数值属性，并刷新设备状态，注意：此类监听的是数值属性无实例属性
 */
public class DeviceStatusAndProChangeNotifier implements IPanelEventCallback {
    public static final String TAG = "DeviceStatusAndProChangeNotifier";

    /**
     * Weak so this listener does not keep the presenter alive; every handler checks get() for null
     * before using it.
     */
    private WeakReference<HomeDeviceContract.Presenter> presenter;

    /**
     * Registration is guarded because EventBus throws when the same subscriber registers twice.
     * Because the subscriptions are sticky, the latest posted mesh-status and rename events are
     * delivered as soon as this registers.
     */
    public DeviceStatusAndProChangeNotifier(HomeDeviceContract.Presenter presenter, int type) {
        super();
        this.presenter = new WeakReference<>(presenter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pairs with the registration in the constructor; without it EventBus keeps a strong reference
     * to this notifier and keeps calling it.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Matches the event's uuid, ignoring case, against the uuid stored for each list entry's
     * iotId, and stops at the first match.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleMeshDeviceStatus(MeshDeviceNodeStatusBean meshDeviceNodeStatusBean) {
        String uuid = meshDeviceNodeStatusBean.getUuid();
        if (presenter.get() == null) {
            return;
        }
        for (Iterator iterator = presenter.get().deviceListGet().iterator(); iterator.hasNext();) {
            HomeDevice device = (HomeDevice) iterator.next();
            // A control group is matched through its master device's iotId, and its status is
            // taken from that master device.
            if ("CONTROL_GROUP".equals(device.getElementType())) {
                //控制组
                DeviceControlGroupData groupData = (DeviceControlGroupData) device;
                String masterDeviceUuid = MXPreference.INSTANCE.getUUIDByIotId(groupData.getMasterDeviceIotId());
                if (masterDeviceUuid.equalsIgnoreCase(uuid)) {
                    //匹配uuid
                    Integer netStatus = groupData.getMasterDeviceNetStatus();
                    String localStatus;
                    // A null status in the event means the stored local status is kept.
                    if (meshDeviceNodeStatusBean.getStatus() == null) {
                        localStatus = groupData.getMasterDeviceLocalStatus();
                    } else {
                        localStatus = meshDeviceNodeStatusBean.getStatus();
                    }
                    // If the event has no main property value and the local status did not change,
                    // there is nothing to update. Example: status null and mainPropertyVal null
                    // resolve to the stored status, so the method returns.
                    if (meshDeviceNodeStatusBean.getMainPropertyVal() == null && localStatus.equals(((DeviceControlGroupData) device).getMasterDeviceLocalStatus())) {
                        return;
                    }
                    // The panel bean is posted only for data whose source is "device"; other
                    // sources update only the list.
                    if (meshDeviceNodeStatusBean.getDataSrc().equals("device")) {
                        EventBus.getDefault().post(new DeviceStatusForPanelBean(groupData.getMasterDeviceIotId(), netStatus, localStatus));
                    }
                    // The net status passed is the stored one; only the local status can change on
                    // this path.
                    presenter.get().updateControlGroupStatus(groupData.getMasterDeviceIotId(), netStatus, localStatus);
                    break;
                }
            } else {
                // Any entry that is not a control group is treated as DeviceData.
                String deviceUuid = MXPreference.INSTANCE.getUUIDByIotId(((DeviceData) device).getIotId());
                if (deviceUuid.equalsIgnoreCase(uuid)) {
                    //匹配uuid
                    Integer netStatus = ((DeviceData) device).getStatus();
                    String localStatus = meshDeviceNodeStatusBean.getStatus() == null ? ((DeviceData) device).getLocalStatus() : meshDeviceNodeStatusBean.getStatus();
                    if (meshDeviceNodeStatusBean.getMainPropertyVal() == null && ((DeviceData) device).getLocalStatus().equals(localStatus)) {
                        return;
                    }
                    if (meshDeviceNodeStatusBean.getDataSrc().equals("device")) {
                        EventBus.getDefault().post(new DeviceStatusForPanelBean(((DeviceData) device).getIotId(), netStatus, localStatus));
                    }
                    // Unlike the group branch, the main property value is passed along, and it may
                    // be null.
                    presenter.get().updateDeviceStatus(((DeviceData) device).getIotId(), netStatus, localStatus, meshDeviceNodeStatusBean.getMainPropertyVal());
                    break;
                }
            }
        }
    }

    /**
     * Sticky rename events are forwarded as iotId plus nickname.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateDeviceName(UpdateDeviceNameEvent event) {
        HomeDeviceContract.Presenter p = presenter.get();
        if (p == null) {
            return;
        }
        p.upDataDeviceNickName(event.getmIotId(), event.getmNickName());
    }

    /**
     * @param iotId iotId
     * @param path  path
     * @param data  数据
     */
    @Override
    public void onNotify(String iotId, String path, Object data) {
        // Filled from the payload's "iotId" field; this is the id the presenter updates use.
        String notifyIotId = null;
        Log.d(TAG, "onNotify iotId:" + iotId + " path:" + path + " data:" + data);

        // Looked up from the callback's iotId; empty when no uuid is stored for it.
        String UUIDByIotId = MXPreference.INSTANCE.getUUIDByIotId(iotId);
        if (path.equalsIgnoreCase("/app/down/thing/status")) {
//当前设备状态变更，如上下线
            JSONObject dataObj = null;
            // A parse failure is logged and leaves dataObj null, so the push is dropped.
            try {
                dataObj = JSON.parseObject(String.valueOf(data));
            } catch (Exception e) {
                Log.e(TAG, "onNotify status notify parseObject error: " + e.toString());
            }
            if (dataObj != null) {
                notifyIotId = dataObj.getString("iotId");
                JSONObject statusValue = dataObj.getJSONObject("status");
                if (statusValue != null) {
                    // fastjson's getIntValue yields 0 when "value" is missing.
                    int value = statusValue.getIntValue("value");
                    Log.d(TAG, "refreshDeviceStatus notifyIotId:" + notifyIotId + " value:" + value);
                    if (presenter == null || presenter.get() == null) {
                        return;
                    }
                    String status;
                    // The text status does not come from the payload; it comes from
                    // DeviceDataCenter's online state for the uuid. Example: a push with value 1
                    // for a device with no stored uuid is reported as net status 1 with "Offline".
                    if (TextUtils.isEmpty(UUIDByIotId) || !DeviceDataCenter.getInstance().isDeviceOnline(UUIDByIotId)) {
                        status = "Offline";
                    } else {
                        status = "Online";
                    }

                    // Posted for every parsed status push, before the presenter is updated.
                    EventBus.getDefault().post(new DeviceStatusForPanelBean(notifyIotId, value, status));

                    // Whether the id is a group is decided by DeviceDataCenter's group node list,
                    // not by the presenter's entries.
                    if (DeviceDataCenter.getInstance().getGroupNodeIotIdList().contains(notifyIotId)) {
                        // 控制组的iotId
                        presenter.get().updateControlGroupStatus(notifyIotId, value, status);
                    } else {
                        presenter.get().updateDeviceStatus(notifyIotId, value, status, null);
                    }
                }
            }
        } else if (path.equalsIgnoreCase("/app/down/thing/properties")) {
//设备属性变更时, 属性上报
            if (TextUtils.isEmpty(UUIDByIotId) && DeviceDataCenter.getInstance().isDeviceOnline(UUIDByIotId)) {
                return;
            }
            JSONObject dataObj = null;
            try {
                dataObj = JSON.parseObject(String.valueOf(data));
            } catch (Exception e) {
                Log.e(TAG, "onNotify status notify parseObject error: " + e.toString());
            }
            if (dataObj != null) {
                notifyIotId = dataObj.getString("iotId");
                JSONObject items = dataObj.getJSONObject("items");
                //发送设备属性消息
                EventBus.getDefault().post(new AliDevicePropertiesEvent(String.valueOf(data)));
                if (presenter == null || presenter.get() == null) {
                    return;
                }
                DeviceData deviceData = null;
                // The entry is looked up with the callback's iotId.
                HomeDevice homeDevice = presenter.get().getHomeDevice(iotId);
                if (homeDevice instanceof DeviceData) {
                    deviceData = (DeviceData) homeDevice;
                } else if (homeDevice instanceof DeviceControlGroupData) {
                    // For a control group only the LightSwitch item is applied; any other items
                    // are ignored and the method returns.
                    JSONObject lightSwitch = items.getJSONObject("LightSwitch");
                    if (lightSwitch != null) {
                        Integer value = lightSwitch.getInteger("value");
                        if (presenter != null && presenter.get() != null) {
                            presenter.get().updateControlGroupSwitchValue(notifyIotId, "LightSwitch", value.toString());
                        }
                    }
                    return;
                }
                // Without stored properties there is nothing to compare the pushed items against.
                if (deviceData == null || deviceData.getPropertyList() == null || deviceData.getPropertyList().isEmpty()) {
                    Log.e(TAG, "properties notify device or propertylist empty");
                    return;
                }
                // Only properties whose identifier appears in items and whose value changed are
                // forwarded. Example: stored "1" with pushed 1 is skipped; pushed 0 calls
                // updateDeviceSwitchValue(id, identifier, "0").
                for (DeviceData.DeviceProperty property : deviceData.getPropertyList()) {
                    if (property == null) {
                        continue;
                    }
                    JSONObject propertyObject = items.getJSONObject(property.getIdentifier());
                    if (propertyObject != null) {
                        Integer value = propertyObject.getInteger("value");
                        if (value == null || value.toString().equalsIgnoreCase(property.getValue())) {
                            Log.w(TAG, "properties notify equalsIgnoreCase identifier:" + property.getIdentifier() + " value:" + value);
                            continue;
                        }
                        Log.d(TAG, "refreshDeviceSwitchValue notifyIotId:" + notifyIotId + " identifier:" + property.getIdentifier() + " value:" + value);
                        if (presenter != null && presenter.get() != null) {
                            presenter.get().updateDeviceSwitchValue(notifyIotId, property.getIdentifier(), value.toString());
                        }
                    }
                }
            }
        }
    }

}
