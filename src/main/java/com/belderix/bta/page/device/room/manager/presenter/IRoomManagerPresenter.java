/*
 * Declares the room operations a presenter for an IRoomManagerView must implement: listing,
 * creating, deleting and reordering the rooms of a home by id.
 */
package com.belderix.bta.page.device.room.manager.presenter;

import com.belderix.bta.page.device.module.base.AbstractPresenter;
import com.belderix.bta.page.device.room.manager.view.IRoomManagerView;

import java.util.List;

public abstract class IRoomManagerPresenter extends AbstractPresenter<IRoomManagerView> {
    public abstract void getRoomListInfo(String homeId);
    public abstract void createRoom(String homeId , String name);
    public abstract void deleteRoom(String homeId , String roomId);
    public abstract void sortRoom(String homeId , List<String> roomIdList);
}
