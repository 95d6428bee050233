/*
 * Contract for the shared-device list: it reuses the home device view and presenter and adds one
 * query for shared devices.
 */
package com.belderix.bta.page.device.home.share;

import com.belderix.bta.page.device.home.device.HomeDeviceContract;

public interface UserHomeShareDeviceContract {

    interface View extends HomeDeviceContract.View{
    }

    interface Presenter extends HomeDeviceContract.Presenter<UserHomeShareDeviceContract.View> {
        void userHomeShareDeviceQuery();
    }
}
