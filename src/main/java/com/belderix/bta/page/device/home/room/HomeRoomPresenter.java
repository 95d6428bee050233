/*
 * Loads the home room list through RoomManagerModel and pushes either the result or an error text
 * to a view held only through a WeakReference, so the presenter does not keep the view alive. A
 * successful query always delivers a non-null list, while a reset delivers null. After detachView
 * clears the reference, every callback finds no view and does nothing.
 */
package com.belderix.bta.page.device.home.room;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.room.data.RoomData;
import com.belderix.bta.page.device.room.model.RoomManagerModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页房间Presenter
 */
public class HomeRoomPresenter implements HomeRoomContract.Presenter {
    /**
     * Last list handed to the view; it is replaced on every successful query.
     */
    private List<RoomData> roomList;
    private WeakReference<HomeRoomContract.View> view;

    public HomeRoomPresenter(HomeRoomContract.View view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void roomListQuery(String name) {
        RoomManagerModel.getInstance().getRoomListInfo(name, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    JSONObject jsonObject = (JSONObject) o;
                    // A total of zero or less yields an empty list without parsing data. A
                    // positive total parses the data array, and a null parse result is also turned
                    // into an empty list.
                    int total = jsonObject.getInteger("total");
                    if (total > 0) {
                        roomList = JSONObject.parseArray(jsonObject.get("data").toString(), RoomData.class);
                        if (roomList == null)
                            roomList = new ArrayList<>();
                        if (view != null && view.get() != null) {
                            view.get().laodRoomList(roomList);
                        }
                    } else {
                        roomList = new ArrayList<>();
                        if (view != null && view.get() != null) {
                            view.get().laodRoomList(roomList);
                        }

                    }

                } else {
                    // A null response is treated as code 0, so the view gets the generic
                    // network-exception text.
                    onFail(0, "");

                }
            }

            @Override
            public void onFail(int i, String s) {
                // A non-zero code shows the server message s, while code 0 shows the localized
                // network-exception string instead.
                if (i != 0) {
                    if (view != null && view.get() != null) {
                        view.get().roomListQueryFail(s);
                    }
                } else {
                    if (view != null && view.get() != null) {
                        view.get().roomListQueryFail(AApplication.getInstance().getString(R.string.thirdparty_network_exception));
                    }
                }
            }
        });
    }

    @Override
    public void roomListReset() {
        if (view != null && view.get() != null) {
            // Reset passes null rather than an empty list, so the view's laodRoomList must accept
            // null.
            view.get().laodRoomList(null);
        }
    }

    @Override
    public void detachView() {

        if (view != null && view.get() != null) {
            view.clear();
        }
    }
}
