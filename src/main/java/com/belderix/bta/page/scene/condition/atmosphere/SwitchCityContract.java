/*
 * Pairs the city picker's view and presenter. It extends the locating contract with one call for a
 * keyword search and one for showing its results.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean;

public class SwitchCityContract {

    public interface View extends LocatingContract.View {
        void showLocations(List<MxLocationBean> cities);
    }

    public interface Presenter extends LocatingContract.Presenter {
        void queryLocations(String q);
    }
}
