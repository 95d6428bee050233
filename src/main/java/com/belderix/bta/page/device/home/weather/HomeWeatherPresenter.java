/*
 * Fetches weather for a home through MXIlopHelper and passes each outcome to the view. The view is
 * held by a WeakReference, and every path first checks that it is still there, so a screen that
 * has been collected or detached receives nothing.
 */
package com.belderix.bta.page.device.home.weather;

import android.text.TextUtils;

import com.belderix.bta.base.ApiDataCallBack;

import java.lang.ref.WeakReference;

import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class HomeWeatherPresenter implements HomeWeatherContract.Presenter {
    private WeakReference<HomeWeatherContract.View> view;

    public HomeWeatherPresenter(HomeWeatherContract.View view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void homeWeatherQuery(String homeId) {
        // A null or empty home id is treated as a home without a location, and no request is made.
        if (TextUtils.isEmpty(homeId)){
            if (view != null && view.get() != null) {
                view.get().showHomeNoLocation();
            }
        } else {
            // Success hands the bean to the view; any failure code shows the no-weather state, and
            // the code and message are dropped.
            MXIlopHelper.INSTANCE.getWeather(homeId, new ApiDataCallBack<MxWeatherBean>() {
                @Override
                public void onSuccess(MxWeatherBean data) {
                    if (view != null && view.get() != null) {
                        view.get().showOrUpDataHomeWeather(data);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    if (view != null && view.get() != null) {
                        view.get().showLocationNotWeather();
                    }
                }
            });
        }
    }

    @Override
    public void homeWeatherReset() {
        if (view != null && view.get() != null) {
            view.get().hideHomeWeather();
        }
    }

    @Override
    public void showLocationNotWeather() {
        if (view != null && view.get() != null) {
            view.get().showLocationNotWeather();
        }
    }

    @Override
    public void detachView() {
        if (view != null && view.get() != null) {
            // Clearing the reference makes every later call, including a response still in flight,
            // do nothing.
            view.clear();
        }
    }
}
