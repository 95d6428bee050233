/*
 * A mutable message describing a room change. The type tells whether the rooms of homeId or the
 * devices of roomId changed, and the other fields say which ones.
 */
package com.belderix.bta.event;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus message: the rooms of a home changed (ROOM_UPDATE) or the devices of one room changed
 * (DEVICE_UPDATE, with the room's device iot ids).
 */
public class RoomUpdateEvent {

    public enum TYPE {
        ROOM_UPDATE, DEVICE_UPDATE
    }

    private TYPE type;
    private String homeId;
    private String roomId;
    private String roomName;
    /**
     * Starts as an empty list so readers need no null check. setDeviceIotIdList can replace it
     * with null or with the caller's own list.
     */
    private List<String> deviceIotIdList = new ArrayList<>();

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<String> getDeviceIotIdList() {
        return deviceIotIdList;
    }

    public void setDeviceIotIdList(List<String> deviceIotIdList) {
        this.deviceIotIdList = deviceIotIdList;
    }
}
