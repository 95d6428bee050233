package com.belderix.bta.aep.oa.page.data;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Locale;

/**
 * Section letter of a country name for the sorted country list: "A" to "Z", or "#" for anything
 * else.
 */
public class GetCountryNameSort {

    /**
     * Letter of a (Chinese) name, taken from the pinyin of its first character.
     */
    public String getSortLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String letter = Pinyin.toPinyin(name.charAt(0)).substring(0, 1).toUpperCase(Locale.ROOT);
        return letter.matches("[A-Z]") ? letter : "#";
    }

    /**
     * Letter of a sort key (pinyin or a Latin name); null when there is no key.
     */
    public String getSortLetterBySortKey(String sortKey) {
        if (TextUtils.isEmpty(sortKey)) {
            return null;
        }
        String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.ROOT);
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
