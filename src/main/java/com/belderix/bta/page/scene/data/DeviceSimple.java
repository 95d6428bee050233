/*
 * Carries one scene device through list screens and between components as a Parcelable. Fields are
 * public so parsing can fill them directly; the getters only read them. The parcel constructor
 * reads back exactly what writeToParcel writes, in the same order, and any new field must be added
 * at the same position on both sides.
 */
package com.belderix.bta.page.scene.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device as the scene device lists give it (parsed with fastjson). customTips marks a tip row
 * that holds no device; isGroup marks a group master shown under its group name; actionId is the
 * id of the rule action being edited.
 */
public class DeviceSimple implements Parcelable {
    public String iotId;
    public String productKey;
    public String deviceName;
    public String nickName;
    public String image;
    public String customTips;
    public boolean isGroup;
    public long actionId;

    public DeviceSimple() {
    }

    /**
     * Reads six strings, then a byte, then a long; reordering either side shifts every later
     * field.
     */
    protected DeviceSimple(Parcel in) {
        iotId = in.readString();
        productKey = in.readString();
        deviceName = in.readString();
        nickName = in.readString();
        image = in.readString();
        customTips = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        isGroup = in.readByte() != 0;
        actionId = in.readLong();
    }

    /**
     * The framework looks up this public static field named CREATOR to rebuild instances, so its
     * name and modifiers must stay.
     */
    public static final Creator<DeviceSimple> CREATOR = new Creator<DeviceSimple>() {
        @Override
        public DeviceSimple createFromParcel(Parcel in) {
            return new DeviceSimple(in);
        }

        @Override
        public DeviceSimple[] newArray(int size) {
            return new DeviceSimple[size];
        }
    };

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImage() {
        return image;
    }

    public long getActionId() {
        return actionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iotId);
        dest.writeString(productKey);
        dest.writeString(deviceName);
        dest.writeString(nickName);
        dest.writeString(image);
        dest.writeString(customTips);
        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeLong(actionId);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out image and customTips.
        return "DeviceSimple{" +
                "iotId='" + iotId + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", isGroup=" + isGroup +
                ", actionId=" + actionId +
                '}';
    }
}
