/*
 * Collects a new password for an account already verified by SMS, then submits it along with the
 * phone number, SMS code, location code and entrance taken from the launching intent. A text
 * watcher swaps in AppUtils.filterPassword's result whenever it differs from the typed text, and
 * enables the next button only for lengths 6 to 16. Tapping next checks the password rule, shows
 * progress and calls resetPwdLogin. The outcome arrives later as an OAEventMessage of type
 * FISH_LOGIN_ACT, which dismisses progress and then either finishes the screen or shows the error
 * message.
 */
package com.belderix.bta.aep.oa.page;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.aep.util.StringUtil;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.AppUtils;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.CommonUtil;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OAResetPasswordFillPasswordActivity extends BaseActivity {
    protected EditText passwordEdit;
    protected Button next;
    private String entrance;
    /**
     * Flipped by the eye icon; false selects the masked transformation in setPassword.
     */
    private boolean isShowPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed unchanged to resetPwdLogin as its fourth argument.
        this.entrance = getIntent().getStringExtra("entrance");
        setContentView(R.layout.ali_sdk_openaccount_reset_password_fill_password2);
        SoftHideKeyBoardUtil.assistActivity(OAResetPasswordFillPasswordActivity.this);


        View.OnClickListener backOnClickListener = v -> finish();
        findViewById(R.id.imageview_account_back).setOnClickListener(backOnClickListener);

        passwordEdit = findViewById(R.id.password_input_box);
        // setImportantForAutofill only exists from API 26, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        findViewById(R.id.open_eye).setOnClickListener(v -> {
            // The flag is flipped first so that the transformation and the icon chosen below agree
            // with each other.
            isShowPassword = !isShowPassword;
            setPassword(isShowPassword);
            if (isShowPassword)
                ((ImageView) v).setImageResource(R.drawable.icon_show_password);
            else
                ((ImageView) v).setImageResource(R.drawable.icon_hide_password);
        });

        String mobileLocationCode = getIntent().getStringExtra("mobileLocationCode");
        String phone = getIntent().getStringExtra("phone");
        String smsCode = getIntent().getStringExtra("smsCode");

        next = findViewById(R.id.next);
        next.setOnClickListener(v -> {
            CommonUtil.INSTANCE.hideSoftInput(OAResetPasswordFillPasswordActivity.this);
            // The button is already enabled only for 6 to 16 characters; checkPassword adds the
            // content rule, and on failure the rule text is shown and no request is sent.
            if (!StringUtil.INSTANCE.checkPassword(passwordEdit.getText().toString())) {
                String tips = getString(R.string.page_account_password_rule);
                ToastUtils.INSTANCE.showSingleToast(tips);
                return;
            }
            // Progress is dismissed only in oaMessageEvent, so it stays up until a FISH_LOGIN_ACT
            // event arrives.
            showProgress();
            MXIlopHelper.INSTANCE.resetPwdLogin(phone, smsCode, passwordEdit.getText().toString(), entrance, mobileLocationCode);
        });

        // Posted through the view's queue with a 100 ms delay, so the keyboard request runs after
        // onCreate returns.
        passwordEdit.postDelayed(() -> KeyboardUtil.showInput(passwordEdit, OAResetPasswordFillPasswordActivity.this), 100);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String filtered = AppUtils.filterPassword(s.toString());
                // setText re-enters this watcher, and the nested call does nothing once filtering
                // yields the same string. setSelection puts the cursor back at the end.
                if (!s.toString().equals(filtered)) {
                    passwordEdit.setText(filtered);
                    passwordEdit.setSelection(filtered.length());
                }
            }

            public void afterTextChanged(Editable s) {
                // For example, 5 characters disables next, 6 or 16 enables it, and 17 disables it
                // again.
                if (s.length() > 5 && s.length() < 17) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage messageEvent) {
        // Other event types are ignored. For this type, progress is dismissed on both success and
        // failure.
        if (messageEvent.type.equals("FISH_LOGIN_ACT")) {
            disProgress();
            if (messageEvent.success) {
                ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
                Toast.makeText(this, R.string.account_change_password_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, messageEvent.message, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Changing the transformation method moves the cursor, so it is put back after the last
     * character.
     */
    public void setPassword(boolean isOpenEye) {
        if (isOpenEye) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }


    @Override
    protected void onDestroy() {
        // Hides the keyboard before super.onDestroy, while passwordEdit is still attached.
        KeyboardUtil.hideInput(this, passwordEdit);
        super.onDestroy();
    }

}
