/*
 * Loads a room's devices plus the current home's devices outside that room, and saves room renames
 * and device membership, all through RoomManagerModel callbacks that report to the view when it is
 * non-null. getRoomDeviceListInfo clears both lists and pages through the room's devices 50 at a
 * time, then pages through non-room devices 20 at a time, keeping those whose home matches
 * currentHomeId. Only then does one getRoomDeviceListSuccess call deliver both lists. The two list
 * fields are shared by every callback in this chain.
 */
package com.belderix.bta.page.device.room.detail.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.room.detail.view.IRoomDetailView;
import com.belderix.bta.page.device.room.model.RoomManagerModel;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;

public class RoomDetailPresenter  extends IRoomDetailPresenter{

    /**
     * Filters the non-room list; it must be set before loading reaches that stage, because equals
     * is called on it for each returned device.
     */
    private String currentHomeId;

    /**
     * Each list only grows across page callbacks; getRoomDeviceListInfo is what empties both.
     */
    private List<DeviceData> addDeviceDatas = new ArrayList<>();
    private List<DeviceData> notAddDeviceDatas = new ArrayList<>();

    public RoomDetailPresenter(){

    }

    public void setCurrentHomeId(String currentHomeId){
        this.currentHomeId = currentHomeId;
    }

    @Override
    public void getRoomDeviceListInfo(String homeId, String roomId){
        if(mPresenterView != null)
            mPresenterView.showLoading();
        // Paging callbacks append, so a reload without clearing would duplicate entries.
        addDeviceDatas.clear();
        notAddDeviceDatas.clear();
        getRoomDeviceList(homeId, roomId, 1, 50);
    }

    /**
     * Requests one page and, on success, appends it and recurses with page + 1. With total 120 and
     * pageSize 50, pages 1 and 2 give 100, which is below 120, so page 3 adds 20; 120 is not above
     * 120, so the second stage starts.
     */
    private void getRoomDeviceList(String homeId, String roomId, int page, int pageSize){
        RoomManagerModel.getInstance().getRoomDeviceListInfo(homeId, roomId, page, pageSize, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                // A null payload or parse result ends the chain here without any view call.
                if(data != null){
                    JSONObject object = JSON.parseObject(data.toString());
                    if(object != null){
                        long total = object.getInteger("total");
                        List<DeviceData> deviceDatas = JSON.parseArray(object.getString("data"), DeviceData.class);

                        if(deviceDatas != null){
                            addDeviceDatas.addAll(deviceDatas);
                        }
                        // The empty-page check also stops the recursion if total is larger than
                        // what the server ever returns.
                        if(total > addDeviceDatas.size() && deviceDatas != null && deviceDatas.size() != 0){
                            getRoomDeviceList(homeId, roomId, page + 1, pageSize);
                        }else{
                            // Loading stays visible until the second stage finishes.
                            getNotRoomDeviceList(roomId, 1, 20);
                        }
                    }
                }
            }

            // A failure on any page stops the chain; entries already appended stay until the next
            // reload.
            @Override
            public void onFail(int errorCode, String msg) {
                if(mPresenterView != null){
                    mPresenterView.hideLoading();
                    mPresenterView.showErrorView();
                }
            }
        });
    }

    @Override
    public void updateRoomDevice(String homeId, String roomId, List<String> deviceIds) {
        if(mPresenterView != null)
            mPresenterView.showLoading();
        RoomManagerModel.getInstance().updateRoomDevice(homeId, roomId, deviceIds, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Unlike the failure path, this path calls no hideLoading.
                if(mPresenterView != null)
                    mPresenterView.updateDeviceListSuccess();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if(mPresenterView != null){
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(msg);
                }
            }
        });
    }

    @Override
    public void updateRoom(String homeId, String roomId, String name) {
        if(mPresenterView != null)
            mPresenterView.showLoading();
        RoomManagerModel.getInstance().updateRoom(homeId, roomId, name, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(mPresenterView != null){
                    mPresenterView.hideLoading();
                    // Reports the requested name, not anything read from the response.
                    mPresenterView.updateNameSuccess(name);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if(mPresenterView != null){
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(msg);
                }
            }
        });
    }

    @Override
    public void getNotRoomDeviceList(String exculdeRoomId, int pageNo, int pageSize) {
        RoomManagerModel.getInstance().getNotRoomDeviceList(exculdeRoomId, pageNo, pageSize, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(data != null){
                    JSONObject object = JSON.parseObject(data.toString());
                    if(object != null){
                        long total = object.getInteger("total");
                        List<DeviceData> deviceDatas = JSON.parseArray(object.getString("data"), DeviceData.class);
                        if(deviceDatas != null){
                            // 只保留当前家庭下的设备
                            for(DeviceData deviceData : deviceDatas){
                                if(currentHomeId.equals(deviceData.getHomeId())){
                                    notAddDeviceDatas.add(deviceData);
                                }
                            }
                        }
                        // Compares total with the filtered count, so dropping other homes' devices
                        // keeps paging. With total 30, page 1 keeps 18 of 20 and page 2 keeps 7 of
                        // 10; 25 is below 30, so it stops only on an empty page.
                        if(total > notAddDeviceDatas.size() && deviceDatas != null && deviceDatas.size() != 0){
                            getNotRoomDeviceList(exculdeRoomId, pageNo + 1, pageSize);
                        }else{
                            if(mPresenterView != null){
                                mPresenterView.hideLoading();
                                // Passes the field lists themselves, which a later
                                // getRoomDeviceListInfo clears.
                                mPresenterView.getRoomDeviceListSuccess(addDeviceDatas, notAddDeviceDatas);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if(mPresenterView != null){
                    mPresenterView.hideLoading();
                    mPresenterView.showErrorView();
                }
            }
        });
    }
}
