package com.belderix.bta.startpage.list.main.utils;

import com.belderix.bta.bean.CountryBean;

/**
 * Callbacks of a country location (LocateTask).
 */
public class LocateHandler {

    public interface OnLocationListener {
        /**
         * The country was found in the country list.
         */
        void onSuccessLocate(CountryBean country);

        /**
         * A country name is known while locating goes on.
         */
        void onContinuedLocate(String country);

        void onFailLocate();
    }
}
