/*
 * View callbacks for the home manager screen: replacing the whole home list, and appending one
 * newly created home.
 */
package com.belderix.bta.page.device.home.manager.view;

import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.module.base.IBaseView;

import java.util.List;

public interface IHomeManagerView extends IBaseView {
    void  showHomeListView(List<HomeData> homeDatas);
    void addHomeList(HomeData homeData);
}
