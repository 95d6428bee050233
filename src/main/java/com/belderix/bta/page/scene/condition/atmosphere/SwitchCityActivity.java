/*
 * Hosts the city picker screen and names the Bundle keys that SwitchCityFragment uses to return
 * the chosen city. It sets the screen's layout, clears mAFragmentManager before doing so, and
 * makes the app bar white.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import android.os.Bundle;

import com.belderix.bta.page.scene.base.SceneBaseActivity;
import com.belderix.bta.scene.R;

public class SwitchCityActivity extends SceneBaseActivity {

    public final static String COUNTRY_ID = "countryId";
    public final static String LOCATION_ID = "locationId";
    public final static String LOCATION_NAME = "locationName";
    public static final String CITY_NAME = "cityName";
    public static final String COUNTRY_NAME = "countryName";
    public static final String ADMINISTRATIVE_AREA_NAME = "administrativeAreaName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAFragmentManager = null;
        setContentView(R.layout.scene_activity_switch_city);
        setAppBarColorWhite();
    }

    /**
     * Back finishes the activity directly, so no city result is set on this path.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
