/*
 * Declares the callbacks a room-manager screen exposes for showing, adding, deleting and
 * reordering a home's rooms.
 */
package com.belderix.bta.page.device.room.manager.view;

import com.belderix.bta.page.device.module.base.IBaseView;
import com.belderix.bta.page.device.room.data.RoomData;

import java.util.List;

public interface IRoomManagerView extends IBaseView {

    void showRoomList(List<RoomData> roomDataList);

    void addRoomInfo(RoomData roomData);

    void deleteRoomInfo(String roomId);

    void sortRoomSuccess();

}
