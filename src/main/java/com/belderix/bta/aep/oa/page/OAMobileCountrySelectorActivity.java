/*
 * Lets the user pick a country calling code from a letter-indexed list and returns it to the
 * calling screen. onCreate reads the "entrance" extra to choose login or in-app styling, makes a
 * touched sidebar letter scroll the list, then has ansyCountryList build the list from
 * CountryUtils data. ansyCountryList picks display names and sort letters by the locale's country,
 * takes eight fixed "hot" entries, sorts the rest with CountryComparator and puts the hot entries
 * on top. A tap returns the code as the "countryCode" result extra and, for the login entrance,
 * also stores it as "phoneCode" in the "ilop_sp" preferences.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.sdk.android.openaccount.ui.model.CountrySort;
import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.oa.OALanguageUtils;
import com.belderix.bta.aep.oa.page.adapter.CountryCodeAdapter;
import com.belderix.bta.aep.oa.page.data.GetCountryNameSort;
import com.belderix.bta.aep.widget.OASiderBar;
import com.belderix.bta.bean.CountryBean;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.OATitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OAMobileCountrySelectorActivity extends BaseActivity {
    private ListView mCountryListView;
    protected OASiderBar mSiderBar;
    private CountryComparator countryComparator = new CountryComparator();
    private CountryCodeAdapter adapter;
    protected GetCountryNameSort countryChangeUtil;// 主要是用于将countryList中的国家名称，转换为拼音及显示所需要的排序字段

    private SharedPreferences sp;

    private LinearLayout mRootView;

    public static final String ENTRANCE_LOGIN = "login";
    public static final String ENTRANCE_APP = "app";

    /**
     * Stays "login" unless the launching intent carries a non-null "entrance" extra.
     */
    private String mEntrance = ENTRANCE_LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_mobile_country_selector2);
        sp = this.getSharedPreferences("ilop_sp", MODE_PRIVATE);
        mCountryListView = findViewById(R.id.country_list);
        mSiderBar = findViewById(R.id.country_sidebar);
        countryChangeUtil = new GetCountryNameSort();

        mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the hot entries placed at the top of the adapter's list, so
                // a hot row returns that country's code like its sorted row.
                CountrySort country = (CountrySort) adapter.getItem(position);

                // Compared case-sensitively here, unlike the case-insensitive styling checks
                // below, so only the exact value "login" saves the code to preferences.
                if (ENTRANCE_LOGIN.equals(mEntrance)) {
                    sp.edit().putString("phoneCode", country.code).apply();
                }

                Intent intent = new Intent();
                intent.putExtra("countryCode", country.code);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mRootView = findViewById(R.id.main);


        String entrance = getIntent().getStringExtra("entrance");
        if (entrance != null) {
            this.mEntrance = entrance;
        }

        OATitleBar titleBar = findViewById(R.id.oat_title);

        if (ENTRANCE_LOGIN.equalsIgnoreCase(mEntrance)) {
            StatusBarUtil.setTranslucentStatus(this);
            titleBar.setType(0);
            titleBar.setTitle(getString(R.string.account_select_country_code));
            mRootView.setBackgroundColor(getResources().getColor(R.color.theme_bg_oa_color));
        } else {
            setAppBarColorWhite();
            titleBar.setType(1);
            titleBar.setTitle(getString(R.string.account_country_code));
            mRootView.setBackgroundColor(getResources().getColor(R.color.theme_bg_normal_color));
            mSiderBar.setTextColor(R.color.theme_main_color);
        }

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OAMobileCountrySelectorActivity.this.finish();
            }
        });

        // Only the "app" entrance gets interval 1; "login" and any other value get 0.
        if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
            mSiderBar.setInterval(1);
        } else {
            mSiderBar.setInterval(0);
        }

        mSiderBar.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // Only the first character of the touched letter is used; a -1 position leaves
                    // the list where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mCountryListView.setSelection(position);
                    }
                }
            }
        });

        // The adapter is set only here, at the end of onCreate, which is why the sidebar listener
        // checks it for null.
        ansyCountryList(CountryUtils.GetCountryBeanList(this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with OALanguageUtils before attaching, so every resource lookup
        // in this activity, including the locale read in ansyCountryList, goes through the
        // returned context.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }


    /**
     * Builds eight entries in this fixed order, each looked up by ISO code and passed through
     * CountrySort.getCountryHot; the codes are matched against englishName, which ansyCountryList
     * fills with the ISO code.
     */
    protected List<CountrySort> getHot(List<CountrySort> sourceDateList) {
        List<CountrySort> hotList = new ArrayList<>();
        hotList.add(CountrySort.getCountryHot(getCountryForCode("CHN", sourceDateList)));
        hotList.add(CountrySort.getCountryHot(getCountryForCode("FRA", sourceDateList)));
        hotList.add(CountrySort.getCountryHot(getCountryForCode("DEU", sourceDateList)));
        hotList.add(CountrySort.getCountryHot(getCountryForCode("JPN", sourceDateList)));
        hotList.add(CountrySort.getCountryHot(getCountryForCode("KOR", sourceDateList)));
        hotList.add(CountrySort.getCountryHot(getCountryForCode("RUS", sourceDateList)));
        hotList.add(CountrySort.getCountryHot(getCountryForCode("ESP", sourceDateList)));
        hotList.add(CountrySort.getCountryHot(getCountryForCode("GBR", sourceDateList)));
        return hotList;
    }

    /**
     * Linear search returning the first entry whose englishName equals the code exactly, or null
     * when none does.
     */
    private CountrySort getCountryForCode(String locationCode, List<CountrySort> sourceDateList) {
        for (int i = 0; i < sourceDateList.size(); i++) {
            if (sourceDateList.get(i).englishName.equals(locationCode)) {
                return sourceDateList.get(i);
            }
        }
        return null;
    }

    private void ansyCountryList(List<CountryBean> list) {
        List<CountrySort> SourceDateList = new ArrayList<>();
        // This is the locale's region, not its language: zh_CN gives "CN" and Chinese names, while
        // fr_CA gives "CA" and falls through to the English names.
        String languageName = getResources().getConfiguration().locale.getCountry();
        for (int i = 0; i < list.size(); i++) {
            CountryBean countryOpenapi = list.get(i);
            CountrySort sortedCountry = new CountrySort();
            sortedCountry.code = countryOpenapi.getCode();
            if (languageName.equals("CN")) {
                // Chinese entries sort by the pinyin field's sort key and fall back to a letter
                // derived from the Chinese area name when that key is null; no other branch has a
                // fallback.
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getPinyin());
                if (sortLetterBySortKey == null) {
                    sortLetterBySortKey = countryChangeUtil.getSortLetter(countryOpenapi.getArea_name());
                }
                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_name();
            } else if (languageName.equals("FR")) {
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getArea_french_name());
                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_french_name();
            } else if (languageName.equals("DE")) {
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getArea_german_name());
                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_german_name();
            } else if (languageName.equals("JP")) {
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getArea_japanese_name());
                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_japanese_name();
            } else if (languageName.equals("KR")) {
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getArea_korean_name());
                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_korean_name();
            } else if (languageName.equals("ES")) {
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getArea_spain_name());
                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_spain_name();
            } else if (languageName.equals("RU")) {
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getArea_russian_name());
                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_russian_name();
            } else {
                String sortLetterBySortKey = countryChangeUtil.getSortLetterBySortKey(countryOpenapi.getArea_english_name());


                sortedCountry.sortLetters = sortLetterBySortKey;
                sortedCountry.displayName = countryOpenapi.getArea_english_name();
            }
            // englishName holds the ISO code regardless of the display language, which
            // getCountryForCode relies on.
            sortedCountry.englishName = countryOpenapi.getIso_code();
            SourceDateList.add(sortedCountry);

        }

        // The hot entries are taken from the unsorted list first; the list is then sorted with
        // countryComparator and the hot entries are inserted at index 0, so they stay above the
        // alphabetical section.
        List<CountrySort> hotList = getHot(SourceDateList);


        // 对list进行排序
        Collections.sort(SourceDateList, countryComparator);

        // 设置hotlist
        SourceDateList.addAll(0, hotList);

        adapter = new CountryCodeAdapter(this, SourceDateList, mEntrance);
        mCountryListView.setAdapter(adapter);
    }


    /**
     * 方法: 去除透明状态栏<br>
     * 描述: 其中该方法就是用来去除设置的状态栏透明的.<br>
     */
    private final void unTranparent() {
        // Clears the system-bar-background, translucent-status and translucent-navigation window
        // flags together in one call.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * 排序类
     */
    private class CountryComparator implements Comparator<CountrySort> {

        @Override
        public int compare(CountrySort arg0, CountrySort arg1) {
            // "@" sorts before every other letter and "#" after every other letter; for example
            // "@" vs "A" gives -1, "Z" vs "#" gives -1 and "#" vs "@" gives 1. Other letters use
            // String.compareTo. arg0's sortLetters is dereferenced first, so every entry needs a
            // non-null value.
            if (arg0.sortLetters.equals(arg1.sortLetters)) {
                return 0;
            } else if (arg0.sortLetters.equals("@") || arg1.sortLetters.equals("#")) {
                return -1;
            } else if (arg0.sortLetters.equals("#") || arg1.sortLetters.equals("@")) {
                return 1;
            } else {
                return arg0.sortLetters.compareTo(arg1.sortLetters);
            }
        }

    }
}
