/*
 * Shows a list of countries sorted by their localized names, with a header that locates the
 * device's country and a letter bar for jumping between letter sections. onCreate reads the
 * "entrance" extra, which sets both styling and behaviour. From login, a tap only marks a country,
 * and the select button saves it. From the app, a tap applies the country at once through
 * chooseCountry. The list is rebuilt from the CountryUtils data in onCreate and again in each
 * onResume, and the stored country code and domain abbreviation decide which rows carry the check
 * mark. Location results arrive through the LocateHandler.OnLocationListener callbacks, which
 * update or replace the single list header. Each new ListAdapter refills the shared alphaIndexer
 * and sections fields that the letter bar listener reads.
 */
package com.belderix.bta.startpage.list.main.countryselect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.base.BaseApplication;
import com.belderix.bta.bean.CountryBean;
import com.belderix.bta.startpage.R;
import com.belderix.bta.startpage.list.main.utils.LocateHandler;
import com.belderix.bta.startpage.list.main.utils.LocateTask;
import com.belderix.bta.startpage.list.main.view.LineTextView;
import com.belderix.bta.startpage.list.main.view.MyLetterListView;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.LocationUtil;
import com.belderix.bta.utils.SceneDrawableHelper;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.OATitleBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view to select the country, opened either from the app ("app") or from login ("login").
 */
public class CountryListActivity extends BaseActivity implements LocateHandler.OnLocationListener, View.OnClickListener {
    public static final String ENTRANCE_APP = "app";
    public static final String ENTRANCE_LOGIN = "login";
    private static final String TAG = "CountryListActivity";
    private static final String KEY_INIT_SDK_STATE = "keySdkInitState";
    /**
     * Request code passed with both location permission requests, the one in initHeaderView and
     * the one in the retry header.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0x01;
    /**
     * Read by initEnv, which returns at once when this is true; being static, it is shared by
     * every instance of this activity.
     */
    public static boolean sInited = false;

    private ListView mCountryList;
    private MyLetterListView letterListView;
    // first letter -> position of its first item in the list
    private HashMap<String, Integer> alphaIndexer;
    /**
     * One slot per list row, filled only at the first row of each letter section and left null
     * elsewhere.
     */
    private String[] sections;
    private Handler handler;
    private OverlayThread overlayThread;
    // letter shown over the list while the letter bar is touched
    private TextView overlay;
    // check mark of the located country in the header
    private ImageView mSelectedView;
    private View headerView;
    private BaseAdapter adapter;
    /**
     * Created anew by each startLocation call and stopped in onDestroy.
     */
    private LocateTask locateTask;
    private WindowManager windowManager;
    private TextView default_country_name;
    private CountryModel mDefaultCountry;
    /**
     * Defaults to the login flow; onCreate replaces it with the intent extra when one is present.
     */
    private String mEntrance = ENTRANCE_LOGIN;
    private LocationUtil mLocationUtil;
    private OATitleBar country_title;
    private Button btn_select_country;
    /**
     * Set by a tap on a list row or on the located header; the select button reads it and finishes
     * without saving while it is still null.
     */
    private CountryModel current_country_model;
    /**
     * Raw country beans, loaded once in onCreate and reused each time the models are rebuilt.
     */
    private List<CountryBean> mCountryDTOS;
    /**
     * Sorted models shown in the list; onResume replaces this list, and the click handlers flip
     * selection flags on the current one.
     */
    private ArrayList<CountryModel> mCountryNames;

    public CountryListActivity() {
        mLocationUtil = new LocationUtil();
        // The no-argument Handler binds to the looper of the thread constructing the activity,
        // which is the main thread, so runnables posted to it run on the UI thread.
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_list);
        try {
            Intent intent = getIntent();
            // getStringExtra returns null when the extra is absent; the next check turns that into
            // the login flow.
            mEntrance = intent.getStringExtra("entrance");
            if (null == mEntrance) {
                mEntrance = ENTRANCE_LOGIN;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mEntrance = ENTRANCE_LOGIN;
        }
        country_title = findViewById(R.id.country_title);
        btn_select_country = findViewById(R.id.btn_select_country);
        mCountryList = findViewById(R.id.country_list);
        letterListView = findViewById(R.id.countryLetterListView);
        // The match ignores case, and any value other than login, including "app", takes the
        // second branch.
        if (ENTRANCE_LOGIN.equalsIgnoreCase(mEntrance)) {
            country_title.setType(0);
            StatusBarUtil.setTranslucentStatus(this);
            country_title.setTitle(getString(R.string.region_header_title));
            btn_select_country.setVisibility(View.VISIBLE);
            btn_select_country.setOnClickListener(this);
        } else {
            country_title.setType(1);
            setAppBarColorWhite();
            country_title.setTitle(getString(R.string.mine_setting_choose_country));
            btn_select_country.setVisibility(View.GONE);
            country_title.setBackgroundColor(getResources().getColor(R.color.color_FFFFFFFF));
            mCountryList.setBackgroundColor(getResources().getColor(R.color.color_FFFFFFFF));

            letterListView.setTextColor(R.color.color_FF0079FF);
        }
        country_title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryListActivity.this.finish();
            }
        });
        // The order matters: the beans must be loaded before getCountryNames iterates them, and
        // the overlay must exist before the letter bar can fire.
        mCountryDTOS = CountryUtils.GetCountryBeanList(CountryListActivity.this);
        mCountryNames = getCountryNames();
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // This map only covers the time before setAdapter; each ListAdapter constructor replaces
        // it with a freshly filled one.
        alphaIndexer = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();
        initOverlay();
        setAdapter(mCountryNames);
        mCountryList.setOnItemClickListener(new CityListOnItemClick());
        // initHeaderView runs after the adapter is set and adds the "locating" header above the
        // country rows.
        initEnv();
        initHeaderView();
    }

    private void initData() {
        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onFail(String errorCode, int code, String error) {

            }

            @Override
            public void onSucess(List<IoTSmart.Country> list) {

            }
        });
    }

    /**
     * Builds the sorted country models, named in the language of the current locale.
     */
    private ArrayList<CountryModel> getCountryNames() {
        ArrayList<CountryModel> countryModelList = new ArrayList<>();
        CountryModel countryModel = null;
        for (CountryBean countryCodeDTOs : mCountryDTOS) {
            countryModel = new CountryModel();
            // The locale's country code, not its language, picks the name. A device set to French
            // but located in Canada reports "CA" and gets the English names.
            String lang = getResources().getConfiguration().locale.getCountry();
            if (lang.equals("CN")) {
                countryModel.setCountryName(countryCodeDTOs.getArea_name());
                // Under CN the shown name differs from the sort key: rows are ordered and grouped
                // by pinyin, so the letter bar still works with Latin letters. A pinyin starting
                // with "z" puts the row in section "z".
                countryModel.setComparatorFiled(countryCodeDTOs.getPinyin());
                // substring(0, 1) throws StringIndexOutOfBoundsException if a name is empty, so
                // every name used here must be non-empty.
                countryModel.setNameSort(countryCodeDTOs.getPinyin().substring(0, 1));
            } else if (lang.equals("FR")) {
                countryModel.setCountryName(countryCodeDTOs.getArea_french_name());
                countryModel.setComparatorFiled(countryCodeDTOs.getArea_french_name());
                countryModel.setNameSort(countryCodeDTOs.getArea_french_name().substring(0, 1));
            } else if (lang.equals("DE")) {
                countryModel.setCountryName(countryCodeDTOs.getArea_german_name());
                countryModel.setComparatorFiled(countryCodeDTOs.getArea_german_name());
                countryModel.setNameSort(countryCodeDTOs.getArea_german_name().substring(0, 1));
            } else if (lang.equals("JP")) {
                countryModel.setCountryName(countryCodeDTOs.getArea_japanese_name());
                countryModel.setComparatorFiled(countryCodeDTOs.getArea_japanese_name());
                countryModel.setNameSort(countryCodeDTOs.getArea_japanese_name().substring(0, 1));
            } else if (lang.equals("KR")) {
                countryModel.setCountryName(countryCodeDTOs.getArea_korean_name());
                countryModel.setComparatorFiled(countryCodeDTOs.getArea_korean_name());
                countryModel.setNameSort(countryCodeDTOs.getArea_korean_name().substring(0, 1));
            } else if (lang.equals("ES")) {
                countryModel.setCountryName(countryCodeDTOs.getArea_spain_name());
                countryModel.setComparatorFiled(countryCodeDTOs.getArea_spain_name());
                countryModel.setNameSort(countryCodeDTOs.getArea_spain_name().substring(0, 1));
            } else if (lang.equals("RU")) {
                countryModel.setCountryName(countryCodeDTOs.getArea_russian_name());
                countryModel.setComparatorFiled(countryCodeDTOs.getArea_russian_name());
                countryModel.setNameSort(countryCodeDTOs.getArea_russian_name().substring(0, 1));
            } else {
                countryModel.setCountryName(countryCodeDTOs.getArea_english_name());
                countryModel.setComparatorFiled(countryCodeDTOs.getArea_english_name());
                countryModel.setNameSort(countryCodeDTOs.getArea_english_name().substring(0, 1));
            }

            countryModel.setAreaCode(countryCodeDTOs.getCode());
            countryModel.setDomainAbbreviation(countryCodeDTOs.getDomain_abbreviation());

            // The stored selection is read again for each bean, inside the loop.
            String code = CountryUtils.selectCountryCode(this);
            String abbreviation = CountryUtils.selectDomainAbreviation(this);

            // A row is selected when its code matches the stored code, ignoring case, and either
            // no abbreviation is stored or the abbreviations match exactly. So with a stored code
            // "X" and an empty abbreviation, every bean with code "X" is marked.
            if (code != null && code.equalsIgnoreCase(countryCodeDTOs.getCode())) {
                if (TextUtils.isEmpty(abbreviation) || abbreviation.equals(countryCodeDTOs.getDomain_abbreviation())) {
                    countryModel.setSelected(true);
                } else {
                    countryModel.setSelected(false);
                }

            } else {
                countryModel.setSelected(false);
            }

            countryModelList.add(countryModel);

        }

        // String.compareTo orders by UTF-16 code unit and is case-sensitive, so "Zambia" sorts
        // before "algeria". The sort also places rows sharing a first letter next to each other,
        // which lets ListAdapter build one section per letter.
        Collections.sort(countryModelList, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel o1, CountryModel o2) {
                return o1.getComparatorFiled().compareTo(o2.getComparatorFiled());
            }
        });
        return countryModelList;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    void initEnv() {
        ILog.d(TAG, "CountryList sInited = " + sInited);
        if (sInited) {
            ILog.d(TAG, "\u5df2\u7ecf\u521d\u59cb\u5316\u8fc7SDK\uff0c\u76f4\u63a5\u8fd4\u56de");
            return;
        }

        String country_Code = CountryUtils.selectCountryCode(this);
        // An empty stored code means no country has been chosen yet; chooseCountry and onClick
        // test for the same empty value.
        if ("".equalsIgnoreCase(country_Code)) {
            ILog.d(TAG, "\u5982\u679c\u6ca1\u6709\u9009\u62e9\u8fc7\u56fd\u5bb6\uff0c\u5219\u6682\u65f6\u4e0d\u521d\u59cb\u5316\uff0c\u5148\u53bb\u9009\u56fd\u5bb6");
        }

    }

    /**
     * Saves the chosen code and abbreviation and re-runs initEnv, but only when isFrist is true.
     */
    void switchEnv(boolean isFrist, CountryModel countryModel) {
        if (isFrist) {
            ILog.d(TAG, "\u9996\u6b21\u9009\u73af\u5883");
            CountryUtils.saveSelectCountryCode(this, countryModel.getAreaCode(), countryModel.getDomainAbbreviation());
            initEnv();
        }
    }

    private void killProcess() {
        BaseApplication.killProcess();
    }

    /**
     * Asks for the location permission and service, then locates the current country for the header.
     */
    private void initHeaderView() {
        // Only the coarse permission is checked, though both are requested. The request is
        // asynchronous, so startLocation below runs at once whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }

        // A disabled location service only triggers a reminder; locating still starts below.
        if (!mLocationUtil.isLocationEnabled(this)) {
            mLocationUtil.remindStartLocateService(this);
        }
        startLocation();
    }


    @Override
    public void onContinuedLocate(String country) {
        // default_country_name is assigned only in startLocation, so this updates the label of the
        // "locating" header that call created.
        default_country_name.setText(country);
    }

    @Override
    public void onFailLocate() {
        // Only one header is kept: the current one is removed before the failure header is
        // inflated and added.
        if (null != headerView) {
            mCountryList.removeHeaderView(headerView);
        }
        headerView = View.inflate(this, R.layout.header_view_location_fail, null);

        LineTextView tv_location_again = headerView.findViewById(R.id.tv_location_again);
        // The two strings are joined directly, with no separator between them.
        tv_location_again.setText(getResources().getString(R.string.location_failed) + getResources().getString(R.string.location_failed_again));
        if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
            headerView.findViewById(R.id.ll_header_fail_back).setBackgroundColor(getResources().getColor(R.color.color_FFFFFFFF));
            ((TextView) headerView.findViewById(R.id.tv_location_fail)).setTextColor(getResources().getColor(R.color.login_select_country_app_text_color));
            tv_location_again.setTextColor(getResources().getColor(R.color.login_select_country_app_text_color));
        }

        // tapping the failure header retries locating
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same permission and service checks as initHeaderView; startLocation then
                // swaps this failure header for a new "locating" one.
                if (ContextCompat.checkSelfPermission(CountryListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CountryListActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }

                if (!mLocationUtil.isLocationEnabled(CountryListActivity.this)) {
                    mLocationUtil.remindStartLocateService(CountryListActivity.this);
                }
                startLocation();
            }
        });

        mCountryList.addHeaderView(headerView);
    }

    @Override
    public void onSuccessLocate(CountryBean CountryModel) {
        // The stored selection is read before the header is built; country_code is also captured
        // by the click listener below.
        String country_code = CountryUtils.selectCountryCode(this);
        String abbreviation = CountryUtils.selectDomainAbreviation(this);

        // This must run before the checks below, which read mDefaultCountry.
        setDefalutCountryModel(CountryModel);
        if (null != headerView) {
            mCountryList.removeHeaderView(headerView);
        }
        headerView = View.inflate(this, R.layout.header_view, null);
        TextView country_name = headerView.findViewById(R.id.ilop_pagestart_default_country_name);
        mSelectedView = headerView.findViewById(R.id.code);

        if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
            headerView.findViewById(R.id.ll_header_back).setBackgroundColor(getResources().getColor(R.color.color_FFFFFFFF));
            country_name.setTextColor(getResources().getColor(R.color.login_select_country_app_text_color));
            mSelectedView.setImageDrawable(SceneDrawableHelper.tintDrawable(
                    ContextCompat.getDrawable(this, R.drawable.page_start_country_selected)
                    , ContextCompat.getColor(this, R.color.theme_main_color)));
        }

        if (null != mSelectedView) {
            // The check mark appears under the same rule as in getCountryNames, except that the
            // code match here is case-sensitive.
            if (country_code.equals(mDefaultCountry.getAreaCode())) {

                if (TextUtils.isEmpty(abbreviation) || abbreviation.equals(mDefaultCountry.getDomainAbbreviation())) {
                    mSelectedView.setVisibility(View.VISIBLE);
                } else {
                    mSelectedView.setVisibility(View.GONE);
                }

            } else {
                mSelectedView.setVisibility(View.GONE);
            }
        }
        country_name.setText(mDefaultCountry.getCountryName());
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from login only mark the choice; from the app apply it right away
                current_country_model = mDefaultCountry;
                if (ENTRANCE_LOGIN.equals(mEntrance)) {
                    mSelectedView.setVisibility(View.VISIBLE);
                    // Marks every row whose code equals the located code, ignoring abbreviations,
                    // and clears the rest, so the check mark moves from the list to this country.
                    for (int i = 0; i < mCountryNames.size(); i++) {
                        CountryModel model = mCountryNames.get(i);
                        if (model.getAreaCode().equals(mDefaultCountry.getAreaCode())) {
                            model.setSelected(true);
                        } else {
                            model.setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Passes the stored code captured when this header was built, not the one
                    // stored at the time of the tap.
                    chooseCountry(mDefaultCountry, country_code);
                }
            }
        });

        mCountryList.addHeaderView(headerView);
    }

    @Override
    public void onClick(View view) {
        // The select button is visible only in the login flow, as set in onCreate.
        if (view.getId() == R.id.btn_select_country) {
            if (current_country_model == null) {
                finish();
            } else {
                // First choice: the country is saved and the activity finishes with result code 2.
                if ("".equalsIgnoreCase(CountryUtils.selectCountryCode(this))) {
                    CountryUtils.saveSelectCountryCode(this, current_country_model.getAreaCode(), current_country_model.getDomainAbbreviation());
                    setResult(2);
                    finish();
                } else if ((CountryUtils.judgeCodeIsChina(current_country_model.getAreaCode()) && CountryUtils.judgeIsChina(this)) ||
                        (CountryUtils.judgeCodeIsEurope(current_country_model.getAreaCode(), getApplicationContext()) && CountryUtils.judgeIsEurope(getApplicationContext())) ||
                        (CountryUtils.judgeCodeIsOverseas(current_country_model.getAreaCode(), getApplicationContext()) && CountryUtils.judgeIsOverseas(getApplicationContext()))) {
                    // Reached only when CountryUtils places the chosen code in the same group
                    // (China, Europe or overseas) as the current setting. Otherwise the next
                    // branch only logs, and the activity stays open.
                    CountryUtils.saveSelectCountryCode(this, current_country_model.getAreaCode(), current_country_model.getDomainAbbreviation());
                    finish();
                } else {
                    ILog.d(TAG, "\u5207\u6362\u670d\u52a1\u5668");
                }
            }
        }
    }

    /**
     * Applies the chosen country when it is the first choice or stays in the current server region.
     */
    private void chooseCountry(CountryModel country, String country_Code) {
        if (null == country) {
            return;
        }
        // With no stored code, switchEnv saves the country, and startLogin then saves it again.
        if ("".equalsIgnoreCase(country_Code)) {
            ILog.d(TAG, "\u5982\u679c\u662f\u7b2c\u4e00\u6b21\u8fdb\u5165\uff0c\u5219\u76f4\u63a5\u6309\u7167countryCode\u521d\u59cb\u5316");
            switchEnv(true, country);
            startLogin(country);
        } else {
            // Applied only when the chosen code falls in the same CountryUtils group as the
            // current setting.
            if ((CountryUtils.judgeCodeIsChina(country.getAreaCode()) && CountryUtils.judgeIsChina(this)) ||
                    (CountryUtils.judgeCodeIsEurope(country.getAreaCode(), getApplicationContext()) && CountryUtils.judgeIsEurope(getApplicationContext())) ||
                    (CountryUtils.judgeCodeIsOverseas(country.getAreaCode(), getApplicationContext()) && CountryUtils.judgeIsOverseas(getApplicationContext()))) {
                startLogin(country);
            } else {
                ILog.d(TAG, "\u5207\u6362\u670d\u52a1\u5668");
                switchEnv(false, country);
            }
        }
    }

    private void startLogin(CountryModel country) {
        // The choice is saved before either branch below, so it holds even if the screen closes.
        CountryUtils.saveSelectCountryCode(this, country.getAreaCode(), country.getDomainAbbreviation());
        // From the app, the check mark moves to every row with the chosen code, and the screen
        // stays open.
        if (ENTRANCE_APP.equals(mEntrance)) {
            for (int i = 0; i < mCountryNames.size(); i++) {
                CountryModel model = mCountryNames.get(i);
                if (model.getAreaCode().equals(country.getAreaCode())) {
                    model.setSelected(true);
                } else {
                    model.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Otherwise the login page opens after a 300 ms delay; the runnable runs on the
            // main-thread handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ILog.d("tag", "\u5f00\u59cb\u8df3\u8f6c");
                    Router.getInstance().toUrl(CountryListActivity.this, "https://com.belderix.bta/page/oa/login");
                }
            }, 300);
        }

    }


    private void setAdapter(List<CountryModel> list) {
        // A null list leaves the current adapter in place. Each new adapter also rebuilds
        // alphaIndexer and sections.
        if (list != null) {
            adapter = new ListAdapter(this, list);
            mCountryList.setAdapter(adapter);
        }
    }

    private void initOverlay() {
        // Inflated with no parent, because it is added as a separate window rather than into the
        // layout.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
            overlay.setTextColor(getResources().getColor(R.color.color_FF0079FF));
        }

        // A wrap-content window that can be neither touched nor focused, so touches fall through
        // to the list and the letter bar below it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // onDestroy removes this window, so it does not outlive the activity.
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onDestroy() {
        // The overlay window is removed and both location sources are stopped before the
        // superclass tears down the activity.
        if (null != windowManager && null != overlay) {
            windowManager.removeViewImmediate(overlay);
        }

        if (null != locateTask) {
            locateTask.stopLocation();
            locateTask = null;
        }

        mLocationUtil.cancleLocation();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ILog.d(TAG, "onResume");
        // Rebuilding here picks up any stored selection or locale that changed while the screen
        // was away. On first start the list is built twice, once in onCreate and again here.
        mCountryNames = getCountryNames();

        // mSelectedView is set only by onSuccessLocate, which also sets mDefaultCountry, so the
        // header check mark is refreshed only after a successful locate.
        if (mSelectedView != null) {
            String country_Code = CountryUtils.selectCountryCode(this);
            String abbreviation = CountryUtils.selectDomainAbreviation(this);
            if (country_Code.equals(mDefaultCountry.getAreaCode())) {
                if (TextUtils.isEmpty(abbreviation) || mDefaultCountry.getDomainAbbreviation().equals(abbreviation)) {
                    mSelectedView.setVisibility(View.VISIBLE);
                } else {
                    mSelectedView.setVisibility(View.GONE);
                }

            } else {
                mSelectedView.setVisibility(View.GONE);
            }
        }
        // Replaces the adapter field, so later notifyDataSetChanged calls reach the adapter that
        // wraps the new mCountryNames.
        setAdapter(mCountryNames);
    }

    private final void unTranparent() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Reads the running activities through reflection; returns null if that fails.
     */
    private static List<Activity> getActivitiesByApplication(Application application) {
        List<Activity> list = new ArrayList<>();
        // Application.mLoadedApk -> mActivityThread -> mActivities -> ActivityClientRecord.activity
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);

            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);

            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivitiesObj = mActivitiesField.get(mActivityThread);
            if (mActivitiesObj instanceof Map) {
                Map mActivities = (Map) mActivitiesObj;
                for (Object arg : mActivities.entrySet()) {
                    Map.Entry entry = (Map.Entry) arg;
                    Object mActivityClientRecord = entry.getValue();

                    Field activityField = mActivityClientRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);

                    Activity mActivity = (Activity) activityField.get(mActivityClientRecord);
                    list.add(mActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * A Runnable posted on the handler rather than a thread; it hides the letter overlay.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }


    private void startLocation() {
        // The previous header is removed and replaced by a "locating" placeholder.
        if (null != headerView) {
            mCountryList.removeHeaderView(headerView);
        }
        // View.inflate with a null parent gives the header no layout params, so list params are
        // set explicitly.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        headerView = View.inflate(this, R.layout.header_view, null);
        default_country_name = headerView.findViewById(R.id.ilop_pagestart_default_country_name);
        if (ENTRANCE_APP.equals(mEntrance)) {
            default_country_name.setTextColor(getResources().getColor(R.color.login_select_country_app_text_color));
            headerView.findViewById(R.id.ll_header_back).setBackgroundColor(getResources().getColor(R.color.color_FFFFFFFF));
        }
        default_country_name.setText(R.string.locating);
        headerView.setLayoutParams(headerParams);
        mCountryList.addHeaderView(headerView);

        // Two location sources are started: LocationUtil, and a new LocateTask that reports to
        // this activity's listener callbacks.
        mLocationUtil.requestLocation(getApplicationContext());

        locateTask = new LocateTask(this);
        locateTask.startLocation();
    }

    /**
     * Needs its list sorted by sort key, because sections are found by comparing each row's sort
     * key with the previous row's.
     */
    private class ListAdapter extends BaseAdapter {
        private List<CountryModel> list;
        private LayoutInflater inflater;

        public ListAdapter(Context context, List<CountryModel> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;

            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                // a new section starts where the first letter differs from the previous item
                String currentStr = list.get(i).getNameSort();
                // The " " sentinel makes row 0 always start a section. Sort keys A, A, B give
                // alphaIndexer {A:0, B:2} and sections [A, null, B].
                String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).getNameSort();
                    // If a letter shows up again further down, not next to its first run, put
                    // keeps only its last start position.
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since the models carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the tag, which saves repeated findViewById
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.alpha = convertView.findViewById(R.id.alpha);
                holder.name = convertView.findViewById(R.id.name);
                holder.code = convertView.findViewById(R.id.code);
                holder.view_item_top_line = convertView.findViewById(R.id.view_item_top_line);

                holder.rl_item = convertView.findViewById(R.id.rl_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The app styling is reapplied on every bind, including on recycled rows.
            if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
                holder.rl_item.setBackgroundColor(getResources().getColor(R.color.color_FFFFFFFF));
                holder.alpha.setBackgroundColor(getResources().getColor(R.color.color_FFF6F6F6));
                holder.alpha.setTextColor(getResources().getColor(R.color.color_FF999999));
                holder.name.setTextColor(getResources().getColor(R.color.login_select_country_app_text_color));
                holder.code.setImageDrawable(SceneDrawableHelper.tintDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.page_start_country_selected), ContextCompat.getColor(convertView.getContext(), R.color.theme_main_color)));
                holder.view_item_top_line.setBackgroundColor(getResources().getColor(R.color.color_FFF5F5F5));
            }

            holder.name.setText(list.get(position).getCountryName());
            if (list.get(position).isSelected()) {
                holder.code.setVisibility(View.VISIBLE);
            } else {
                holder.code.setVisibility(View.GONE);
            }
            // The same section rule as the constructor: the first row of a letter shows the letter
            // heading and hides the top divider, and every other row shows the divider instead.
            String currentStr = list.get(position).getNameSort();
            String previewStr = (position - 1) >= 0 ? list.get(position - 1).getNameSort() : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
                holder.view_item_top_line.setVisibility(View.GONE);
            } else {
                holder.alpha.setVisibility(View.GONE);
                holder.view_item_top_line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
            ImageView code;
            RelativeLayout rl_item;
            View view_item_top_line;
        }
    }

    class CityListOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

            // position 0 is the location header
            if (position > 0) {
                // The ListView's own adapter wraps the header view and shifts positions past it,
                // so getItem(position) returns the tapped country model.
                current_country_model = (CountryModel) mCountryList.getAdapter().getItem(position);
                if (ENTRANCE_LOGIN.equals(mEntrance)) {
                    // In the login flow the header check mark is hidden, so only the tapped
                    // country shows one.
                    if (null != mSelectedView) {
                        mSelectedView.setVisibility(View.GONE);
                    }
                    // Rows are matched by area code only, so every row sharing the tapped code
                    // gets marked.
                    for (int i = 0; i < mCountryNames.size(); i++) {
                        CountryModel model = mCountryNames.get(i);
                        if (model.getAreaCode().equals(current_country_model.getAreaCode())) {
                            model.setSelected(true);
                        } else {
                            model.setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // The stored code is read at the time of the tap and decides whether
                    // chooseCountry treats this as the first choice.
                    String country_Code1 = CountryUtils.selectCountryCode(CountryListActivity.this);
                    chooseCountry(current_country_model, country_Code1);
                }

            }
        }
    }

    /**
     * Sets the located country as the default one, named in the language of the current locale.
     */
    public void setDefalutCountryModel(CountryBean model) {
        mDefaultCountry = new CountryModel();
        mDefaultCountry.setAreaCode(model.getCode());
        mDefaultCountry.setDomainAbbreviation(model.getDomain_abbreviation());

        // Uses the same locale-country rule as getCountryNames, but sets only the shown name.
        String lang = getResources().getConfiguration().locale.getCountry();
        if (lang.equals("CN")) {
            mDefaultCountry.setCountryName(model.getArea_name());
        } else if (lang.equals("FR")) {
            mDefaultCountry.setCountryName(model.getArea_french_name());
        } else if (lang.equals("DE")) {
            mDefaultCountry.setCountryName(model.getArea_german_name());
        } else if (lang.equals("JP")) {
            mDefaultCountry.setCountryName(model.getArea_japanese_name());
        } else if (lang.equals("KR")) {
            mDefaultCountry.setCountryName(model.getArea_korean_name());
        } else if (lang.equals("ES")) {
            mDefaultCountry.setCountryName(model.getArea_spain_name());
        } else if (lang.equals("RU")) {
            mDefaultCountry.setCountryName(model.getArea_russian_name());
        } else {
            mDefaultCountry.setCountryName(model.getArea_english_name());
        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no country are ignored; the list does not move.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                // +1 skips the header view
                mCountryList.setSelection(position + 1);
                // The position is a section start, so sections[position] is the touched letter
                // itself.
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide restarts the 700 ms timer, so the overlay stays up
                // while the finger moves and hides 700 ms after the last letter change.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 700);
            }
        }
    }

}
