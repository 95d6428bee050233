/*
 * Sends room list, create, delete and reorder requests through the RoomManagerModel singleton and
 * turns each result into calls on the attached IRoomManagerView. Every method shows loading before
 * sending, and both callbacks hide it, then pass the result on or report the failure. A failed
 * list load shows an error view, while the other methods show the failure message as a toast. The
 * view is checked for null before each request and again in each callback, since the callback runs
 * later and the field may be null by then.
 */
package com.belderix.bta.page.device.room.manager.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.room.data.RoomData;
import com.belderix.bta.page.device.room.manager.view.IRoomManagerView;
import com.belderix.bta.page.device.room.model.RoomManagerModel;

import java.util.List;

public class RoomManagerPresenter extends IRoomManagerPresenter {
    @Override
    public void getRoomListInfo(String homeId) {
        if (null != mPresenterView) {
            mPresenterView.showLoading();
        }
        RoomManagerModel.getInstance().getRoomListInfo(homeId, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    // Expects data to be a JSONObject whose "data" field holds a JSON array of
                    // rooms; a null result only hides loading, with no list and no error shown.
                    if(data != null){
                        JSONObject dataObj = (JSONObject) data;
                        List<RoomData> roomDataList = JSON.parseArray(dataObj.getString("data"), RoomData.class);
                        mPresenterView.showRoomList(roomDataList);
                    }
                }
            }

            @Override
            public void onFail(int error, String msg) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    mPresenterView.showErrorView();
                }
            }
        });
    }

    @Override
    public void createRoom(String homeId, String name) {
        if (null != mPresenterView) {
            mPresenterView.showLoading();
        }
        RoomManagerModel.getInstance().createRoom(homeId, name, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    if(data != null){
                        // The result is re-parsed from its string form and must carry a roomId;
                        // without one, nothing is added to the view.
                        JSONObject responseDataObj = JSON.parseObject(data.toString());
                        if(responseDataObj != null && responseDataObj.get("roomId") != null){
                            String roomId = responseDataObj.get("roomId").toString();
                            // Builds the new room locally from the name that was requested and the
                            // id that came back.
                            RoomData roomData = new RoomData();
                            roomData.setName(name);
                            roomData.setRoomId(roomId);
                            mPresenterView.addRoomInfo(roomData);
                        }
                    }
                }
            }

            @Override
            public void onFail(int error, String msg) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(msg);
                }
            }
        });
    }

    @Override
    public void deleteRoom(String homeId, String roomId) {
        if (null != mPresenterView) {
            mPresenterView.showLoading();
        }
        RoomManagerModel.getInstance().deleteRoom(homeId, roomId, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    // Passes the id from the request; the response data is not read.
                    mPresenterView.deleteRoomInfo(roomId);
                }
            }

            @Override
            public void onFail(int error, String msg) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(msg);
                }
            }
        });
    }

    @Override
    public void sortRoom(String homeId, List<String> roomIdList) {
        if (null != mPresenterView) {
            mPresenterView.showLoading();
        }
        RoomManagerModel.getInstance().sortRoom(homeId, roomIdList, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    // No response data is used; the view is only told that the new order was
                    // accepted.
                    mPresenterView.sortRoomSuccess();
                }
            }

            @Override
            public void onFail(int error, String msg) {
                if (null != mPresenterView) {
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(msg);
                }
            }
        });
    }
}
