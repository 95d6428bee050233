/*
 * Declares the room operations for a home: listing, creating, renaming, deleting and ordering
 * rooms, reading one room, and listing or reassigning the devices in a room or in no room. Every
 * method takes the home id and reports its outcome asynchronously through the given
 * ApiDataCallBack instead of returning a value.
 */
package com.belderix.bta.page.device.room.model;

import com.belderix.bta.base.ApiDataCallBack;

import java.util.List;

/**
 * Implementations return nothing directly, so callers must act on results inside the callback;
 * pageNo and pageSize pass paging through for the device lists.
 */
public interface IRoomManagerModel {
    /**
     * 获取房间列表
     */
    void getRoomListInfo(String homeId, ApiDataCallBack apiDataCallback);

    /**
     * 创建房间
     */
    void createRoom(String homeId, String roomName, ApiDataCallBack apiDataCallback);

    /**
     * 删除房间
     */
    void deleteRoom(String homeId, String roomId, ApiDataCallBack apiDataCallback);

    /**
     * 修改房间
     */
    void updateRoom(String homeId, String roomId, String roomName, ApiDataCallBack apiDataCallback);

    /**
     * 房间详情
     */
    void getRoomDetail(String homeId, String roomId, ApiDataCallBack apiDataCallback);

    /**
     * 获取房间内设备列表
     */
    void getRoomDeviceListInfo(String homeId, String roomId, int pageNo, int pageSize, ApiDataCallBack apiDataCallback);

    /**
     * 房间排序
     */
    void sortRoom(String homeId, List<String> roomIdList, ApiDataCallBack apiDataCallback);

    /**
     * 修改房间内的设备
     */
    void updateRoomDevice(String homeId, String roomId, List<String> iotIdList, ApiDataCallBack apiDataCallback);

    /**
     * 获取无房间设备列表
     */
    void getNotRoomDeviceList(String homeId, int pageNo, int pageSize, ApiDataCallBack apiDataCallback);

    /**
     * 房间内设备排序
     */
    void roomDeiveReOrder(String homeId, String roomId, String iotId, int targetOrder, ApiDataCallBack apiDataCallback);
}
