/*
 * Guesses the user's country code and reports it to a listener that is also the Context used for
 * system lookups. startLocation only posts the work to the main looper, so the lookup and every
 * callback run later on the main thread. stopLocation drops the work if it has not run yet.
 */
package com.belderix.bta.startpage.list.main.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belderix.bta.bean.CountryBean;
import com.belderix.bta.utils.CountryUtils;

import java.util.Locale;

/**
 * Finds the user's country from the SIM/network country, or else the system locale, and looks it
 * up in the country list. Results come on the main thread.
 */
public class LocateTask {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LocateHandler.OnLocationListener mListener;
    private final Context mContext;

    /**
     * The bound requires one object that is both a Context and a listener, so the same caller
     * supplies both.
     */
    public <T extends Context & LocateHandler.OnLocationListener> LocateTask(T listener) {
        this.mContext = listener;
        this.mListener = listener;
    }

    public void startLocation() {
        mHandler.post(this::locate);
    }

    public void stopLocation() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void locate() {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getSimCountryIso();
            }
        }
        // Fallback order is network country, then SIM country, then the default locale's country.
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(iso)) {
            mListener.onFailLocate();
            return;
        }
        // A code such as "cn" is upper-cased, so Locale and the lookup both see "CN". The display
        // name is given in the device's language.
        Locale locale = new Locale("", iso.toUpperCase(Locale.ROOT));
        mListener.onContinuedLocate(locale.getDisplayCountry());
        CountryBean country = CountryUtils.GetCountryInfo(iso.toUpperCase(Locale.ROOT), locale.getDisplayCountry(), mContext);
        if (country != null) {
            mListener.onSuccessLocate(country);
        } else {
            mListener.onFailLocate();
        }
    }
}
