/*
 * Declares the contract for a room's device list: the presenter adds setting and reading a room ID
 * and a first-page query to the home device presenter.
 */
package com.belderix.bta.page.device.home.room.device;

import com.belderix.bta.page.device.home.device.HomeDeviceContract;

public class UserHomeRoomDeviceContract {

    interface View extends HomeDeviceContract.View {

    }

    interface Presenter extends HomeDeviceContract.Presenter<View> {

        /**
         * 设置二级页面选中
         * @param roomId 房间ID
         */
        void upDataRoomId(String roomId);

        /**
         * 首页加载数据接口
         */
        void userHomeRoomDeviceQuery();

        /**
         * 返回二级界面roomid的接口
         * @return
         */
        String romeIDGet();
    }

}
