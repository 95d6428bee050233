/*
 * Pairs the home weather presenter with the screen that shows it: the presenter looks up weather
 * for a home id, and the view renders the result, the failure state or the missing-location state,
 * or hides the weather area.
 */
package com.belderix.bta.page.device.home.weather;

import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean;

public interface HomeWeatherContract {
    interface Presenter {
        /**
         * Query home weather
         *
         * @param homeId
         */
        void homeWeatherQuery(String homeId);

        void homeWeatherReset();

        void showLocationNotWeather();

        void detachView();
    }

    interface View {
        /**
         * 更新天气背景页面显示
         *
         * @param weatherBean
         */
        void showOrUpDataHomeWeather(MxWeatherBean weatherBean);

        void hideHomeWeather();

        void showLocationNotWeather();

        void goToHomeLocationSetting();

        void showHomeNoLocation();
    }
}
