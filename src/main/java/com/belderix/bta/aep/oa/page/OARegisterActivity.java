/*
 * First step of phone registration: the user types a mobile number, and a valid one triggers an
 * SMS code request, after which OASetCodeActivity opens with the number, the calling code and
 * scene 1. The calling code starts from CountryUtils.selectCountryCode and is replaced by a
 * non-empty "countryCode" result in onActivityResult. Next is enabled only while the trimmed input
 * is 11 characters, and sendCode also requires RegexUtils.isPhone to pass. Other controls close
 * the screen or move to password reset, and a successful "FISH_LOGIN_ACT" event closes it too.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.RegexUtils;

import java.lang.reflect.Field;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OARegisterActivity extends BaseActivity {

    private static final String TAG = "OARegisterActivity";
    protected EditText mobileInputBox;
    protected Button next;


    private String mLocationCode;
    private TextView selectCountryNumTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_register2);
        mobileInputBox = findViewById(R.id.mobile_input_box);
        // Must run before the text watcher is added, because it assigns next, which the watcher
        // enables and disables.
        useCustomAttrs();
        SoftHideKeyBoardUtil.assistActivity(this);

        setPhoneType();
        selectCountryNumTV = findViewById(R.id.tv_select_country_num);
        selectCountryNumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The prefilled number is set before the text watcher is attached, so it does not change
        // Next's enabled state.
        String mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            mobileInputBox.setText(mobile);
        }


        mLocationCode = CountryUtils.selectCountryCode(this);
        if (!TextUtils.isEmpty(mLocationCode)) {
            // For a code such as "86" the label reads the page_account_china string followed by
            // "(+86)"; a picked country later shows only "+code".
            selectCountryNumTV.setText(getString(R.string.page_account_china) + "(+" + mLocationCode + ")");
        }

        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OARegisterActivity.this.finish();
            }
        });

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword(v);
            }
        });

        mobileInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 11 characters after trimming enables Next; 10 or 12 disables it.
                if (s.toString().trim().length() == 11) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mobileInputBox.postDelayed(()->{
            KeyboardUtil.showInput(mobileInputBox, OARegisterActivity.this);
        }, 100);
    }


    /**
     * The location code is passed only when non-empty, but the mobile text is always passed, even
     * when empty; this screen then finishes.
     */
    public void forgetPassword(View v) {
        Intent intent = new Intent(this, OAResetPasswordActivity.class);
        if (!TextUtils.isEmpty(mLocationCode)) {
            intent.putExtra("LocationCode", mLocationCode);
        }
        intent.putExtra("mobile", mobileInputBox.getText().toString());
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage event) {
        // Only a successful "FISH_LOGIN_ACT" event closes this screen; failures and other event
        // types are ignored.
        if (event.type.equals("FISH_LOGIN_ACT")) {
            if (event.success) {
                ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
                // 登录成功
                finish();
            }
        }
    }


    private void useCustomAttrs() {
        next = findViewById(R.id.next);
        // sendCode runs from afterCheck, the callback NetworkCheckOnClickListener invokes after
        // its network check.
        next.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                sendCode();
            }
        });

        mobileInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown on gaining focus only if text is already present, and
                // hidden on losing focus; typing does not update it.
                if (hasFocus) {
                    //获取焦点
                    if (mobileInputBox.getText().toString().length() > 0) {
                        findViewById(R.id.clear).setVisibility(View.VISIBLE);
                    }
                } else {
                    // 失去焦点
                    findViewById(R.id.clear).setVisibility(View.GONE);
                }
            }
        });
        setCursorStyle();
    }


    private void sendCode() {
        // A number that fails RegexUtils.isPhone returns without a message or progress indicator.
        if (!RegexUtils.isPhone(mobileInputBox.getText().toString())) {
            return;
        }

        showProgress();
        MXIlopHelper.INSTANCE.sendSMSCode(1, mobileInputBox.getText().toString(), mLocationCode, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // Both callbacks dismiss the progress shown before the request.
                disProgress();
                KeyboardUtil.hideInput(OARegisterActivity.this, mobileInputBox);
                Intent intent = new Intent(OARegisterActivity.this, OASetCodeActivity.class);
                intent.putExtra("mobileLocationCode", mLocationCode);
                intent.putExtra("scene", 1);
                // The next screen gets the trimmed number, while sendSMSCode received the
                // untrimmed text.
                intent.putExtra("mobile", mobileInputBox.getText().toString().trim());
                startActivity(intent);
            }

            @Override
            public void onFail(int code, String message) {
                disProgress();
                // A failure code of -1 shows no toast; any other code shows the returned message.
                if (code != -1) {
                    ToastUtils.INSTANCE.showSingleToast(message);
                }
            }
        });
    }


    private void setCursorStyle() {
        try {
            // Uses reflection on TextView's private mCursorDrawableRes field to set the custom
            // cursor drawable; any exception is swallowed, so the default cursor stays.
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(mobileInputBox, R.drawable.edit_text_cursor_color);//设置资源id
        } catch (Exception e) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked; any result carrying a non-empty
        // "countryCode" replaces the calling code and the label.
        if (data != null && data.getStringExtra("countryCode") != null && !"".equals(data.getStringExtra("countryCode"))) {
            mLocationCode = data.getStringExtra("countryCode");
            selectCountryNumTV.setText("+" + data.getStringExtra("countryCode"));
        }
    }


    private void setPhoneType() {
        // Restricts typed characters to those listed in the account_input_phone_digits string.
        mobileInputBox.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.account_input_phone_digits)));
    }

    private void setEmailType() {
        // Swaps the key listener to the characters in account_input_email_digits, replacing the
        // phone-digit restriction.
        mobileInputBox.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.account_input_email_digits)));
    }
}
