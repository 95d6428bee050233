/*
 * Shows the OTA update failed screen. The device info comes as a serialized OTADeviceSimpleInfo in
 * the launching intent. Its try button closes this screen.
 */
package com.belderix.bta.page.ota.ble.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.R;

public class OTAUpdateFailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mOtaTry;
    private OTADeviceSimpleInfo mSimpleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_update_fail_activity);
        mOtaTry = findViewById(R.id.tv_ota_try);
        mOtaTry.setOnClickListener(this);
        try {
            mSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            // Only a failed cast or deserialization lands here. A missing extra leaves the field
            // null.
            mSimpleInfo = new OTADeviceSimpleInfo();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing returns to the screen below in the back stack.
        if (v.getId() == R.id.tv_ota_try) {
            finish();
        }
    }
}
