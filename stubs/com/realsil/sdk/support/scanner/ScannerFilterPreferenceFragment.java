/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support.scanner)
 * ScannerFilterPreferenceFragment: the scan-filter settings (name, address, RSSI, name nullable,
 * connectable), kept in the "rtk_preference" file under the keys RtkSettings reads.
 */
package com.realsil.sdk.support.scanner;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

public class ScannerFilterPreferenceFragment extends PreferenceFragmentCompat {

    public static ScannerFilterPreferenceFragment newInstance() {
        ScannerFilterPreferenceFragment fragment = new ScannerFilterPreferenceFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("rtk_preference");
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        screen.addPreference(text(context, "rtk_edittext_bt_scan_filter_name", "Name"));
        screen.addPreference(text(context, "rtk_edittext_bt_scan_filter_address", "Address"));
        screen.addPreference(text(context, "rtk_list_bt_scan_filter_rssi", "RSSI"));
        screen.addPreference(toggle(context, "rtk_switch_bt_scan_filter_name_nullable", "Show devices without a name", false));
        screen.addPreference(toggle(context, "rtk_switch_bt_scan_filter_connectable", "Connectable", true));
        setPreferenceScreen(screen);
    }

    private static Preference text(Context context, String key, String title) {
        EditTextPreference preference = new EditTextPreference(context);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        return preference;
    }

    private static Preference toggle(Context context, String key, String title, boolean defValue) {
        SwitchPreference preference = new SwitchPreference(context);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDefaultValue(defValue);
        return preference;
    }
}
