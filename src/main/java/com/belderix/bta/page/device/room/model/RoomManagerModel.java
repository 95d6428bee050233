/*
 * Implements the room operations by putting each call's arguments into a parameter map and sending
 * it to one fixed /living/home/room endpoint at API version 1.0.0 through BaseApiClient.send,
 * which also receives the caller's callback. The one exception, the no-room device list, is handed
 * to HomeDeviceModel's user device query instead. No state is kept between calls beyond the shared
 * instance.
 */
package com.belderix.bta.page.device.room.model;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.device.home.device.HomeDeviceModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomManagerModel implements IRoomManagerModel {

    /**
     * Shared instance, built lazily by getInstance on its first call and returned on every later
     * call; the class holds no other fields.
     */
    private static RoomManagerModel roomManagerModel;

    public static RoomManagerModel getInstance() {
        if (roomManagerModel == null) {
            roomManagerModel = new RoomManagerModel();
        }
        return roomManagerModel;
    }

    @Override
    public void getRoomListInfo(String homeId, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        // Paging is fixed here rather than taken from the caller, so this asks only for the first
        // page of 20 rooms.
        params.put("pageNo", 1);
        params.put("pageSize", 20);
        BaseApiClient.send("/living/home/room/query", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void createRoom(String homeId, String roomName, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("name", roomName);
        BaseApiClient.send("/living/home/room/create", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void deleteRoom(String homeId, String roomId, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("roomId", roomId);
        BaseApiClient.send("/living/home/room/delete", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void updateRoom(String homeId, String roomId, String roomName, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("roomId", roomId);
        params.put("name", roomName);
        BaseApiClient.send("/living/home/room/update", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void getRoomDetail(String homeId, String roomId, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("roomId", roomId);
        BaseApiClient.send("/living/home/room/get", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void getRoomDeviceListInfo(String homeId, String roomId, int pageNo, int pageSize, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("roomId", roomId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // The identifiers are parsed into a fastjson JSONArray so the request carries a list of
        // three names, not one string.
        params.put("propertyIdentifiers", JSONObject.parseArray("[\"LightSwitch\",\"PowerSwitch\",\"WorkSwitch\"]"));
        BaseApiClient.send("/living/home/room/device/query", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void sortRoom(String homeId, List<String> roomIdList, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        // The list is sent in the order given, so callers pass the room ids already arranged in
        // the wanted order.
        params.put("roomIdList", roomIdList);
        BaseApiClient.send("/living/home/room/order/refresh", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void updateRoomDevice(String homeId, String roomId, List<String> iotIdList, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("roomId", roomId);
        // All device ids for the room go in one request to the full update endpoint rather than
        // one call per device.
        params.put("iotIdList", iotIdList);
        BaseApiClient.send("/living/home/room/device/full/update", "1.0.0", params, apiDataCallback);
    }

    @Override
    public void getNotRoomDeviceList(String homeId, int pageNo, int pageSize, ApiDataCallBack apiDataCallback) {
        // Reuses the home device query: only homeId, the "OWNED" argument and the paging values
        // are set, every other argument is null, and the callback is passed straight through.
        HomeDeviceModel.getInstance().userDevcieQuery(null, "OWNED", null, homeId, null, pageNo, pageSize, apiDataCallback);
    }

    @Override
    public void roomDeiveReOrder(String homeId, String roomId, String iotId, int targetOrder, ApiDataCallBack apiDataCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("roomId", roomId);
        params.put("iotId", iotId);
        // targetOrder is sent as the caller's int, unchecked, together with the single device id
        // it applies to.
        params.put("targetOrder", targetOrder);
        BaseApiClient.send("/living/home/room/device/reorder", "1.0.0", params, apiDataCallback);
    }
}
