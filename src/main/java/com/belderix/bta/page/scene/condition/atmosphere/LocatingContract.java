/*
 * Pairs a view and a presenter for turning coordinates into a location: the view calls getLocation
 * with longitude and latitude and gets the answer through updateLocationInfo.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;

import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean;

public class LocatingContract {

    public interface View extends BaseView {
        void updateLocationInfo(MxLocationBean info);

        void disableRetry(String errorResultDisable);
    }

    public interface Presenter extends BasePresenter {
        void getLocation(float lon, float lat);
    }
}
