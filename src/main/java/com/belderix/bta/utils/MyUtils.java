/*
 * Instance helpers for the Wi-Fi input pages: they check text for Chinese characters, check that
 * the active network is a connected Wi-Fi, and hide the keyboard for a given view.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

/**
 * Small helpers of the Wi-Fi input pages.
 */
public class MyUtils {
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    public boolean isContainChinese(String text) {
        // Null text counts as having no Chinese; find() is true on the first matching character
        // anywhere in the text.
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * Whether the active network is a connected Wi-Fi.
     */
    public boolean wifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false instead of an
        // exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
