/*
 * Shows the share-management screen on a dark background, titled by getCusTitle, and opens
 * ShareActivity when the device-manager entry is tapped.
 */
package com.belderix.bta.page.share;

import android.content.Intent;
import android.os.Bundle;

import com.belderix.bta.BaseBarAty;
import com.belderix.bta.share.R;

// 设备共享管理
public class ShareManagerActivity extends BaseBarAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_manager_activity);
        // clContent is not declared here; it comes from the BaseBarAty base class.
        clContent.setBackgroundColor(getColor(R.color.black_1));
        initAppBar();
        findViewById(R.id.tv_device_manager).setOnClickListener(v -> {
            startActivity(new Intent(ShareManagerActivity.this, ShareActivity.class));
        });
    }

    @Override
    protected String getCusTitle() {
        return "共享管理";
    }
}
