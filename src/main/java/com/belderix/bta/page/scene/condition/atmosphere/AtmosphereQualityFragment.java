/*
 * Lets the user set one outdoor scene condition (sunrise or sunset, temperature, humidity, PM2.5
 * or presence-sensor state) and, for every type except PM2.5, returns it as an AtmosphereAction
 * under "TCA_DATA_KEY". The type passed to newInstance decides which input view initView builds;
 * initView also prefills that view from a passed-in action and wires up the city row and the save
 * button. When no action is passed in, it asks SceneLocationFragment for a device location, and
 * the listener hands the coordinates to the presenter, which answers through updateLocationInfo to
 * fill mMxLocationBean and the city label. A city picked in SwitchCityFragment arrives in
 * onFragmentResult and takes the same path.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderix.bta.page.scene.condition.atmosphere.view.AtmosphereQualityView;
import com.belderix.bta.page.scene.condition.atmosphere.view.HumiditySelectView;
import com.belderix.bta.page.scene.condition.atmosphere.view.SingleChoiceView;
import com.belderix.bta.page.scene.condition.atmosphere.view.TemperatureView;
import com.belderix.bta.page.scene.data.scene.AtmosphereAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereHumidityAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereSunAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereTemperatureAction;
import com.belderix.bta.page.scene.data.scene.PIRAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.OnLocationChangeListener;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean;

public class AtmosphereQualityFragment extends SceneLocationFragment
        implements AtmosphereQualityContract.View {

    /**
     * Values of the ATMOSPHERE_TYPE argument; initView and the save action both branch on them,
     * and any other number gets no input view at all.
     */
    public static final int TYPE_SUN = 0;
    public static final int TYPE_TEMPERATURE = 1;
    public static final int TYPE_HUMIDITY = 2;
    public static final int TYPE_AIR_PM2D5 = 3;
    public static final int TYPE_PIR_STATUE = 4;
    /**
     * Argument key under which newInstance stores the type as an int and initView reads it back.
     */
    public static final String ATMOSPHERE_TYPE = "atmosphereType";
    /**
     * Request code for SwitchCityFragment; onFragmentResult only accepts results that carry it.
     */
    private static final int CHOOSE_CITY_REQUEST_CODE = 99;
    private TextView mCurrentCityTextView;
    private AtmosphereQualityView qualityView;
    private AtmosphereQualityContract.Presenter mPresenter;
    /**
     * Location last resolved from the device or chosen from the city list; null until then. For
     * non-PIR types, save refuses to go on while this and the passed-in action are both null.
     */
    private MxLocationBean mMxLocationBean;
    /**
     * Receives the results started by requestLocation in initView; the added and detached checks
     * stop late callbacks from touching the presenter or views after the fragment has left its
     * host.
     */
    private OnLocationChangeListener mLocationListener = new OnLocationChangeListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (isDetached() || !isAdded()) return;
            if (location == null) {
                showLocatingFailed();
                return;
            }
            // Coordinates are narrowed from double to float for the presenter, which
            // reverse-geocodes them and answers through updateLocationInfo.
            AtmosphereQualityFragment.this.mPresenter.getLocation((float) location.getLongitude(), (float) location.getLatitude());

        }

        @Override
        public void onTimeOut() {
            if (isDetached() || !isAdded()) return;
            // A timeout only counts as failure when nothing can supply a location: no city has
            // been resolved and no action was passed in to edit.
            if (mMxLocationBean == null) {
                if (getArguments().getParcelable("TCA_DATA_KEY") == null) {
                    showLocatingFailed();
                }
            }

        }
    };


    /**
     * The type arrives as a decimal string and is parsed here, so text that is not an int throws
     * NumberFormatException; "2", for example, opens the humidity picker.
     */
    public static AtmosphereQualityFragment newInstance(String type) {
        AtmosphereQualityFragment fragment = new AtmosphereQualityFragment();
        Bundle args = new Bundle();
        args.putInt(ATMOSPHERE_TYPE, Integer.parseInt(type));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_atmosphere_quality;
    }

    @Override
    protected void doSomeDefaultSetting() {
        // Creating the presenter also registers it with this view, because the
        // LocationPresenterImpl constructor calls setPresenter.
        mPresenter = new AtmosphereQualityPresenterImpl(this);
    }

    @Override
    protected void initView(View root) {
        // Each branch stores a different input view in qualityView, and the save action later
        // casts it back to that same class, so a branch and its save case must agree on the view
        // type.
        int type = getArguments().getInt(ATMOSPHERE_TYPE);
        mCurrentCityTextView = root.findViewById(R.id.fragment_atmosphere_param_city_tv);
        if (type == TYPE_SUN) {//日出日落的显示,单选显示哪个
            getTopBar().setTitle(getString(R.string.scene_sunrise_sunset));
            qualityView = new SingleChoiceView();
            ArrayList<String> list =
                    new ArrayList<>(
                            Arrays.asList(getString(R.string.scene_at_sunrise), getString(R.string.scene_at_sunset)));
            ((SingleChoiceView)qualityView).setDataList(list);
            // The passed-in status maps to row 0 for SUNRISE and row 1 for SUNSET, the same order
            // save uses; any other status sets no default index.
            AtmosphereSunAction sunAction = (AtmosphereSunAction) getTransferredTcaData(AtmosphereSunAction.class);
            if (sunAction != null) {
                if ("SUNRISE".equals(sunAction.getSunStatus())) {
                    ((SingleChoiceView)qualityView).setDefaultCheckIndex(0);
                } else if ("SUNSET".equals(sunAction.getSunStatus())) {
                    ((SingleChoiceView)qualityView).setDefaultCheckIndex(1);
                }
            }

        } else if (type == TYPE_TEMPERATURE) {
            getTopBar().setTitle(getString(R.string.scene_outdoor_temprature));
            qualityView = new TemperatureView();
            // Passed to the view even when null, so the null case is left to initWithAction.
            AtmosphereTemperatureAction action = (AtmosphereTemperatureAction) getTransferredTcaData(AtmosphereTemperatureAction.class);
            ((TemperatureView)qualityView).initWithAction(action);
        } else if (type == TYPE_HUMIDITY) {
            getTopBar().setTitle(getString(R.string.scene_outdoor_humidity));
            qualityView = new HumiditySelectView();
            ((HumiditySelectView)qualityView).setSuffix("%");
            // Humidity choices are the 101 integers 0 to 100, so entry i holds the value i.
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i <= 100; i++) {
                list.add(i);
            }
            ((HumiditySelectView)qualityView).setData(list);
            AtmosphereHumidityAction atmosphereHumidityAction = (AtmosphereHumidityAction) getTransferredTcaData(AtmosphereHumidityAction.class);
            if (atmosphereHumidityAction != null) { //从上一界面传来的数据不为空
                // Only an all-digit value is applied: "65" gives setSelection(65), which is also
                // position 65 in the list, while an empty value or one such as "-5" is skipped.
                if (!TextUtils.isEmpty(atmosphereHumidityAction.getCompareValue()) && TextUtils.isDigitsOnly(atmosphereHumidityAction.getCompareValue())) {
                    ((HumiditySelectView)qualityView).setSelection(Integer.parseInt(atmosphereHumidityAction.getCompareValue()));//设置推定的数值
                }
                // Compare row 1 stands for "<", matching save, which writes ">" for compare type 0
                // and "<" for anything else.
                if ("<".equals(atmosphereHumidityAction.getCompareType())) {
                    ((HumiditySelectView)qualityView).setCompareSelection(1);
                }
            } else {
                ((HumiditySelectView)qualityView).setSelection(40);//默认为40
            }
        } else if (type == TYPE_AIR_PM2D5) {

            // PM2.5 gets a three-level list but no title and no prefill, and the save action
            // builds no action for it.
            qualityView = new SingleChoiceView();
            ArrayList<String> list =
                    new ArrayList<>(
                            Arrays.asList(getString(R.string.scene_pm2d5_good), getString(R.string.scene_pm2d5_fine), getString(R.string.scene_pm2d5_bad)));
            ((SingleChoiceView)qualityView).setDataList(list);

        } else if (type == TYPE_PIR_STATUE) {
            // The presence-sensor condition needs no city, so its location row is hidden and,
            // below, gets no click handler.
            root.findViewById(R.id.fragment_atmosphere_param_current_city_ll).setVisibility(View.GONE);
            qualityView = new SingleChoiceView();
            ArrayList<String> list =
                    new ArrayList<>(
                            Arrays.asList(getString(R.string.open), getString(R.string.close)));
            ((SingleChoiceView)qualityView).setDataList(list);

        }
        if (qualityView != null) {
            FrameLayout frameLayout = root.findViewById(R.id.fragment_atmosphere_param_fl);
            frameLayout.addView(qualityView.createView(getContext()),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (type != TYPE_PIR_STATUE)
            root.findViewById(R.id.fragment_atmosphere_param_current_city_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The chosen city comes back in onFragmentResult under
                    // CHOOSE_CITY_REQUEST_CODE.
                    getAFManager().addFragmentForResult(SwitchCityFragment.class, args, CHOOSE_CITY_REQUEST_CODE);
                }
            });

        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View v) {
                // Except for PIR, save needs either a resolved or chosen location, or a condition
                // passed in for editing. Without one it only shows a tip.
                if (type != TYPE_PIR_STATUE && mMxLocationBean == null && getArguments().getParcelable("TCA_DATA_KEY") == null) {
                    showToast(getString(R.string.scene_no_location_tips));
                    return;
                }
                Bundle args = getOrCreateArguments();
                // Each branch reuses the action that getTransferredTcaData returns for the
                // matching class when it is non-null, and creates a new one otherwise; either way
                // only the fields set below are overwritten.
                AtmosphereAction atmosphereAction = null;
                if (type == TYPE_SUN) {
                    atmosphereAction = (AtmosphereAction) getTransferredTcaData(AtmosphereSunAction.class);
                    if (atmosphereAction == null) {
                        atmosphereAction = new AtmosphereSunAction();
                    }
                    ((AtmosphereSunAction) atmosphereAction).setSunStatus(((SingleChoiceView)qualityView).getSelectedIndex() == 0 ? "SUNRISE" : "SUNSET");
                } else if (type == TYPE_TEMPERATURE) {
                    atmosphereAction = (AtmosphereAction) getTransferredTcaData(AtmosphereTemperatureAction.class);
                    if (atmosphereAction == null) {
                        atmosphereAction = new AtmosphereTemperatureAction();
                    }
                    ((AtmosphereTemperatureAction) atmosphereAction).setCompareType(((TemperatureView)qualityView).getCompareType() == 0 ? ">" : "<");
                    ((AtmosphereTemperatureAction) atmosphereAction).setCompareValue(String.valueOf(((TemperatureView)qualityView).getSelectValue()));
                    ((AtmosphereTemperatureAction) atmosphereAction).setUnitType(((TemperatureView)qualityView).isCentigradeType() ? "C" : "F");
                } else if (type == TYPE_HUMIDITY) {
                    atmosphereAction = (AtmosphereAction) getTransferredTcaData(AtmosphereHumidityAction.class);
                    if (atmosphereAction == null) {
                        atmosphereAction = new AtmosphereHumidityAction();
                    }
                    ((AtmosphereHumidityAction) atmosphereAction).setCompareType(((HumiditySelectView)qualityView).getCompareType() == 0 ? ">" : "<");
                    ((AtmosphereHumidityAction) atmosphereAction).setCompareValue(String.valueOf(((HumiditySelectView)qualityView).getSelectValue()));
                } else if (type == TYPE_PIR_STATUE) {
                    atmosphereAction = (AtmosphereAction) getTransferredTcaData(PIRAction.class);
                    if (atmosphereAction == null) {
                        atmosphereAction = new PIRAction();
                    }
                    ((PIRAction) atmosphereAction).setStatue(((SingleChoiceView)qualityView).getSelectedIndex() == 0 ? getString(R.string.pir_manned) : getString(R.string.pir_no_man));
                }
                // Null only for a type that no branch handles, such as TYPE_AIR_PM2D5; nothing is
                // fed back then.
                if (atmosphereAction == null) return;
                // Without a resolved or chosen location, the action keeps whatever location name
                // and id it already carried.
                if (mMxLocationBean != null) {
                    ((AtmosphereAction) atmosphereAction).setLocationName(mMxLocationBean.getCity_name());
                    ((AtmosphereAction) atmosphereAction).setLocationId(mMxLocationBean.getLocation_key());
                }
                // Stored under "TCA_DATA_KEY", the same key that initView and the save guard read,
                // before the bundle goes to feedback.
                args.putParcelable("TCA_DATA_KEY", atmosphereAction);
                feedback(args);


            }
        }));

        // An action passed in for editing shows its saved city and skips device locating; only a
        // new condition starts requestLocation.
        AtmosphereAction atmosphereAction = getArguments().getParcelable("TCA_DATA_KEY");
        if (atmosphereAction != null) {
            mCurrentCityTextView.setText(atmosphereAction.getLocationName());
        } else {
            requestLocation(mLocationListener);
        }
    }

    private void showLocatingFailed() {
    }


    @Override
    public void disableRetry(String errorResultDisable) {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == CHOOSE_CITY_REQUEST_CODE) {
            if (data != null) {
                // The result overwrites mMxLocationBean before updateLocationInfo checks it, so a
                // bundle without "location" clears an earlier location and reports failure.
                mMxLocationBean = (MxLocationBean) data.getSerializable("location");
                updateLocationInfo(mMxLocationBean);
            }
        }
    }

    @Override
    public void updateLocationInfo(MxLocationBean info) {
        // Called from the presenter's network callbacks, which can arrive after the fragment has
        // gone.
        if (isDetached() || !isAdded()) return;
        if (info == null) {
            showLocatingFailed();
        } else {
            mMxLocationBean = info;
            // The label is the city, a full-width comma, then the province; for example, Hangzhou
            // and Zhejiang become "Hangzhou，Zhejiang".
            mCurrentCityTextView.setText(new StringBuilder(info.getCity_name()).append("，").append(info.getProvince_name()));
        }
    }
}
