/*
 * Receives the room detail presenter's results: both device lists after loading, and confirmations
 * of device-list and room-name updates, beside the base view's calls.
 */
package com.belderix.bta.page.device.room.detail.view;

import com.belderix.bta.page.device.module.base.IBaseView;

import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;

public interface IRoomDetailView extends IBaseView {
    void getRoomDeviceListSuccess(List<DeviceData> addDeviceList, List<DeviceData> notAddDeviceList);
    void getNotRoomDeviceListSuccess(long total, List<DeviceData> data);
    void updateDeviceListSuccess();
    void updateNameSuccess(String name);
}
