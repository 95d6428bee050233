/*
 * Shows a guide screen for a device before its update starts, then sends the user on to the update
 * page or a help page. onCreate reads the device info from the intent and sets up the screen.
 * initData then asks the presenter for guide content. The presenter answers through showLoading,
 * hideLoad, showError or showGuide, and showGuide draws the content through updateAwssInfo. A
 * result code of 200 from either page is passed up to this activity's caller.
 */
package com.belderix.bta.page.ota.ble.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.util.CommonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.page.ota.ble.interfaces.IOTAGuideContract;
import com.belderix.bta.page.ota.ble.presenter.OtaGuidePresent;
import com.belderix.bta.utils.view.TopBarView;
import com.belderix.bta.widget.DialogFromBottom;

public class OTAGuideActivity extends BaseActivity implements IOTAGuideContract.view {
    private final String TAG = "OTAGuideActivity";
    /**
     * The update page and the help page share this request code, and onActivityResult does not
     * tell them apart.
     */
    private static final int REQUEST_CDOE = 1214;
    private TopBarView mTopBar;
    private LinkStatusView mLinkStatus;
    private ImageView mAddDeviceSample;
    private Button mOK;
    private RelativeLayout mNormal;
    private TextView mHelp;
    private DialogFromBottom dialogFromBottom;
    private View rootView;
    /**
     * Never null after onCreate, because a failed cast or a missing extra falls back to an empty
     * instance.
     */
    private OTADeviceSimpleInfo mOtaDeviceSimpleInfo;
    private boolean mOnPaused;
    private boolean mOnStop;

    private IOTAGuideContract.present mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otaguide);
        mTopBar = findViewById(R.id.top_bar);
        mLinkStatus = findViewById(R.id.navigation_bar);
        mNormal = findViewById(R.id.rl_content);
        mAddDeviceSample = findViewById(R.id.add_device_sample);
        mOK = findViewById(R.id.i_confirm);
        mHelp = findViewById(R.id.device_state_wrong);
        // The cast can throw if the extra holds a different Serializable type, and the catch then
        // uses an empty instance so later field reads still work.
        try {
            mOtaDeviceSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            mOtaDeviceSimpleInfo = new OTADeviceSimpleInfo();
            e.printStackTrace();
        }
        if (mOtaDeviceSimpleInfo == null) {
            mOtaDeviceSimpleInfo = new OTADeviceSimpleInfo();
        }
        // The presenter is built before the retry listener and initData, because both of them call
        // getGuideInfo on it.
        mPresent = new OtaGuidePresent(this);
        mLinkStatus.setDefaultErrorView(R.string.component_load_error, R.string.ota_did_upgrade_try_again, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View retryButton) {
                mPresent.getGuideInfo(mOtaDeviceSimpleInfo);
            }
        });

        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mOtaDeviceSimpleInfo);
                // The whole device info is forwarded to the update page, and its result returns
                // through onActivityResult.
                Router.getInstance().toUrlForResult(OTAGuideActivity.this, "https://com.belderix.bta/page/ota/update", REQUEST_CDOE, bundle);
            }
        });
        // With a non-empty catetoryKey the layout changes: backgrounds turn transparent, the help
        // link is hidden, and the confirm button is pinned to the bottom with a 30dp bottom
        // margin.
        if (!TextUtils.isEmpty(mOtaDeviceSimpleInfo.catetoryKey)) {
            mNormal.setBackgroundColor(Color.TRANSPARENT);
            mAddDeviceSample.setBackgroundColor(Color.TRANSPARENT);
            mHelp.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOK.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, mOK.getId());
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    CommonUtils.dp2px(mOK.getContext(), 30));
            mOK.setLayoutParams(layoutParams);
        }
        initData();
    }

    /**
     * update AwssInfo UI
     */
    public void updateAwssInfo(final AwssInfo info) {
        ALog.d(TAG, "updateAwssInfo");

        mNormal.setVisibility(View.VISIBLE);
        // A non-empty pk makes the help link visible again, even when onCreate hid it for a
        // non-empty catetoryKey.
        if (!TextUtils.isEmpty(mOtaDeviceSimpleInfo.pk)) {
            mHelp.setVisibility(View.VISIBLE);
        }

        // These start empty, so a null info leaves the title, button and help text as they were
        // and clears the description to an empty string.
        String descAwss = "";
        String descDn = "";
        String helpTitle = "";
        String buttonTitle = "";
        String copywritingDn = "";

        if (null != info) {
            descAwss = info.dnCopywriting;
            descDn = info.dnGuideCopyWriting;
            copywritingDn = info.dnGuideTitle;
            helpTitle = info.helpTitle;
            buttonTitle = info.buttonCopywriting;

            // The GIF icon is preferred; if dnGuideGifIcon is empty and dnGuideIcon is "a.png",
            // Glide loads "a.png".
            String imageUrl = TextUtils.isEmpty(info.dnGuideGifIcon) ? info.dnGuideIcon : info.dnGuideGifIcon;
            RequestOptions requestOptions = new RequestOptions();
            // A placeholder image is used only when pk is set.
            if (!TextUtils.isEmpty(mOtaDeviceSimpleInfo.pk)) {
                requestOptions.placeholder(R.drawable.ota_update_guide);
            }
            Glide.with(this)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(mAddDeviceSample);

            if (!TextUtils.isEmpty(copywritingDn)) {
                mTopBar.setTitle( copywritingDn);
            }
        }
        // dnGuideCopyWriting takes priority over dnCopywriting as the description.
        if (!TextUtils.isEmpty(descDn)) {
            mTopBar.setTvDesc( descDn);
        }else {
            mTopBar.setTvDesc( descAwss);
        }
        if (!TextUtils.isEmpty(buttonTitle)) {
            mOK.setText(buttonTitle);
        }
        if (!TextUtils.isEmpty(helpTitle)) {
            mHelp.setText(helpTitle);
        }

        // The listener is set again on each call and captures this call's info, which may be null,
        // as the extra for the help page.
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("OTA_KEY_DEVICEGUIDE_INFO", info);
                Router.getInstance().toUrlForResult(OTAGuideActivity.this, "https://com.belderix.bta/page/ota/guide/help", REQUEST_CDOE, bundle);
            }
        });
    }

    private void initData() {

        // This default title stays unless a later updateAwssInfo call finds a non-empty
        // dnGuideTitle.
        String tv_title = getApplication().getResources().getString(R.string.ota_connection_equipment);
        mTopBar.setTopBar(this, tv_title, "");

        mPresent.getGuideInfo(mOtaDeviceSimpleInfo);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoad() {
        disProgress();
    }

    @Override
    public void showError() {
        // The retry button on this error view calls getGuideInfo again with the same device info.
        mLinkStatus.showErrorView();
    }

    @Override
    public void showGuide(AwssInfo info) {
        // The content view is shown first and then filled in by updateAwssInfo.
        mLinkStatus.showContentView();
        updateAwssInfo(info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so a 200 from either routed page closes this screen and
        // reports 200 to its caller.
        if (resultCode == 200) {
            setResult(200);
            finish();
        }
    }
}
