/*
 * Hosts one of two info screens in a fragment container, chosen by the intent action: device
 * information or the list of bundled libraries. The toolbar title follows the chosen screen, and
 * the up arrow simply goes back. startIntent sets no action, so it always opens the device
 * information screen through the fallback branch.
 */
package com.realsil.sdk.support.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.realsil.sdk.support.R;
import com.realsil.sdk.support.base.BaseActivity;

public class LocalActivity extends BaseActivity {

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, LocalActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rtk_activity_fragment);
        Intent intent = getIntent();
        // Activities started by the system always have an intent, but the action may be null; the
        // string comparisons below are written as constant.equals(action) so a null action simply
        // matches nothing.
        String action = intent.getAction();
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        // The device info title is set as the default, so only the library branch has to change
        // it.
        toolbar.setTitle(R.string.rtk_title_device_info);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v-> onNavigationClick(v));
        // Actions must match these strings exactly; any other or missing action falls through to
        // device info.
        if ("rtk.action.local.DEVICE_INFO".equals(action)) {
            toolbar.setTitle(R.string.rtk_title_device_info);
            // This runs on every creation, including recreation after a configuration change, so a
            // new fragment replaces any restored one under the same tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                    DeviceInfoFragment.newInstance(),
                    DeviceInfoFragment.TAG).commit();
        } else if ("rtk.action.local.DEPENDENCE_INFO".equals(action)) {
            toolbar.setTitle(R.string.rtk_title_dependences_library);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                    DependenceFragment.newInstance(),
                    DependenceFragment.TAG).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                    DeviceInfoFragment.newInstance(),
                    DeviceInfoFragment.TAG).commit();
        }
    }
}
