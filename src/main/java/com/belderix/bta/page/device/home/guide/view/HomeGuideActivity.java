/*
 * First guide screen. On creation it attaches a HomeGuidePresenter and asks it for the home count,
 * then reacts to the view callbacks. An existing home sends the user straight to the home page. A
 * newly created home reveals the content area and stores its id. The user can then rename it in a
 * dialog before moving to the second guide screen or skipping to home. Both success callbacks mark
 * the home as created through GuideUtil. A failed home fetch or creation logs the user out.
 */
package com.belderix.bta.page.device.home.guide.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.guide.presenter.HomeGuidePresenter;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.StatusBarUtil;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class HomeGuideActivity extends BaseActivity implements IHomeGuideView, View.OnClickListener {

    private LinearLayout mContextLl;
    private TextView mHomeNameTv;
    private HomeGuidePresenter homeGuidePresenter;
    /**
     * Id of the home created in addHomeSuccess; it stays null until then. The rename dialog passes
     * it to updateHomeName.
     */
    private String mHomeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_home_guide);
        //设置顶部
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this,0x55000000);
        }

        LinearLayout editHomeLl = findViewById(R.id.ll_guide_home_edit);
        TextView nextTv = findViewById(R.id.tv_guide_next);
        TextView skipTv = findViewById(R.id.tv_guide_skip);
        // Content area made visible only after a home has been created.
        mContextLl = findViewById(R.id.ll_guide_context);
        mHomeNameTv = findViewById(R.id.tv_home_name);

        TextView guideTipTv = findViewById(R.id.tv_guide_tip);
        String iconFontHome = String.format(getResources().getString(R.string.device_home_guide_tip1),"\ue689");
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "bundle_configs/iconfont.ttf");
        guideTipTv.setTypeface(iconFont);
        guideTipTv.setText(iconFontHome);

        editHomeLl.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        skipTv.setOnClickListener(this);

        homeGuidePresenter = new HomeGuidePresenter();
        homeGuidePresenter.attachView(this);
        // Starts the flow. What happens next depends entirely on which view callback the presenter
        // invokes.
        homeGuidePresenter.getHomeNum();

    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        disProgress();
    }

    @Override
    public void showToast(String msg) {
        LinkToast.makeText(this, msg).show();
    }

    @Override
    public void showErrorView() {
        // Does nothing once the activity is finishing. Otherwise it posts the logout to the UI
        // thread.
        if (isFinishing()) return;
        runOnUiThread(MXIlopHelper.INSTANCE::logout);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_guide_home_edit) {
            // The dialog opens prefilled with the currently shown home name.
            showUpdateHomeDialog(mHomeNameTv.getText().toString());
        } else if(v.getId() == R.id.tv_guide_next) {
            // Opens the second guide screen by route URL and closes this one, so back navigation
            // cannot return here.
            Router.getInstance().toUrl(HomeGuideActivity.this,"belderix://com.belderix.bta/page/device/guide2_home");
            finish();
        }  else if(v.getId() == R.id.tv_guide_skip) {
            toHomePage();
        }
    }

    @Override
    public void addHomeSuccess(String homeId) {
        mHomeId = homeId;
        mContextLl.setVisibility(View.VISIBLE);
        // Records that a home now exists, the same mark showHomeInfo sets, before the user can
        // rename it.
        GuideUtil.setHomeCreated(HomeGuideActivity.this);
    }

    @Override
    public void showHomeInfo() {
        GuideUtil.setHomeCreated(HomeGuideActivity.this);
        // An existing home skips the rename step entirely.
        toHomePage();
    }

    private void toHomePage(){
        GuideUtil.toHomeHadLogin(HomeGuideActivity.this);
        finish();
    }


    /**
     * 更新家庭名称成功
     * @param buildName
     */
    @Override
    public void updateNameSuccess(String buildName) {
        // Shows the trimmed name the user entered, passed back by the presenter after the update
        // succeeds.
        mHomeNameTv.setText(buildName);
    }

    private void showUpdateHomeDialog(String defaultName) {
        MxAlertDialog dialog = new MxAlertDialog.Builder(HomeGuideActivity.this).setTitle(getResources().getString(R.string.device_home_name))
                .setInput(defaultName)
                .setType(1)
                .setNegativeButton(getResources().getString(R.string.home_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.home_save), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        // Whitespace is trimmed. An all-blank entry shows a centered toast and
                        // returns without dismissing, so the dialog stays open and no request is
                        // sent.
                        String buildName = dialog.getInputText().trim();
                        if(TextUtils.isEmpty(buildName)){
                            LinkToast.makeText(HomeGuideActivity.this, R.string.home_input_is_empty)
                                    .setGravity(Gravity.CENTER)
                                    .show();
                            return;
                        }
                        dialog.dismiss();
                        homeGuidePresenter.updateHomeName(mHomeId, buildName);
                    }
                }).create();

        // Caps the name at 15 characters on the built dialog's input field before it is shown.
        InputFilter[] filters = {new InputFilter.LengthFilter(15)};
        dialog.getInputEt().setFilters(filters);
        dialog.show();

    }

    /**
     * Empty override ignores back presses, so the user leaves only via next, skip, the presenter's
     * routing or logout.
     */
    @Override
    public void onBackPressed() {

    }
}
