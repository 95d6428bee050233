/*
 * Lets the user pick a city, either by typing a search or by tapping a header row that shows the
 * device's current location. Typed text goes through mSearchWatch to optionSearch. The keyword its
 * listener returns is sent to mPresenter.queryLocations, and the answer comes back through
 * showLocations into mCityList, the list behind mAdapter. In parallel, requestLocation reports to
 * mLocationListener, which passes coordinates to the presenter, and updateLocationInfo or
 * showLocatingFailed then fill the header. A pick is returned through getAFManager when it is
 * non-null, and otherwise as the activity result.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.page.scene.condition.adapter.TextWithChoiceRvAdapter;
import com.belderix.bta.page.scene.utils.DimensionUtil;
import com.belderix.bta.page.scene.utils.LocationUtil;
import com.belderix.bta.page.scene.utils.OnLocationChangeListener;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean;

public class SwitchCityFragment extends SceneLocationFragment implements SwitchCityContract.View {

    private SwitchCityContract.Presenter mPresenter;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private OptionSearch optionSearch;
    private ImageView mClearImageView;
    private View mHeaderView;
    private TextView mCurrentCityTextView;
    private View mEmptyView;

    /**
     * Built over mCityList itself, so clearing or refilling that list and then calling
     * notifyDataSetChanged is how rows change.
     */
    private TextWithChoiceRvAdapter<MxLocationBean> mAdapter;
    private List<MxLocationBean> mCityList = new ArrayList<>();

    /**
     * Stays null until updateLocationInfo receives a non-null bean. While it is null, header
     * clicks are ignored and a timeout shows the failure text.
     */
    private MxLocationBean mxLocationBean;
    /**
     * Set by disableRetry. Once it is non-null, showLocatingFailed shows this text instead of the
     * clickable retry link.
     */
    private String mLocatingDisabledMessage = null;

    private OnLocationChangeListener mLocationListener = new OnLocationChangeListener() {
        @Override
        public void onTimeOut() {
            // Returns early once the fragment is detached or not added, so no view is touched
            // after it leaves its activity.
            if (isDetached() || !isAdded()) return;
            // A timeout only reports failure if no city has been resolved, so a late timeout
            // cannot overwrite a city already shown.
            if (mxLocationBean == null)
                showLocatingFailed();
        }

        @Override
        public void onStartLocating() {
            mCurrentCityTextView.setText(R.string.scene_locating);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (isDetached() || !isAdded()) return;
            if (location == null) {
                showLocatingFailed();
            } else {
                // Narrows both coordinates to float and passes longitude first, then latitude.
                mPresenter.getLocation((float) location.getLongitude(), (float) location.getLatitude());
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_switch_city;
    }

    @Override
    protected void initView(View view) {
        mEditText = view.findViewById(R.id.search_city_et);
        mRecyclerView = view.findViewById(R.id.search_city_rv);
        mClearImageView = view.findViewById(R.id.search_city_clear_iv);

        getTopBar().setDisplayDividerEnable(false);
        // Back pops getAFManager when it exists. Otherwise it pops the fragment back stack,
        // finishing the activity when that stack is empty or no fragment manager is available.
        getTopBar().setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                if (getAFManager() != null) {
                    getAFManager().popBackStack();
                } else {
                    if (getFragmentManager() != null) {
                        if (getFragmentManager().getBackStackEntryCount() == 0) {
                            getActivity().finish();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });

        // Inflated without a parent and added below as the adapter header. It shows the located
        // city and returns it when tapped.
        mHeaderView = LayoutInflater.from(getMActivity()).inflate(R.layout.scene_view_current_city, null);
        mCurrentCityTextView = mHeaderView.findViewById(R.id.current_city_tv);
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mxLocationBean == null) return;
                if (getAFManager() != null) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString(SwitchCityActivity.LOCATION_ID, mxLocationBean.getLocation_key());
                    mBundle.putString(SwitchCityActivity.CITY_NAME, mxLocationBean.getCity_name());
                    // Returns only LOCATION_ID and CITY_NAME with getRequestCode(). A list tap
                    // instead sends the whole bean under "location" with -1, and the activity path
                    // sets five keys, so each receiver must match the path it is reached by.
                    getAFManager().popBackStackResult(mBundle,getRequestCode());
                } else {
                    setActivityResult(mxLocationBean);
                }
            }
        });

        mEmptyView = LayoutInflater.from(getMActivity()).inflate(R.layout.scene_location_search_empty, null);

        mAdapter = new TextWithChoiceRvAdapter<MxLocationBean>(mCityList) {
            @Override
            protected void convert(MxLocationBean city, TextView title, ImageView choice) {

                // The choice icon is always hidden, so rows are plain text.
                choice.setVisibility(View.GONE);

                // Allows two lines and a 16 dp right margin, converted to pixels before it is set.
                title.setMaxLines(2);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
                params.rightMargin = DimensionUtil.dip2px(16);
                title.setLayoutParams(params);

                StringBuilder builderTitle = new StringBuilder();
                if (!TextUtils.isEmpty(city.getCountry_name()))
                    builderTitle.append(city.getCountry_name());
                // The country and province are joined by a dot only when both are present. With no
                // country and province "B", the text so far is just "B".
                if (!TextUtils.isEmpty(city.getProvince_name())) {
                    if (!TextUtils.isEmpty(builderTitle))
                        builderTitle.append(".");
                    builderTitle.append(city.getProvince_name());
                }
                // A dot is added before the city only when something precedes it. Country "A",
                // province "B", city "C" gives "A.B.C"; with no country or province it gives "C".
                if (!TextUtils.isEmpty(builderTitle))
                    builderTitle.append(".");
                builderTitle.append(city.getCity_name());
                title.setText(builderTitle.toString());
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MxLocationBean city = mCityList.get(position);
                if (getAFManager() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("location", city);
                    getAFManager().popBackStackResult(bundle, -1);
                } else {
                    setActivityResult(city);
                }
            }
        });

        // setHeaderAndEmpty(true) lets the current-city header stay visible while the empty view
        // shows. The empty view starts hidden so nothing appears before a search.
        mAdapter.addHeaderView(mHeaderView);
        mAdapter.setEmptyView(mEmptyView);
        mEmptyView.setVisibility(View.GONE);
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mEditText.addTextChangedListener(mSearchWatch);

        mClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        // The keyboard is opened 300 ms later on the main thread handler, not during initView.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Util.showKeyBoard(mEditText);
            }
        }, 300);

        // Locating starts as soon as the views exist, and every outcome reaches mLocationListener.
        requestLocation(mLocationListener);
    }

    @Override
    protected void doSomeDefaultSetting() {
        // mPresenter and optionSearch are created here. mSearchWatch and the optionSearch listener
        // depend on both existing before any text is typed.
        mPresenter = new SwitchCityPresenterImpl(this);

        // Created on the main looper, and its listener touches views directly.
        optionSearch = new OptionSearch(Looper.getMainLooper());
        optionSearch.setListener(new OptionSearch.IFinishListener() {
            @Override
            public void getKeyword(String keyword) {
                // A keyword that no longer equals the box text is dropped. For example, "Par"
                // arriving after the text has become "Paris" starts no query.
                if (mEditText == null || !mEditText.getText().toString().equals(keyword)) {
                    return;
                }
                // A non-empty keyword hides the header while results show. An empty one restores
                // the header and hides the empty view instead of querying.
                if (!TextUtils.isEmpty(keyword)) {
                    mHeaderView.setVisibility(View.GONE);
                    mPresenter.queryLocations(keyword);
                } else {
                    mHeaderView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }

            }
        });
    }

    private TextWatcher mSearchWatch = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mKeyword = s.toString();
            if (s.length() > 0) {
                // Only non-empty text is handed on. Clearing the box calls reoveHandler and puts
                // the header back at once.
                optionSearch.optionSearch(mKeyword);
            } else {
                optionSearch.reoveHandler();
                mHeaderView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }

            // Old results are cleared on every edit, so the list stays empty until the next query
            // answers.
            mCityList.clear();
            mAdapter.notifyDataSetChanged();
            // INVISIBLE rather than GONE keeps the clear icon's space when the box is empty.
            mClearImageView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    public void onDetach() {
        // The keyboard is hidden before the base class detaches the fragment.
        Util.hideKeyBoard(mEditText);
        super.onDetach();
    }

    /**
     * Does nothing without an activity. LOCATION_NAME and CITY_NAME both carry the city name,
     * ADMINISTRATIVE_AREA_NAME carries the province, and COUNTRY_ID is not set. The activity then
     * finishes with RESULT_OK.
     */
    private void setActivityResult(MxLocationBean city) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(SwitchCityActivity.LOCATION_ID, city.getLocation_key());
            bundle.putString(SwitchCityActivity.LOCATION_NAME, city.getCity_name());
            bundle.putString(SwitchCityActivity.CITY_NAME, city.getCity_name());
            bundle.putString(SwitchCityActivity.COUNTRY_NAME, city.getCountry_name());
            bundle.putString(SwitchCityActivity.ADMINISTRATIVE_AREA_NAME, city.getProvince_name());
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * When no disabled message is set, it joins the failure text and the retry text and makes only
     * the retry part clickable. The span runs from the failure text's length to the end, so with
     * lengths 5 and 7 it covers characters 5 to 12.
     */
    private void showLocatingFailed() {
        if (mLocatingDisabledMessage != null) {
            mCurrentCityTextView.setText(mLocatingDisabledMessage);
        } else {
            SpannableStringBuilder failed = new SpannableStringBuilder();
            failed.append(getString(R.string.scene_locating_failed_with_symbol));
            failed.append(getString(R.string.scene_click_to_retry));
            failed.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A denied permission or disabled location service opens the permission
                    // dialog. Otherwise locating restarts with the same listener.
                    if (LocationUtil.getInstance().isLocationPermissionDenied(getMActivity()) || !LocationUtil.getInstance().isLocationServiceEnable(getMActivity())) {
                        showRequestLocationPermissionDialog(true);
                    } else {
                        mCurrentCityTextView.setText(R.string.scene_locating);
                        requestLocation(mLocationListener);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Colours the retry link blue and removes the underline.
                    ds.setColor(getColor(R.color.scene_color_0079ff));
                    ds.setUnderlineText(false);
                }
            }, getString(R.string.scene_locating_failed_with_symbol).length(), failed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, a ClickableSpan inside a TextView receives no clicks.
            mCurrentCityTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mCurrentCityTextView.setText(failed);
        }
    }

    @Override
    public void showLoading() {
        // The empty view doubles as the loading indicator. dismissLoading hides only the spinner
        // and leaves the empty view's visibility to showLocations.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.location_search_empty_loading_iv).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoading() {
        mEmptyView.findViewById(R.id.location_search_empty_loading_iv).setVisibility(View.GONE);
    }

    @Override
    public void showLocations(List<MxLocationBean> cities) {
        if (isDetached()) return;
        // A null list clears the rows and shows the empty view.
        if (cities == null) {
            mCityList.clear();
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        // Results are only taken while the box still has text. If the box was cleared before the
        // answer arrived, they are dropped.
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mCityList.clear();
            mCityList.addAll(cities);
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void disableRetry(String msg) {
        if (isDetached() || !isAdded()) return;
        // Kept so every later failure, including timeouts, shows this message.
        mLocatingDisabledMessage = msg;
        showLocatingFailed();
    }

    @Override
    public void updateLocationInfo(MxLocationBean mxLocationBean) {
        if (isDetached() || !isAdded()) return;
        Log.d(TAG, "updateLocationInfo: " + JSON.toJSONString(mxLocationBean));
        if (mxLocationBean == null) {
            showLocatingFailed();
            return;
        }
        this.mxLocationBean = mxLocationBean;
        // The header shows the province and city but no country. Province "B" with city "C" gives
        // "B.C", and with no province it gives "C".
        StringBuilder currentCity = new StringBuilder();
        if (!TextUtils.isEmpty(mxLocationBean.getProvince_name()))
            currentCity.append(mxLocationBean.getProvince_name()).append(".");
        currentCity.append(mxLocationBean.getCity_name());
        mCurrentCityTextView.setText(currentCity);
    }
}
