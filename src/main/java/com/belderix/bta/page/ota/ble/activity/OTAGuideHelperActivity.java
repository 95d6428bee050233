/*
 * Shows the help screen of the OTA update guide. The setup info comes as a serialized AwssInfo in
 * the launching intent. Its help title and help text go to the top bar, and its help icon is
 * loaded into the sample image with Glide. A missing title falls back to a string resource.
 */
package com.belderix.bta.page.ota.ble.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.utils.view.TopBarView;

public class OTAGuideHelperActivity extends BaseActivity {

    private TopBarView mTopBar;
    // 设备配网基本信息
    private AwssInfo mAwssInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otaguide_helper);
        mTopBar = findViewById(R.id.top_bar);

        try {
            // A missing extra gives null, not an exception. Only a failed cast or failed
            // deserialization reaches the catch and gets an empty AwssInfo.
            mAwssInfo = (AwssInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICEGUIDE_INFO");
        } catch (Exception e) {
            mAwssInfo = new AwssInfo();
            e.printStackTrace();
        }
        int defaultResImg = R.drawable.ota_update_guide;

        String helpCopywriting = "";
        String helpTitle = getString(R.string.native_device_title_help);
        // With null info, the top bar gets the resource title and empty text, and no image is
        // loaded.
        if (mAwssInfo != null) {
            helpCopywriting = mAwssInfo.helpCopywriting;
            // A null or empty title keeps the resource title. The help text is copied as is, even
            // if null.
            if (!TextUtils.isEmpty(mAwssInfo.helpTitle)) {
                helpTitle = mAwssInfo.helpTitle;
            }
            // The local guide drawable shows until Glide loads the icon.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(defaultResImg);
            Glide.with(this).load(mAwssInfo.helpIcon).apply(requestOptions).into((ImageView) findViewById(R.id.add_device_sample));
        }
        mTopBar.setTopBar(this, helpTitle, helpCopywriting);
    }
}
