package com.belderix.logcat.helper;

import android.content.Context;

/**
 * String settings kept in a named preferences file.
 */
public class SharedPrefsUtil {
    private final Context mContext;

    /**
     * Holds the application context, not the one passed in, so an activity is not kept alive by
     * this helper.
     */
    public SharedPrefsUtil(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public String getValue(String spName, String key, String defValue) {
        return mContext.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    public void putValue(String spName, String key, String value) {
        mContext.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
