/*
 * Declares the paged device query, with optional filters and a result callback.
 */
package com.belderix.bta.page.device.home.device;

import com.belderix.bta.base.ApiDataCallBack;

public interface IHomeDeviceModel {

    void userDevcieQuery(String deviceType, String myRole, String homeId, String excludedRoomId, String productKey, int pageNo, int pageSize, ApiDataCallBack apiDataCallBack);

}
