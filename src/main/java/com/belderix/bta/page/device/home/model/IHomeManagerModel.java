/*
 * Declares the home-management requests: listing, creating, renaming, relocating and deleting
 * homes, choosing the current home, paging and reordering a home's devices, and fetching weather.
 * Every method returns nothing and reports its outcome through the ApiDataCallBack argument.
 * HomeManagerModel is the implementation shown.
 */
package com.belderix.bta.page.device.home.model;

import com.belderix.bta.base.ApiDataCallBack;

public interface IHomeManagerModel {

    void getHomeListData(ApiDataCallBack callBack);

    void userProfileUpdate(String homeId, ApiDataCallBack callBack);

    void userHomeDeviceQuery(String homeId, int pageNo, int pageSize, ApiDataCallBack callBack);

    void userHomeDeviceReorder(String homeId, String elementId, int targetOrder,ApiDataCallBack callBack);

    void userhomeWeatherCurrentGet(String locationId, ApiDataCallBack callBack);

    void addHomeInfo(String name, ApiDataCallBack callBack);

    void updateHomeName(String homeId, String name, String locationId,ApiDataCallBack callBack);

    void updateHomeLocation(String homeId, String locationId, String province, String city, String district, String address, String detailAddress, ApiDataCallBack callBack);

    void getHomeDetailInfo(String homeId, ApiDataCallBack callBack);

    void deleteHomeData(String homeId, ApiDataCallBack callBack);
}
