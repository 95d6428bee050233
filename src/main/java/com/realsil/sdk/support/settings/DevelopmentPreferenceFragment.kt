/*
 * Developer settings screen stored in the "rtk_preference" file. It inflates the development XML,
 * then enables the debug-level item from RtkSettings and the HCI-dump switch only when the
 * DevAssistant package is installed. Clicking the auto-clear switch sets the WriteLog retention,
 * and checking HCI dump either opens a market page or starts the DevAssistant dump service.
 * Preference changes update RtkCore.DEBUG, ZLogger.GLOBAL_LOG_LEVEL and the enabled state of
 * dependent items.
 */
package com.realsil.sdk.support.settings

import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.realsil.sdk.core.RtkCore
import com.realsil.sdk.core.logger.WriteLog
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.support.R
import com.realsil.sdk.support.utilities.IntentUtils

class DevelopmentPreferenceFragment : BasePreferenceFragment() {
    /**
     * go to Market
     */
    fun go2Market(uriString : String) {
        // Any string is parsed and sent as ACTION_VIEW; any exception, such as no activity
        // handling the URI, is printed and swallowed.
        try {
            val uri = Uri.parse(uriString)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun go2Service(){
        // Returns early when the service is already running, so repeated switch clicks do not
        // start it again.
        if(IntentUtils.isServiceRunning2(context, DEV_ASSISTANT_SERVICE_NAME)){
            ZLogger.v("$DEV_ASSISTANT_SERVICE_NAME is alredy running")
            return
        }
        ZLogger.d("start DumpHci Service")
        try {
            // The explicit package and class pair targets DevAssistant's service directly; a
            // failed start is caught and printed.
            val cls = ComponentName(
                PACKAGENAME_DEV_ASSISTANT,
                DEV_ASSISTANT_SERVICE_NAME
            )
            val intent = Intent()
            intent.component = cls
            if (context != null) {
                context?.startService(intent)
            } else {
                ZLogger.v("invalid context")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        if (preferenceManager != null) {
            // This must be set before addPreferencesFromResource so the inflated preferences read
            // and write the "rtk_preference" file.
            preferenceManager.sharedPreferencesName = "rtk_preference"
        }
        addPreferencesFromResource(R.xml.rtk_support_pref_development)
        val prefDebugLogView = findPreference<Preference>("rtk_debug_log_level")
        if (prefDebugLogView != null) {
            // The !! throws if RtkSettings.getInstance() returns null.
            prefDebugLogView.isEnabled =
                RtkSettings.getInstance()!!.isDebugEnabled()
        } else {
            ZLogger.v("not find : rtk_debug_log_level")
        }
        val prefDumpHciView = findPreference<Preference>("rtk_switch_dump_hci")
        if (prefDumpHciView != null) {
            // The dump switch can be used only when the helper package is present.
            if(IntentUtils.isAppInstalled(context, PACKAGENAME_DEV_ASSISTANT)) {
                prefDumpHciView.isEnabled = true
            }else{
                prefDumpHciView.isEnabled = false
            }
        } else {
            ZLogger.v("not find : rtk_switch_dump_hci")
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if ("rtk_switch_log_auto_clear" == preference.key) {
            val prefAutoClear =
                findPreference<SwitchPreference>("rtk_switch_log_auto_clear")
            // WriteLog must exist before its retention is changed.
            if (prefAutoClear != null && WriteLog.getInstance() != null) {
                if (prefAutoClear!!.isChecked()) {
                    // A checked switch keeps logs 7 days; an unchecked one passes -1.
                    WriteLog.getInstance()
                        .setRetentionDays(7)
                } else {
                    WriteLog.getInstance()
                        .setRetentionDays(-1)
                }
            }
        } else if ("rtk_switch_dump_hci" == preference.key) {
            val prefDumpHci =
                findPreference<SwitchPreference>("rtk_switch_dump_hci")
            if (prefDumpHci != null && WriteLog.getInstance() != null) {
                if (prefDumpHci!!.isChecked()) {
                    //dump hci log via DevAssistant
                    if(!IntentUtils.isAppInstalled(context, PACKAGENAME_DEV_ASSISTANT)){
                        //open market
                        showShortToast("You need to install DevAssistant App first")
                        go2Market(URL_DEV_ASSISTANT)
                        // Returning false here skips the super call for this click.
                        return false
                    }else {
                        // When DevAssistant is installed, the service is started, and go2Service
                        // skips it if it is already running.
                        go2Service()
                    }
                }
            }
        }

        // Every other click path, including the handled ones, ends in the base handling.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        if ("rtk_switch_debug" == key) {
            // The value comes from RtkSettings, not from the sharedPreferences argument, and
            // drives both RtkCore.DEBUG and the enabled state of the two dependent items.
            val enable: Boolean = RtkSettings.getInstance()!!.isDebugEnabled()
            RtkCore.DEBUG = enable
            val prefDebugLevel = findPreference<Preference>("rtk_debug_log_level")
            if (prefDebugLevel != null) {
                prefDebugLevel.isEnabled = enable
            } else {
                ZLogger.v("not find : rtk_debug_log_level")
            }
            val prefAutoClear = findPreference<Preference>("rtk_switch_log_auto_clear")
            if (prefAutoClear != null) {
                prefAutoClear.isEnabled = RtkSettings.getInstance()!!.isDebugEnabled()
            } else {
                ZLogger.v("not find : rtk_switch_log_auto_clear")
            }
        } else if ("rtk_debug_log_level" == key) {
            // The stored level is copied to ZLogger's global log level.
            ZLogger.GLOBAL_LOG_LEVEL =
                RtkSettings.getInstance()!!.getDebugLevel()
        } else if ("rtk_switch_dump_hci" == key) {
            val prefDumpHci =
                findPreference<Preference>("rtk_switch_dump_hci")
            if (prefDumpHci != null) {
                RtkSettings.getInstance().isDumpHciEnabled()
            } else {
                ZLogger.v("not find : rtk_debug_log_level")
            }
        }
    }

    companion object {
        val TAG = "DevelopmentPreferenceFragment"
        val PACKAGENAME_DEV_ASSISTANT = "com.realsil.devassistant"
        val URL_DEV_ASSISTANT = "https://www.pgyer.com/devassistant_a"
        val DEV_ASSISTANT_SERVICE_NAME = "com.realsil.devassistant.hcidump.HciDumpService"
        /**
         * Attaches an empty Bundle as arguments so the fragment always has a non-null arguments
         * object.
         */
        fun newInstance(): DevelopmentPreferenceFragment {
            val fragment = DevelopmentPreferenceFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
