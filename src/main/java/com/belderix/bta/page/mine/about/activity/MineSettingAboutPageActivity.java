/*
 * Shows an About screen with the app version, three agreement rows, and an upgrade check row.
 * initView binds the rows, initData fills them in, and initEvent wires the clicks, so initData and
 * initEvent need initView to have run first. The three agreement rows all open the same routed
 * protocol page, and a type number in the bundle tells the page which text to show. The upgrade
 * row relies on hasNewVersion, which initData sets once from a cached flag. When the user taps the
 * upgrade row with that flag set, the row opens a dialog that hands off to AppUpgradeHelper.
 */
package com.belderix.bta.page.mine.about.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.base.MineBaseActivity;
import com.belderix.bta.page.mine.view.MineNotifyItem;
import com.belderix.bta.utils.EditionUtil;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.upgrade.AppUpgradeHelper;
import com.belderix.bta.utils.upgrade.UpgradeHelper;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.blankj.utilcode.util.AppUtils;

import java.io.File;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * Handles clicks itself through View.OnClickListener, so onClick tells the rows apart by view id.
 */
public class MineSettingAboutPageActivity extends MineBaseActivity implements View.OnClickListener {
    private int COUNTS = 6;
    private long DURATION = 5 * 1000;
    private long[] mHits = new long[COUNTS];

    private MxUINavigationBar navigationBar;
    /**
     * Rows bound in initView. The fields stay null until that runs, which is why initEvent checks
     * them before attaching listeners.
     */
    private MineNotifyItem mVersion, mPrivacyPolicy, mServiceProtocol, mCompany, mUpgradeCheck;
    //是否有新版本
    private boolean hasNewVersion;
    //更新弹窗
    private MxAlertDialog upgradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_setting_about_activity);
        setAppBarColorWhite();
    }

    @Override
    protected void onDestroy() {
        if (upgradeDialog != null) {
            upgradeDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        //版本号
        mVersion = findViewById(R.id.mine_setting_about_version_minenotifyitem);
        mPrivacyPolicy = findViewById(R.id.mine_setting_about_privacy_policy_minenotifyitem);
        //服务协议
        mServiceProtocol = findViewById(R.id.mine_setting_about_service_protocol_minenotifyitem);
        mCompany = findViewById(R.id.mine_setting_about_company_minenotifyitem);
        mUpgradeCheck = findViewById(R.id.mine_setting_about_upgrade_check_minenotifyitem);

    }

    @Override
    protected void initData() {
        mVersion.setTitle( getString(R.string.mine_ota_current_version));
        mVersion.showRightArrowImage(false);

        mPrivacyPolicy.setTitle(getString(R.string.mine_about_privacy_policy));
        mServiceProtocol.setTitle( getString(R.string.mine_about_service_protocol));
        mCompany.setTitle( getString(R.string.mine_about_company));

        mUpgradeCheck.setTitle( getString(R.string.mine_about_upgrade_check));
        mUpgradeCheck.showUnderLine(false);
        // The right-hand text of the version row is the installed version name reported by
        // AppUtils.
        mVersion.setRightText(AppUtils.getAppVersionName());

        // In the "publishGoogle" edition the upgrade row is hidden and the cached flag is never
        // read, so hasNewVersion keeps its default of false.
        if(EditionUtil.getEditionDetermine().equalsIgnoreCase("publishGoogle")){
            mUpgradeCheck.setVisibility(View.GONE);
        } else {
            // The flag is stored as a string, and only the exact value "true" marks a new version.
            // A missing key falls back to "false".
            String isFoundNewVersion = UpgradeHelper.getString("KEY_VERSION_NOTIFY", "false");
            if ("true".equals(isFoundNewVersion)) {
                mUpgradeCheck.showNotify(true);
                hasNewVersion = true;
            } else {
                hasNewVersion = false;
            }
        }
    }

    @Override
    protected void initEvent() {
        if (navigationBar != null) {
            //返回
            navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
                @Override
                public void invoke(View view) {
                    onBackPressed();
                }
            });

            // Adds a bar button whose action does nothing. Its text color is set to transparent,
            // so it takes up space in the bar without visible text.
            MxUINavigationBar.MxUIBarButtonItem item = new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.page_me_click_me), new MxUIBarItem.Action() {
                @Override
                public void invoke(View view) {
                }
            });
            item.setTextColor(ContextCompat.getColor(this, R.color.transparent));
            this.navigationBar.addItem(item);
        }

        if (mPrivacyPolicy != null) {
            mPrivacyPolicy.setOnClickListener(this);
        }
        if (mServiceProtocol != null) {
            mServiceProtocol.setOnClickListener(this);
        }
        if (mCompany != null) {
            mCompany.setOnClickListener(this);
        }
        if (mUpgradeCheck != null) {
            mUpgradeCheck.setOnClickListener(this);
        }
    }

    private void uploadLog() {
        // Scans the top level of the app's internal files directory. listFiles returns null if the
        // directory cannot be read, and the null check covers that case.
        String path = getFilesDir().getAbsolutePath() + File.separator;
        File logDir = new File(path);
        File[] files = logDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Every file whose name starts with "mesh_log" is uploaded on its own. Each upload
                // therefore shows its own success or error toast.
                if (file.getName().startsWith("mesh_log")) {
                    MXIlopHelper.INSTANCE.uploadFile(file, new ApiDataCallBack<String>() {
                        @Override
                        public void onSuccess(String data) {
                            ToastUtils.INSTANCE.showSingleToast(getString(R.string.upload_log_success));
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            ToastUtils.INSTANCE.showSingleToast(errorMessage);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void initHandler() {

    }

    public void onShowConfigPage() {

    }

    @Override
    public void onClick(View v) {
        // Privacy policy, service agreement and company info all go to the same protocol route.
        // Only the title and INTENT_URL_TYPE differ: 1, 2 and 3 respectively.
        if(R.id.mine_setting_about_privacy_policy_minenotifyitem == v.getId()){
            Bundle bundle1 = new Bundle();
            bundle1.putString("title", getString(R.string.mine_about_privacy_policy));
            bundle1.putInt("INTENT_URL_TYPE", 1);
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/about/protocol", bundle1);
        } else if(R.id.mine_setting_about_service_protocol_minenotifyitem == v.getId()){
            Bundle bundle2 = new Bundle();
            bundle2.putString("title", getString(R.string.mine_about_service_protocol));
            bundle2.putInt("INTENT_URL_TYPE", 2);
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/about/protocol", bundle2);
        }else if(R.id.mine_setting_about_company_minenotifyitem == v.getId()){
            Bundle bundle2 = new Bundle();
            bundle2.putString("title", getString(R.string.mine_about_company));
            bundle2.putInt("INTENT_URL_TYPE", 3);
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/about/protocol", bundle2);
        }else if(R.id.mine_setting_about_upgrade_check_minenotifyitem == v.getId()){
            // Uses the value cached in initData. Nothing on this screen refreshes it, so a version
            // found after the screen opened shows only on a later visit.
            if(hasNewVersion){
                showVersionDialog();
            }else {
                LinkToast.makeText(MineSettingAboutPageActivity.this,
                        getString(R.string.mine_about_is_latestversion))
                        .setGravity(Gravity.CENTER).show();
            }
        }
    }

    /**
     * @param targetUrl url
     * desc:用外部应用打开链接
     */
    private void startWebView(String targetUrl) {
        // Hands the URL to whichever outside app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
        startActivity(intent);
    }

    /**
     * 显示 App 更新提示框
     */
    private void showVersionDialog() {
        // The dialog body is the cached version description, or an empty message if none was
        // saved.
        String description = UpgradeHelper.getString("KEY_VERSION_DESC", "");
        new MxAlertDialog.Builder(MineSettingAboutPageActivity.this)
                .setTitle(getString(com.belderix.bta.component.R.string.mine_about_upgrade_tips))
                .setMessage(description)
                .setNegativeButton(getString(R.string.component_cancel), (dialog) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.component_to_upgrade), (dialog) -> {
                    dialog.dismiss();
                    // The dialog is dismissed first, and then the upgrade flow starts with this
                    // activity as its context.
                    AppUpgradeHelper.getInstance().preUpdate(this);
                })
                .create()
                .show();
    }

}
