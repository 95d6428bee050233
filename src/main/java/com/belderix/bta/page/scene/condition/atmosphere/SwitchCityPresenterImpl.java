/*
 * Runs the city keyword search for the picker and inherits the locating calls from
 * LocationPresenterImpl. queryLocations shows loading, asks MXIlopHelper.getWeatherLocation, and
 * on either outcome dismisses loading and hands the view a list, as long as the presenter is not
 * destroyed.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import com.belderix.bta.base.ApiDataCallBack;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class SwitchCityPresenterImpl extends LocationPresenterImpl implements SwitchCityContract.Presenter {
    /**
     * Kept as the narrower contract type so showLocations can be called, while the same view is
     * also given to the superclass.
     */
    private SwitchCityContract.View mView;

    public SwitchCityPresenterImpl(SwitchCityContract.View view) {
        super(view);
        this.mView = view;
    }

    @Override
    public void queryLocations(String q) {
        mView.showLoading();
        MXIlopHelper.INSTANCE.getWeatherLocation(q, new ApiDataCallBack<List<MxLocationBean>> () {
            @Override
            public void onSuccess(List<MxLocationBean> mxLocationBean) {
                // Once the presenter is destroyed, the callback does nothing, not even
                // dismissLoading.
                if (SwitchCityPresenterImpl.this.isDestroyed()) return;
                mView.dismissLoading();
                // A null answer becomes an empty list, so this presenter never passes null to
                // showLocations.
                if (mxLocationBean == null) {
                    mView.showLocations(new ArrayList<>());
                    return;
                }
                mView.showLocations(mxLocationBean);
            }

            @Override
            public void onFail(int i, String s) {
                if (SwitchCityPresenterImpl.this.isDestroyed()) return;
                // On failure, the server's message s is shown as a toast, then an empty list is
                // passed to the view.
                ToastUtils.INSTANCE.showSingleToast(s);
                mView.dismissLoading();
                mView.showLocations(new ArrayList<>());
            }
        });
    }
}
