/*
 * Data holder for one device in the account's device list. It adds place, kind, MAC, gateway
 * links, ownership and modification time to the fields of HomeDevice. Every field is a plain
 * property with a getter and a setter and no checks, so nulls and zeros pass through unchanged.
 * The nested DeviceProperty is a serializable pair of a thing-model identifier and its value kept
 * as text.
 */
package belderix.sdk.ilop.belderix_component.ilop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A device bound to the account as the cloud lists it, with its place (home, room), its kind
 * (category, node type GATEWAY/DEVICE) and the switch-like properties shown on the home page.
 */
public class DeviceData extends HomeDevice {
    private String deviceName;
    private String categoryKey;
    private String categoryImage;
    /**
     * Kept as raw text rather than an enum, so tests for the node type compare strings exactly,
     * case included.
     */
    private String nodeType;
    private String homeId;
    private String homeName;
    private String roomId;
    private String mac;
    private String masterDeviceUUID;
    /**
     * Null until set; the setter stores the caller's list itself, so later changes to that list
     * show up here.
     */
    private List<String> subDeviceIotIdList;
    private int owned;
    private long gmtModified;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

    public List<String> getSubDeviceIotIdList() {
        return subDeviceIotIdList;
    }

    /**
     * Assigns the reference; no copy is made and null is accepted.
     */
    public void setSubDeviceIotIdList(List<String> subDeviceIotIdList) {
        this.subDeviceIotIdList = subDeviceIotIdList;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    /**
     * One thing-model property of the device, e.g. identifier "LightSwitch" with value "1".
     */
    public static class DeviceProperty implements Serializable {
        private String identifier;
        /**
         * Kept as text even for numeric properties, so readers parse it themselves, for example
         * "1" for a switch that is on.
         */
        private String value;

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
