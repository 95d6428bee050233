/*
 * Pairs the home room presenter, which queries, resets and detaches, with the view that receives
 * either the room list or a failure message.
 */
package com.belderix.bta.page.device.home.room;

import com.belderix.bta.page.device.room.data.RoomData;

import java.util.List;

/**
 * 首页房间CONTRACT
 */
public interface HomeRoomContract {
    interface  Presenter{
        // 房间列表查询
        void roomListQuery(String name);
        // 房间列表reset
        void roomListReset();
        // detach view
        void detachView();
    }

    interface View{
        // 加载房间列表
        void laodRoomList(List<RoomData> roomLis);
        // 加载失败
        void roomListQueryFail(String message);
    }
}
