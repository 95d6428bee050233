/*
 * Reverse-geocodes a longitude and latitude through MXIlopHelper and hands the resulting
 * MxLocationBean to the view, or null after a failure toast. The constructor registers the
 * presenter on the view, so creating it is all a view needs, and responses that arrive after
 * destruction are dropped through isDestroyed.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.scene.base.BasePresenterImpl;

import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class LocationPresenterImpl extends BasePresenterImpl implements LocatingContract.Presenter {

    private LocatingContract.View mView;

    public LocationPresenterImpl(LocatingContract.View mView) {
        this.mView = mView;
        mView.setPresenter(this);
    }

    @Override
    public void getLocation(float lon, float lat) {
        // Both callbacks end in updateLocationInfo, so the view treats null as its failure signal;
        // AtmosphereQualityPresenterImpl overrides this method with a different source.
        MXIlopHelper.INSTANCE.geoToLocation(lon, lat, new ApiDataCallBack<MxLocationBean>() {
            @Override
            public void onSuccess(MxLocationBean mxLocationBean) {
                if (isDestroyed())
                    return;
                mView.updateLocationInfo(mxLocationBean);
            }

            @Override
            public void onFail(int code, String msg) {
                if (isDestroyed())
                    return;
                ToastUtils.INSTANCE.showSingleToast(msg);
                mView.updateLocationInfo(null);
            }
        });
    }
}
