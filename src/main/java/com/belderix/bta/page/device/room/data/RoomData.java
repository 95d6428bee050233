/*
 * Holds one room's id, name, sort order and device count, and can be passed between Android
 * components either by Java serialization or as a Parcelable. The Parcel constructor and
 * writeToParcel must agree on field order.
 */
package com.belderix.bta.page.device.room.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RoomData implements Serializable, Parcelable {

    private String roomId;
    private String name;
    private int order;

    private long deviceCnt;

    public RoomData() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them (string, string, int, long);
     * changing one order without the other makes fields read back as the wrong values.
     */
    protected RoomData(Parcel in) {
        roomId = in.readString();
        name = in.readString();
        order = in.readInt();
        deviceCnt = in.readLong();
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getDeviceCnt() {
        return deviceCnt;
    }

    public void setDeviceCnt(long deviceCnt) {
        this.deviceCnt = deviceCnt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeLong(deviceCnt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds each instance through the protected Parcel constructor; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<RoomData> CREATOR = new Creator<RoomData>() {
        @Override
        public RoomData createFromParcel(Parcel in) {
            return new RoomData(in);
        }

        @Override
        public RoomData[] newArray(int size) {
            return new RoomData[size];
        }
    };
}
