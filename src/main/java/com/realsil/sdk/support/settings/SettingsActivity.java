/*
 * Hosts one preference screen picked by the intent action: the Bluetooth scan filter screen or the
 * developer options screen. The toolbar's up arrow goes back. start() is the entry point that sets
 * the action. Any other action, or none, leaves the content area empty under the general settings
 * title.
 */
package com.realsil.sdk.support.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.realsil.sdk.support.R;
import com.realsil.sdk.support.base.BaseActivity;
import com.realsil.sdk.support.scanner.ScannerFilterPreferenceFragment;

public class SettingsActivity extends BaseActivity {

    private void navigateBack(View view) {
        onBackPressed();
    }

    /**
     * The action decides which screen onCreate shows; the two handled values are compared in
     * onCreate.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtk_activity_settings);
        String action = null;
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        }

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.rtk_title_settings);
        SettingsActivity.this.setSupportActionBar(toolbar);
        if (SettingsActivity.this.getSupportActionBar() != null) {
            SettingsActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar navigation click goes through navigateBack, which calls onBackPressed.
        toolbar.setNavigationOnClickListener(view -> navigateBack(view));

        if ("rtk.action.settings.BT_SCAN_FILTER".equals(action)) {
            toolbar.setTitle(R.string.rtk_title_bt_scan_filter);
            // replace puts the fragment into fragment_content in place of whatever was there, and
            // the tag lets findFragmentByTag find it later.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, ScannerFilterPreferenceFragment.newInstance(), "ScannerFilterPreferenceFragment").commit();
        } else if ("rtk.action.settings.DEVELOPER_OPTIONS".equals(action)) {
            toolbar.setTitle(R.string.rtk_title_settigns_developer_optoins);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, DevelopmentPreferenceFragment.Companion.newInstance(), DevelopmentPreferenceFragment.Companion.getTAG()).commit();
        }
    }
}
