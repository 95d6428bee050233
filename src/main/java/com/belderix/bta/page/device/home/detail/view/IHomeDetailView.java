/*
 * Success callbacks the home detail presenter invokes; each carries what the screen needs to
 * refresh its fields without reloading.
 */
package com.belderix.bta.page.device.home.detail.view;

import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.module.base.IBaseView;

public interface IHomeDetailView extends IBaseView {

    void getHomeDetailSuccess(HomeData homeData);

    void updateNameSuccess(String homeName);

    void updateLocationSuccess(String locationId, String country, String province, String city, String district,String address);

    void deleteHomeSuccess(String homeId);
}
