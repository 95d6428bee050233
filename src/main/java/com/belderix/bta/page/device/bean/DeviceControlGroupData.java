package com.belderix.bta.page.device.bean;

import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

/**
 * A control group in a home's device list (elementType "CONTROL_GROUP"): elementId is the group
 * id, the master device's iot id / uuid stand for the group when it is switched.
 */
public class DeviceControlGroupData extends HomeDevice {
    private String categoryKey;
    private String deviceName;
    private String mac;
    private String masterDeviceUUID;
    private String roomId;

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMasterDeviceUUID() {
        return masterDeviceUUID;
    }

    public void setMasterDeviceUUID(String masterDeviceUUID) {
        this.masterDeviceUUID = masterDeviceUUID;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
