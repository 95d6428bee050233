/*
 * Describes one device for a scene and the list of its messages, each a DeviceMessage carrying its
 * own push setting, and makes it a Parcelable. writeToParcel puts out the five identifying strings
 * and then the typed message list, and the Parcel constructor reads them in the same order. Only
 * the fields declared here go into the parcel.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;

import com.belderix.bta.page.scene.data.DeviceMessage;

import java.util.List;

/**
 * Sends a device's messages: which of its messages are pushed (each DeviceMessage's pushSwitch
 * "ON"/"OFF").
 */
public class DeviceMessageAction extends TCA implements Parcelable {
    private String iotId;
    private String deviceName;
    private String nickName;
    private String image;
    private String status;
    private List<DeviceMessage> deviceMessageList;

    public DeviceMessageAction() {
    }

    /**
     * The list is rebuilt element by element through DeviceMessage.CREATOR, matching
     * writeTypedList below. A null list written there comes back as null, and an empty one comes
     * back as an empty ArrayList.
     */
    protected DeviceMessageAction(Parcel in) {
        iotId = in.readString();
        deviceName = in.readString();
        nickName = in.readString();
        image = in.readString();
        status = in.readString();
        deviceMessageList = in.createTypedArrayList(DeviceMessage.CREATOR);
    }

    public static final Creator<DeviceMessageAction> CREATOR = new Creator<DeviceMessageAction>() {
        @Override
        public DeviceMessageAction createFromParcel(Parcel in) {
            return new DeviceMessageAction(in);
        }

        @Override
        public DeviceMessageAction[] newArray(int size) {
            return new DeviceMessageAction[size];
        }
    };

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DeviceMessage> getDeviceMessageList() {
        return deviceMessageList;
    }

    public void setDeviceMessageList(List<DeviceMessage> deviceMessageList) {
        this.deviceMessageList = deviceMessageList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iotId);
        dest.writeString(deviceName);
        dest.writeString(nickName);
        dest.writeString(image);
        dest.writeString(status);
        // Each element is written by its own writeToParcel, so DeviceMessage must keep its read
        // and write orders in step as well.
        dest.writeTypedList(deviceMessageList);
    }

    /**
     * 0 means no contents need special handling, such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
