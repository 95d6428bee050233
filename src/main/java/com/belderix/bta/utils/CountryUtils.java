/*
 * Stores and interprets the user's chosen country: the dialling code and domain abbreviation live
 * in the "ilop_sp" shared preferences, and the country tables come from JSON assets. The region
 * checks classify a code as China ("86"), as Europe (listed in european_country_list.json, or the
 * whole build when the configured region is "German"), or as overseas when neither holds.
 * saveSelectCountryCode writes the values that the select and judge methods read later, and
 * GetCountryInfo looks up a country in country_list.json by code, domain abbreviation or any
 * localized name.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.belderix.bta.bean.CountryBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CountryUtils {
    /**
     * Changing any of these key strings makes previously saved selections unreadable.
     */
    private final static String KEY_CODESELECTED = "codeSelected";

    private final static String KEY_DOMAIN_ABBREVIATION = "domainAbreviation";

    private final static String KEY_COUNTRYNAME = "countryName";

    /**
     * The countries and regions with their dialling codes, read from the asset country_list.json
     * on every call (empty when it cannot be read).
     */
    public static List GetCountryBeanList(Context mContext) {

        List countryList = JSON.parseArray(JsonUtils.getJson("country_list.json", mContext), CountryBean.class);
        return countryList == null ? new ArrayList<>() : countryList;
    }

    /**
     * 判断是否已选国家是中文版
     *
     * @param mContext
     * @return
     */
    public static boolean judgeIsChina(Context mContext) {
        SharedPreferences sharedPre = mContext.getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
        String selectedCode = sharedPre.getString(KEY_CODESELECTED, "");
        // When no selection has been saved, the code reads as "", which does not count as China.
        if (selectedCode.equalsIgnoreCase("86")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断输入的国家编码是否为中文版
     *
     * @return
     */
    public static boolean judgeCodeIsChina(String code) {
        if (code.equalsIgnoreCase("86")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否已选国家是欧洲版
     *
     * @param mContext
     * @return
     */
    public static boolean judgeIsEurope(Context mContext) {
        // A configured region of "German" marks the build as European whatever the saved code is;
        // otherwise the saved code is matched, ignoring case, against each code in the European
        // asset list.
        final String countryDeviding = AConfigure.getInstance().getConfig("region");
        if (!TextUtils.isEmpty(countryDeviding) && countryDeviding.equalsIgnoreCase("German")) {
            return true;
        } else {
            SharedPreferences sharedPre = mContext.getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
            String selectedCode = sharedPre.getString(KEY_CODESELECTED, "");
            // The asset is read and parsed again on every call; nothing is cached.
            String result = JsonUtils.getJson("european_country_list.json", mContext);
            List<CountryBean> countryList = JSON.parseArray(result, CountryBean.class);
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getCode().equalsIgnoreCase(selectedCode)) {
                    return true;
                } else {
                    continue;
                }
            }
            return false;
        }
    }

    /**
     * 判断输入的国家编码是否为欧洲版
     *
     * @return
     */
    public static boolean judgeCodeIsEurope(String code, Context mContext) {
        String result = JsonUtils.getJson("european_country_list.json", mContext);
        List<CountryBean> countryList = JSON.parseArray(result, CountryBean.class);
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCode().equalsIgnoreCase(code)) {
                return true;
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * 判断是否已选国家是海外版
     *
     * @param mContext
     * @return
     */
    public static boolean judgeIsOverseas(Context mContext) {
        // An empty saved code is not China, so it counts as overseas unless judgeIsEurope holds.
        if (!judgeIsChina(mContext) && !judgeIsEurope(mContext)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断输入的国家编码是否为海外版
     *
     * @return
     */
    public static boolean judgeCodeIsOverseas(String code, Context mContext) {
        // Same classification for an explicit code, but without the region-config shortcut, so
        // under a "German" region this can return true while judgeIsOverseas returns false.
        if (!judgeCodeIsChina(code) && !judgeCodeIsEurope(code, mContext)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存选择的国家码
     *
     * @param mContext
     * @param mCode            国家码
     * @param domainAbreviation 国家区域
     * @return
     */
    public static boolean saveSelectCountryCode(Context mContext, String mCode, String domainAbreviation) {
        try {
            // Writes go through the application-wide context; the context passed in is not used
            // here.
            Context mAAppContext = AApplication.getInstance();
            SharedPreferences sharedPre = mAAppContext.getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
            // apply is called twice on this one editor: first right after the code is put, then
            // again after the domain abbreviation is added.
            SharedPreferences.Editor editor = sharedPre.edit();
            //选中的国家码
            editor.putString(KEY_CODESELECTED, mCode).apply();
            //选中的国家地区
            editor.putString(KEY_DOMAIN_ABBREVIATION, domainAbreviation);
            editor.apply();
            return true;
        } catch (Exception e) {
            // Any exception while writing is turned into a false return rather than propagated.
            return false;
        }
    }

    /**
     * 获取国家区域
     **/
    public static String selectDomainAbreviation(Context mContext) {
        SharedPreferences sharedPre = mContext.getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
        String result = sharedPre.getString(KEY_DOMAIN_ABBREVIATION, "");
        // Returns "" when nothing has been saved.
        return (result != null && !result.equals("")) ? result : "";
    }

    /**
     * 获取国家码
     *
     * @param mContext
     * @return
     */
    public static String selectCountryCode(Context mContext) {

        SharedPreferences sharedPre = mContext.getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
        String result = sharedPre.getString(KEY_CODESELECTED, "");
        return (result != null && !result.equals("")) ? result : "";
    }

    public static boolean isCountrySelected(Context mContext) {
        String code = selectCountryCode(mContext);
        return !TextUtils.isEmpty(code);
    }

    /**
     * 获取国家信息
     *
     * @param code     国家码或者国家区域
     * @param value    国家名字
     * @param mContext
     * @return
     */
    public static CountryBean GetCountryInfo(String code, String value, Context mContext) {
        // Entries are scanned in asset order. Each entry is tested by code, then by domain
        // abbreviation (both against code), then by its eight localized names against value. The
        // first entry that passes any test is returned, so an earlier name match wins over a later
        // code match. For example, code "86" with value null returns the first entry whose code or
        // domain abbreviation is "86". Returns null when nothing matches or the list is empty.
        CountryBean countryBean = null;
        List list = GetCountryBeanList(mContext);
        if (list.size() > 0) {
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                CountryBean cb = (CountryBean) iterator.next();
                //如果根据国家码获得某国家信息
                if (cb.getCode().equals(code)) {
                    countryBean = cb;
                    break;
                }
                //如果根据国家区域(domain_abbreviation )获得某国家信息
                if (cb.getDomain_abbreviation().equals(code)) {
                    countryBean = cb;
                    break;
                }
                //如果根据国家名获得某国家信息
                if (cb.getArea_name().equals(value) || cb.getArea_english_name().equals(value)
                        || cb.getArea_french_name().equals(value) || cb.getArea_german_name().equals(value)
                        || cb.getArea_japanese_name().equals(value) || cb.getArea_korean_name().equals(value)
                        || cb.getArea_russian_name().equals(value) || cb.getArea_spain_name().equals(value)) {
                    countryBean = cb;
                    break;
                }
            }
        }
        return countryBean;
    }

}
