/*
 * Declares the view and presenter roles for the all-devices tab, adding a group refresh on the
 * view and a whole-home query, room-list broadcast and group edit hooks to the shared home-device
 * contract.
 */
package com.belderix.bta.page.device.home.alltab;

import com.belderix.bta.page.device.home.device.HomeDeviceContract;

/**
 * @des 全部设备的 Tab 页面 契约类
 */
public interface AllDevcieTabContract {
    interface View extends HomeDeviceContract.View {

        void gruopUpdata();

    }

    interface Presenter extends HomeDeviceContract.Presenter<View> {

        void homeAllDeviceQuery(String homeId);

        void updataRoomDeviceList();

        void gruopUpdataForDel(String groupId);

        void gruopUpdataForEdit(String groupId,String groupName);
    }
}
