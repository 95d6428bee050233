package belderix.sdk.ilop.belderix_component.ilop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a home's device list: a single device (DeviceData) or a control group. Field
 * names follow the cloud's element list JSON (elementId, elementType "DEVICE"/"CONTROL_GROUP",
 * status 1 online / 3 offline, localStatus "Online"/"Offline" from the mesh heartbeat).
 */
public abstract class HomeDevice implements Serializable {
    private String elementId;
    private String elementType;
    private String iotId;
    private String name;
    private String nickName;
    private String productKey;
    private String productName;
    private String productImage;
    private String netType;
    private String myRole;
    private String roomName;
    private Integer status;
    private String localStatus;
    private Integer switchValue;
    private String masterDeviceIotId;
    private Integer masterDeviceNetStatus;
    private String masterDeviceLocalStatus;
    private List<DeviceData.DeviceProperty> propertyList;
    private boolean check;

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getMyRole() {
        return myRole;
    }

    public void setMyRole(String myRole) {
        this.myRole = myRole;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
    }

    public Integer getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(Integer switchValue) {
        this.switchValue = switchValue;
    }

    public String getMasterDeviceIotId() {
        return masterDeviceIotId;
    }

    public void setMasterDeviceIotId(String masterDeviceIotId) {
        this.masterDeviceIotId = masterDeviceIotId;
    }

    public Integer getMasterDeviceNetStatus() {
        return masterDeviceNetStatus;
    }

    public void setMasterDeviceNetStatus(Integer masterDeviceNetStatus) {
        this.masterDeviceNetStatus = masterDeviceNetStatus;
    }

    public String getMasterDeviceLocalStatus() {
        return masterDeviceLocalStatus;
    }

    public void setMasterDeviceLocalStatus(String masterDeviceLocalStatus) {
        this.masterDeviceLocalStatus = masterDeviceLocalStatus;
    }

    public List<DeviceData.DeviceProperty> getPropertyList() {
        return propertyList;
    }

    public void setPropertyList(List<DeviceData.DeviceProperty> propertyList) {
        this.propertyList = propertyList;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
