/*
 * Lets the user share a set of devices with another account, either by a QR code or by typing a
 * phone number or email. Device ids come from the launching intent. The view model turns them into
 * a QR bitmap, which arrives through LiveData. The submit button in the navigation bar reads the
 * field of the current tab and passes it to ShareAddUserBusiness, which reports back through
 * onAddSuccess or onAddFail. One TextWatcher is moved between the two fields, so only the visible
 * field drives the submit button's enabled state and the clear icon.
 */
package com.belderix.bta.page.share.subuser.adduser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.share.utils.PhoneNumberVerifyUtils;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.KeybordUtil;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class ShareAddUserActivity extends BaseActivity implements View.OnClickListener, ShareAddUserBusiness.ShareAddUserBusinessCallback {

    public static final String INTENT_SHARE_IOT_ID = "iotId";
    public static final String INTENT_SHARE_IOT_ID_LIST = "intent_share_iot_id_list";
    /**
     * Lets onActivityResult recognise the result coming back from the country selector started in
     * onClick.
     */
    private static final int SELECT_COUNTRY_REQUEST_CODE = 4001;
    private ImageView iv_qr_code;
    private EditText etPhoneAccount;
    private EditText etEmailAccount;
    /**
     * Device ids to share, sent both to the QR request and to addSubUser. The single id and the
     * list extra are simply concatenated, with no duplicate removal, and the list stays empty if
     * the intent carries neither.
     */
    private List<String> mShareIotIdList = new ArrayList<>();
    private View selectCountry;
    private TextView countryCode;
    /**
     * Stays null until the country selector returns RESULT_OK, and is passed unchanged to
     * addSubUser for phone submissions.
     */
    private String mobileLocationCode;//区域号码
    private TextView tvPhoneAccount;
    private TextView tvEmailAccount;
    private TextView tvAccountErrorHint;
    private ImageView ivInputClear;
    private MxUINavigationBar navigationBar;
    private MxUINavigationBar.MxUIBarButtonItem submitItem;
    private PhoneNumberVerifyUtils numberVfUtils;
    private ShareAddUserVM mVM;
    private ShareAddUserBusiness business;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_add_user_activity);
        initAppBar(true);
        // The provider is scoped to this activity, so the view model and its bitmap LiveData
        // survive configuration changes.
        mVM = new ViewModelProvider(this).get(ShareAddUserVM.class);
        numberVfUtils = new PhoneNumberVerifyUtils();
        business = new ShareAddUserBusiness();
        business.setCallback(this);
        // initIntent must run before getQR because getQR sends mShareIotIdList. initView must run
        // before changeTab, which reads the views and submitItem.
        initIntent();
        initView();
        setCountryCode();
        changeTab(TabEnum.PHONE_ACCOUNT);
        initObserver();
        mVM.getQR(mShareIotIdList);
    }

    private void initObserver() {
        // The observer is bound to this activity's lifecycle, so a bitmap posted from the network
        // callback is shown only while the screen is active.
        mVM.bitmap.observe(this, bitmap -> {
            iv_qr_code.setImageBitmap(bitmap);
        });
    }

    private void initIntent() {
        Intent intent = getIntent();
        String iotId = intent.getStringExtra(INTENT_SHARE_IOT_ID);
        // Both extras may be present; the single id is then placed ahead of the list entries.
        if (iotId != null) {
            mShareIotIdList.add(iotId);
        }
        List<String> iotIdListFrontPage = intent.getStringArrayListExtra(INTENT_SHARE_IOT_ID_LIST);
        if (iotIdListFrontPage != null && iotIdListFrontPage.size() > 0) {
            mShareIotIdList.addAll(iotIdListFrontPage);
        }
    }

    private void initView() {
        iv_qr_code = findViewById(R.id.iv_qr_code);
        etPhoneAccount = findViewById(R.id.share_add_user_activity_account_phone_number);
        etPhoneAccount.requestFocus();
        etEmailAccount = findViewById(R.id.share_add_user_activity_account_email);
        selectCountry = findViewById(R.id.share_add_user_select_country);
        countryCode = findViewById(R.id.share_add_user_select_country_code);

        tvPhoneAccount = findViewById(R.id.share_add_user_activity_phone_account);
        tvEmailAccount = findViewById(R.id.share_add_user_activity_email_account);
        tvAccountErrorHint = findViewById(R.id.share_add_user_activity_account_error_hint);
        ivInputClear = findViewById(R.id.ilop_share_add_user_iv_input_clear);

        tvEmailAccount.setOnClickListener(this);
        tvPhoneAccount.setOnClickListener(this);
        ivInputClear.setOnClickListener(this);
        selectCountry.setOnClickListener(this);
        countryCode.requestFocus();

        // Compares the root view's height with the bottom of the visible window frame: for example
        // 2000 - 1200 = 800 gives true. Any nonzero gap sets the flag, and the back handlers use
        // it to decide whether to close the keyboard first.
        etPhoneAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ShareAddUserActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                ALog.d("Keyboard Size", "Size: " + heightDiff);
                ShareAddUserActivity.this.isPhoneKeyboard = heightDiff != 0;
            }
        });
        // Measures the same whole-window frame as the phone listener, not this field alone.
        etEmailAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                ShareAddUserActivity.this.isEmailKeyboard = heightDiff != 0;
            }
        });


        navigationBar = findViewById(R.id.navigation_bar);

        submitItem = new MxUINavigationBar.MxUIBarButtonItem(R.string.share_main_add_share_user_submit, getString(R.string.share_main_add_share_user_submit)
                , false
                , new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Whitespace-only input shows a toast and stops here. Otherwise the untrimmed text
                // is passed to submit.
                String accountInput;
                if (currentTab == TabEnum.PHONE_ACCOUNT) {
                    accountInput = etPhoneAccount.getText().toString();
                } else {
                    accountInput = etEmailAccount.getText().toString();
                }
                if (TextUtils.isEmpty(accountInput.trim())) {
                    ToastUtils.INSTANCE.showToast(getString(R.string.component_input_cannot_be_empty));
                    return;
                }

                submit(accountInput);
            }
        });
        navigationBar.addItem(submitItem);
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Either flag being set means a keyboard gap was last measured, so it is closed
                // before the screen finishes.
                if (isPhoneKeyboard || isEmailKeyboard) {
                    KeybordUtil.closeKeybord(ShareAddUserActivity.this);
                }
                ShareAddUserActivity.this.finish();
            }
        });

    }

    public void setCountryCode() {
        // This is only the initial label. mobileLocationCode stays null until the selector
        // returns, and the label is then replaced by "+" plus the chosen code.
        this.countryCode.setText("中国大陆(+86)");
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs, and each view id matches at most one branch.
        if (v.getId() == R.id.share_add_user_activity_phone_account) {
            changeTab(TabEnum.PHONE_ACCOUNT);
        }
        if (v.getId() == R.id.share_add_user_activity_email_account) {
            changeTab(TabEnum.EMAIL_ACCOUNT);
        }
        if (v.getId() == R.id.share_add_user_select_country) {
            Intent intent = new Intent();
            // The selector returns its choice in a "countryCode" extra, which onActivityResult
            // reads under SELECT_COUNTRY_REQUEST_CODE.
            intent.setClass(this, OpenAccountUIConfigs.MobileResetPasswordLoginFlow.mobileCountrySelectorActvityClazz);
            intent.putExtra("entrance", "app");
            startActivityForResult(intent, SELECT_COUNTRY_REQUEST_CODE);
        }
        if (v.getId() == R.id.ilop_share_add_user_iv_input_clear) {
            // Clearing the field fires the attached watcher, which disables submit and hides the
            // clear icon again.
            if (currentTab == TabEnum.PHONE_ACCOUNT) {
                etPhoneAccount.setText(null);
            } else {
                etEmailAccount.setText(null);
            }
        }
    }

    private boolean isPhoneKeyboard = false;
    private boolean isEmailKeyboard = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the keyboard if needed and finishes, then still passes the event to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPhoneKeyboard || isEmailKeyboard) {
                KeybordUtil.closeKeybord(this);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * changeTab has no case for UN_KNOWN, so switching to it would leave both fields as they were
     * and disable submit.
     */
    enum TabEnum {
        PHONE_ACCOUNT,
        EMAIL_ACCOUNT,
        UN_KNOWN;
    }

    private TabEnum currentTab = TabEnum.PHONE_ACCOUNT;

    private void changeTab(TabEnum target) {
        currentTab = target;
        // Submit is enabled only if the target tab's field already holds text. Switching tabs
        // restores the button to match that field's contents.
        boolean enabledSubmit = false;
        // Hides any validation hint left from the other tab.
        setTvAccountErrorHint(View.GONE, null);

        switch (target) {
            case PHONE_ACCOUNT:
                tvPhoneAccount.setTypeface(null, Typeface.BOLD);
                tvEmailAccount.setTypeface(null, Typeface.NORMAL);
                tvPhoneAccount.setTextColor(ContextCompat.getColor(this, R.color.theme_main_color));
                tvEmailAccount.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));

                switchAccountInputType(true);

                etPhoneAccount.requestFocus();
                enabledSubmit = !TextUtils.isEmpty(etPhoneAccount.getText());
                break;
            case EMAIL_ACCOUNT:
                tvPhoneAccount.setTypeface(null, Typeface.NORMAL);
                tvEmailAccount.setTypeface(null, Typeface.BOLD);
                tvPhoneAccount.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                tvEmailAccount.setTextColor(ContextCompat.getColor(this, R.color.theme_main_color));

                switchAccountInputType(false);
                etEmailAccount.requestFocus();
                enabledSubmit = !TextUtils.isEmpty(etEmailAccount.getText());
                break;
        }
        // The bar is redrawn only when the enabled state actually changes.
        if (submitItem.isEnable() != enabledSubmit) {
            submitItem.setEnable(enabledSubmit);
            navigationBar.updateItem(R.string.share_main_add_share_user_submit);
        }
    }

    private void switchAccountInputType(boolean isPhone) {
        if (isPhone) {
            selectCountry.setVisibility(View.VISIBLE);
            etPhoneAccount.setVisibility(View.VISIBLE);
            etEmailAccount.setVisibility(View.GONE);

            // Adding the watcher here and removing it from the other field keeps edits in the
            // hidden field from toggling submit or the clear icon.
            etPhoneAccount.addTextChangedListener(textChangedListener);
            etEmailAccount.removeTextChangedListener(textChangedListener);
            // The clear icon uses INVISIBLE rather than GONE, so it still keeps its layout space
            // when hidden.
            ivInputClear.setVisibility(!TextUtils.isEmpty(etPhoneAccount.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
        } else {
            selectCountry.setVisibility(View.GONE);
            etPhoneAccount.setVisibility(View.GONE);
            etEmailAccount.setVisibility(View.VISIBLE);

            etPhoneAccount.removeTextChangedListener(textChangedListener);
            etEmailAccount.addTextChangedListener(textChangedListener);
            ivInputClear.setVisibility(!TextUtils.isEmpty(etEmailAccount.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void submit(String userInput) {
        if (currentTab == TabEnum.PHONE_ACCOUNT) {
            // Phone input goes straight to the business layer with whatever mobileLocationCode
            // holds, including null if no country was picked.
            business.addSubUser(mShareIotIdList, userInput, mobileLocationCode, ShareAddUserBusiness.Type.MOBILE);
        } else if (currentTab == TabEnum.EMAIL_ACCOUNT) {
            // An email that fails isEmail shows the error hint and sends nothing.
            if (isEmail(userInput)) {
                business.addSubUser(mShareIotIdList, userInput, "", ShareAddUserBusiness.Type.EMAIL);
            }
        }
    }

    private void setTvAccountErrorHint(int visibility, String msg) {
        tvAccountErrorHint.setVisibility(visibility);
        // A null or empty message changes only visibility and keeps the previous hint text.
        if (!TextUtils.isEmpty(msg)) {
            tvAccountErrorHint.setText(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the selector leaves both the code and the label
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == SELECT_COUNTRY_REQUEST_CODE) {
                    mobileLocationCode = data.getStringExtra("countryCode");
                    // For example, a returned "86" shows as "+86".
                    countryCode.setText("+" + mobileLocationCode);
                }
                break;
        }
    }

    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s == null ? null : s.toString();
            // Null or empty text disables submit. Whitespace-only text still enables it, and the
            // trim check in the submit action then rejects it.
            if (TextUtils.isEmpty(input)) {
                submitItem.setEnable(false);
                ivInputClear.setVisibility(View.INVISIBLE);
            } else {
                submitItem.setEnable(true);
                ivInputClear.setVisibility(View.VISIBLE);
            }

            navigationBar.updateItem(R.string.share_main_add_share_user_submit);
        }
    };


    //手机号验证及用户输入提示
    public boolean isPhone(String phoneNumber) {
        // Validates against the country label's text, for example "+86" after a selection, and
        // updates the error hint to match.
        boolean isPhone = numberVfUtils.isPhone(phoneNumber, countryCode.getText().toString().trim());
        if (isPhone) {
            setTvAccountErrorHint(View.GONE, null);
        } else {
            setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_phone_rule_error_hint));
        }
        return isPhone;
    }

    //邮箱号地址验证及用户输入提示
    private boolean isEmail(String email) {
        try {
            String str = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$";
            Pattern p = Pattern.compile(str);
            Matcher m = p.matcher(email);
            if (m.matches()) {
                setTvAccountErrorHint(View.GONE, null);
            } else {
                setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_email_rule_error_hint));
            }
            return m.matches();

        } catch (Exception e) {
            // Reached when matching throws, for example on a null email. The same hint is shown
            // and false is returned.
            setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_email_rule_error_hint));
            return false;
        }
    }

    @Override
    public void onAddSuccess() {
        LinkToast.makeText(this, R.string.share_main_add_share_user_success).setGravity(Gravity.CENTER).show();
        // RESULT_OK tells the launching screen that a user was added.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onAddFail(String errMsg) {
        // A null errMsg, sent when the share response itself is null, falls back to the generic
        // network error text.
        if (errMsg != null) {
            LinkToast.makeText(ShareAddUserActivity.this, errMsg).setGravity(Gravity.CENTER).show();
        } else {
            LinkToast.makeText(ShareAddUserActivity.this, R.string.share_network_error).setGravity(Gravity.CENTER).show();
        }
    }
}
