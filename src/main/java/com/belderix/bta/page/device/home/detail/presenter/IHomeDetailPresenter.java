/*
 * Declares the home detail presenter's four operations and binds them to IHomeDetailView through
 * AbstractPresenter. The declarations are package-private, so callers in other packages reach them
 * through HomeDetailPresenter's public overrides.
 */
package com.belderix.bta.page.device.home.detail.presenter;

import com.belderix.bta.page.device.home.detail.view.IHomeDetailView;
import com.belderix.bta.page.device.module.base.AbstractPresenter;

public abstract class IHomeDetailPresenter extends AbstractPresenter<IHomeDetailView> {


     abstract void getHomeDetailInfo(String homeId);

     abstract void updateHomeName(String homeId, String name,String locationId);

     abstract void updateHomeLocation(String homeId,String locationId, String country, String province, String city,String district,String address);

     abstract void deleteHomeData(String homeId);

}
