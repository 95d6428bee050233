/*
 * Builds a preference screen from R.xml.pref_dfu that refuses an empty DFU file suffix and keeps
 * the battery-low-threshold entry enabled only while the battery check setting is on. That enabled
 * state is set once in onCreatePreferences and again in onSharedPreferenceChanged whenever the
 * battery check key changes, each time reading the setting through SettingsHelper.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.preference.Preference
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.settings.BasePreferenceFragment

class DfuConfigSettingsFragment : BasePreferenceFragment() {

    companion object {
        val TAG = "DfuConfigSettingsFragment"
        val EXTRA_KEY_PREFERENCES_INDICATOR = "preferencesIndicator"

        fun newInstance(): DfuConfigSettingsFragment {
            // Arguments are attached as an empty Bundle, so the fragment carries no extra state.
            val fragment = DfuConfigSettingsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_dfu, rootKey)

        SummaryListener(SettingsHelper.KEY_DFU_FILE_SUFFIX)
        val entity =
            findPreference<Preference>(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
        // A missing threshold entry is only logged, and the rest of the screen still loads.
        if (entity != null) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            entity.isEnabled = SettingsHelper.getInstance()!!.isDfuBatteryCheckEnabled()
        } else {
            ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
        }
    }

    override fun handlePreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val key = preference.key
        if (SettingsHelper.KEY_DFU_FILE_SUFFIX == key) {
            // newValue is cast to a nullable String and forced non-null, so a null value throws.
            // An empty string shows a toast and returns false, which leaves the stored suffix
            // unchanged. Every other key, and any non-empty suffix, goes on to the base handling.
            if (TextUtils.isEmpty((newValue as String?)!!)) {
                showShortToast("非法的后缀名")
                return false
            }
        }

        return super.handlePreferenceChange(preference, newValue)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        ZLogger.v("onSharedPreferenceChanged:" + key)
        // Only the battery check key is handled here, and its new state is read from
        // SettingsHelper rather than from the sharedPreferences argument.
        if (SettingsHelper.KEY_DFU_BATTERY_CHECK == key) {
            val entity =
                findPreference<Preference>(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            if (entity != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
                entity.isEnabled = SettingsHelper.getInstance()!!.isDfuBatteryCheckEnabled()
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
