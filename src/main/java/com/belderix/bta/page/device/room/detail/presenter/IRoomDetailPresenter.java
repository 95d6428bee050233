package com.belderix.bta.page.device.room.detail.presenter;

import com.belderix.bta.page.device.module.base.AbstractPresenter;
import com.belderix.bta.page.device.room.detail.view.IRoomDetailView;

import java.util.List;

/**
 * Room detail operations. Each result arrives asynchronously through the attached IRoomDetailView
 * rather than as a return value, so callers must wait for the matching view callback.
 */
public abstract class IRoomDetailPresenter extends AbstractPresenter<IRoomDetailView> {
    /**
     * 更新房间名称
     * @param homeId
     * @param roomId
     * @param name
     */
    public abstract void updateRoom(String homeId, String roomId, String name);

    /**
     * 更新房间设备列表
     * @param homeId
     * @param roomId
     * @param devices
     */
    public abstract void updateRoomDevice(String homeId, String roomId, List<String> devices);

    /**
     * 获取房间设备信息
     * @param homeId
     * @param roomId
     */
    public abstract void getRoomDeviceListInfo(String homeId, String roomId);

    /**
     * 获取不属于这个房间的设备
     * @param exculdeRoomId
     * @param pageNo
     * @param pageSize
     */
    public abstract void getNotRoomDeviceList(String exculdeRoomId, int pageNo, int pageSize);
}
