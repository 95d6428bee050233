/*
 * Parcelable holder for one device event message, with its message text, id, name and a push
 * switch value, all kept as strings so the object can be written to and rebuilt from a Parcel.
 */
package com.belderix.bta.page.scene.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 设备消息详情bean
 */
public class DeviceMessage implements Parcelable {
    private String eventMessage;
    private String eventId;
    private String eventName;
    /**
     * Stored as a String; no values are checked or converted here.
     */
    private String pushSwitch;
    public DeviceMessage() {
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them. A new field has to go
     * at the same position in both methods, or every later field is read shifted.
     */
    protected DeviceMessage(Parcel in) {
        eventMessage = in.readString();
        eventId = in.readString();
        eventName = in.readString();
        pushSwitch = in.readString();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<DeviceMessage> CREATOR = new Creator<DeviceMessage>() {
        @Override
        public DeviceMessage createFromParcel(Parcel in) {
            return new DeviceMessage(in);
        }

        @Override
        public DeviceMessage[] newArray(int size) {
            return new DeviceMessage[size];
        }
    };

    public String getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventMessage);
        dest.writeString(this.eventId);
        dest.writeString(this.eventName);
        dest.writeString(this.pushSwitch);
    }

    @Override
    public String toString() {
        return "DeviceMessage{" +
                "eventMessage='" + eventMessage + '\'' +
                ", eventId='" + eventId + '\'' +
                ", eventName='" + eventName + '\'' +
                ", pushSwitch='" + pushSwitch + '\'' +
                '}';
    }

    public String getPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(String pushSwitch) {
        this.pushSwitch = pushSwitch;
    }
}
