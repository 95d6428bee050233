/*
 * Builds the advanced DFU preference screen from R.xml.pref_dfu_dev. Five keys get a
 * SummaryListener, which fills each summary's "{v}" template with the current value and rejects
 * OTA service UUID or AES key values that SettingsHelper does not accept. Three edit fields get a
 * numeric keyboard when their dialog binds. The latency timeout entry is enabled only while the
 * connection parameter latency setting is on; this is set at creation and again in
 * onSharedPreferenceChanged when that key changes.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.support.settings.BasePreferenceFragment

class DfuConfigureAdvSettingsFragment : BasePreferenceFragment() {
    companion object {
        val TAG = "DfuConfigureAdvSettingsFragment"

        fun newInstance(): DfuConfigureAdvSettingsFragment {
            val fragment = DfuConfigureAdvSettingsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_dfu_dev, rootKey)
        // Each listener takes the summary text as it stands now as its template, so these calls
        // must run before anything rewrites those summaries.
        SummaryListener(SettingsHelper.KEY_DFU_OTA_SERVICE_UUID)
        SummaryListener(SettingsHelper.KEY_DFU_AES_KEY)
        SummaryListener(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES)
        SummaryListener(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT)
        SummaryListener(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)

        val entity =
            findPreference<EditTextPreference>(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
        if (entity != null) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            entity.isEnabled =
                SettingsHelper.getInstance()!!.isDfuConnectionParameterLatencyEnabled()

            // This runs each time the edit dialog binds its EditText. It sets TYPE_CLASS_NUMBER
            // with no signed or decimal flag, so the keyboard offers plain digits.
            entity.setOnBindEditTextListener { editText ->
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
        } else {
            ZLogger.d("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
        }

        val entity2 =
            findPreference<EditTextPreference>(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT)
        if (entity2 != null) {
            entity2.setOnBindEditTextListener { editText ->
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

        val entity3 =
            findPreference<EditTextPreference>(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES)
        if (entity3 != null) {
            entity3.setOnBindEditTextListener { editText ->
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        ZLogger.v("onSharedPreferenceChanged:" + key)
        // Two keys are handled: battery check toggles the threshold entry, and connection
        // parameter latency toggles the latency timeout entry. Both read the current state through
        // SettingsHelper and only log when the entry is absent from this screen.
        if (SettingsHelper.KEY_DFU_BATTERY_CHECK == key) {
            val entity =
                findPreference<Preference>(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            if (entity != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
                entity.isEnabled = SettingsHelper.getInstance()!!.isDfuBatteryCheckEnabled()
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD)
            }
        } else if (SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY == key) {
            val entity =
                findPreference<Preference>(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            if (entity != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
                entity.isEnabled =
                    SettingsHelper.getInstance()!!.isDfuConnectionParameterLatencyEnabled()
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class SummaryListener(key: String) : Preference.OnPreferenceChangeListener {
        /**
         * This stays null when the key is not on the screen, and in that case no listener is
         * attached.
         */
        var summaryTemplate: String? = null

        init {
            val preference = findPreference<Preference>(key)
            if (preference != null) {
                // The template is taken once here, so later summaries are built from this text and
                // not from the last substituted summary.
                summaryTemplate = preference.summary.toString()

                // Each supported type passes its current stored value straight to
                // onPreferenceChange, so the summary is filled in at creation. If that value fails
                // validation, the summary keeps the raw template.
                if (EditTextPreference::class.java.isInstance(preference)) {
                    onPreferenceChange(preference, (preference as EditTextPreference).text)
                } else if (ListPreference::class.java.isInstance(preference)) {
                    onPreferenceChange(preference, (preference as ListPreference).value)
                } else if (EncryptPreference::class.java.isInstance(preference)) {
                    onPreferenceChange(preference, (preference as EncryptPreference).getValue())
                } else if (MultiSelectListPreference::class.java.isInstance(preference)) {
                    val mPreference = preference as MultiSelectListPreference

                    for (v in mPreference.values) {
                        ZLogger.v("v1:" + v)
                    }

                    for (v in mPreference.entries) {
                        ZLogger.v("v2:" + v)
                    }

                    for (v in mPreference.entryValues) {
                        ZLogger.v("v3:" + v)
                    }
                    // The value passed is the selected set, so the set's toString text, such as
                    // [a, b], is what replaces {v}.
                    onPreferenceChange(preference, mPreference.values)
                } else {
                    ZLogger.e("不支持的Preference类型")
                }

                // The listener is attached after the first call, and also for unsupported types.
                // Those types get no initial summary but are updated on later changes.
                preference.onPreferenceChangeListener = this
            }
        }

        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            val stringValue = value.toString()
            val key = preference.key
            ZLogger.v(String.format(">> %s: %s", key, stringValue))

            // Only the UUID and the AES key are checked. Returning false means the framework does
            // not save the new value, and the summary stays as it was. A null value for either key
            // throws at the forced cast.
            if (EditTextPreference::class.java.isInstance(preference)) {
                if (SettingsHelper.KEY_DFU_OTA_SERVICE_UUID == key) {
                    if (!SettingsHelper.checkUuid((value as String?)!!)) {
                        showShortToast("非法的uuid")
                        return false
                    }
                } else if (SettingsHelper.KEY_DFU_AES_KEY == key) {
                    if (!SettingsHelper.checkAesKey((value as String?)!!)) {
                        showShortToast("非法的key")
                        return false
                    }
                }
            } else if (EncryptPreference::class.java.isInstance(preference)) {
                if (SettingsHelper.KEY_DFU_AES_KEY == key) {
                    if (!SettingsHelper.checkAesKey((value as String?)!!)) {
                        showShortToast("非法的key")
                        return false
                    }
                }
            }

            // With the template "Timeout: {v} ms" and the value 5000, the summary becomes
            // "Timeout: 5000 ms". A null value puts an empty string in place of {v}.
            preference.summary = summaryTemplate!!.replace("{v}", value?.toString() ?: "")
            return true
        }
    }
}
