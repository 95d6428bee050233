/* Stand-in for the OpenAccount UI SDK's country row com.alibaba.sdk.android.openaccount.ui.model.CountrySort. */
package com.alibaba.sdk.android.openaccount.ui.model;

public class CountrySort {
    /** Section letter of the "hot" rows shown above the alphabetical list. */
    public static final String HOT = "\u2605";

    public String code;
    public String displayName;
    public String englishName;
    public String sortLetters;

    /** A copy of the country for the hot section (null stays null). */
    public static CountrySort getCountryHot(CountrySort country) {
        if (country == null) {
            return null;
        }
        CountrySort hot = new CountrySort();
        hot.code = country.code;
        hot.displayName = country.displayName;
        hot.englishName = country.englishName;
        hot.sortLetters = HOT;
        return hot;
    }
}
