/*
 * Resolves coordinates to a location for the atmosphere screen through IntelligenceRepository's
 * scene weather lookup instead of the inherited geocoder. Success passes the bean to
 * updateLocationInfo and failure passes null, and both callbacks are dropped once isDestroyed is
 * true.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.scene.network.IoTCallbackAdapter;

import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean;

public class AtmosphereQualityPresenterImpl extends LocationPresenterImpl implements AtmosphereQualityContract.Presenter {

    /**
     * Kept here because the parent's view field is private; super(view) has already registered
     * this presenter on the view.
     */
    private AtmosphereQualityContract.View mView;

    public AtmosphereQualityPresenterImpl(AtmosphereQualityContract.View view) {
        super(view);
        mView = view;
    }

    @Override
    public void getLocation(float lon, float lat) {
        IntelligenceRepository.getInstance().getSceneWeatherLocation(lon, lat, new IoTCallbackAdapter<MxLocationBean>(mView.getContext()) {
            @Override
            protected void onResponse(MxLocationBean bean) {
                if (isDestroyed()) return;
                mView.updateLocationInfo(bean);

            }

            @Override
            public void onFailureOverrideThis(Exception e) {
                if (isDestroyed()) return;
                mView.updateLocationInfo(null);

            }
        });
    }
}
