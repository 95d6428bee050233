/*
 * Lets the user set a new password after phone verification, using the phone number and SMS code
 * passed in the launching Intent. Every edit of the password field recolours a hint, enables or
 * disables the submit button and shows or hides a clear icon. Submitting shows a progress
 * indicator and hands the values to MXIlopHelper. The result arrives later as an OAEventMessage
 * handled on the main thread, which hides the progress and closes the screen on success.
 */
package com.belderix.bta.page.home.cooking.mine.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.belderix.bta.BaseBarAty;
import com.belderix.bta.R;
import com.belderix.bta.aep.oa.page.cooking.LoginVM;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.aep.util.StringUtil;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.view.ViewUtils;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordAty extends BaseBarAty {

    private String phone;
    private String smsCode;

    private ImageView ivShow;
    private ImageView ivDelPassword;
    private EditText etPassword;
    private TextView tvPasswordHint;
    private LoginVM vm;

    /**
     * Starts false, matching a hidden password; each tap on the eye icon flips it, and the icon
     * image follows.
     */
    private boolean isShowPassword = false;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_reset_pwd);
        SoftHideKeyBoardUtil.assistActivity(this);
        initAppBar();
        vm = new ViewModelProvider(this).get(LoginVM.class);
        // Both extras are passed as they are to the reset call, so they are null if the launching
        // Intent lacks them.
        phone = getIntent().getStringExtra("phone");
        smsCode = getIntent().getStringExtra("smsCode");
        tvPasswordHint = findViewById(R.id.tv_password_fort);
        etPassword = findViewById(R.id.login_id);
        ivShow = findViewById(R.id.iv_show_pwd);
        ivDelPassword = findViewById(R.id.iv_del_pwd);
        btnLogin = findViewById(R.id.btn_login);
        initClick();
    }


    @Override
    protected String getCusTitle() {
        return getString(R.string.account_change_password);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyEvent(OAEventMessage message) {
        // Only messages of this type are handled; any other type leaves the progress indicator
        // showing.
        if (message.type.equals("FISH_LOGIN_ACT")) {
            disProgress();
            if (message.success) {
                ToastUtils.INSTANCE.showToast(getString(R.string.mine_modify_success));
                finish();
            }
            // This runs after the success branch too, so a successful result with non-empty text
            // shows two toasts in a row.
            if (!message.message.isEmpty()) {
                ToastUtils.INSTANCE.showToast(message.message);
            }
        }
    }

    private void initClick() {
        btnLogin.setOnClickListener(v -> {
            // Re-checks the field when the button is tapped, so a password that fails
            // checkPassword is never submitted.
            if (!StringUtil.INSTANCE.checkPassword(etPassword.getText().toString())) {
                return;
            }
            showProgress();
            MXIlopHelper.INSTANCE.resetPwdLogin(phone, smsCode, etPassword.getText().toString(), "app", "86");
        });

        ivShow.setOnClickListener(v -> {
            isShowPassword = !isShowPassword;
            ViewUtils.INSTANCE.setPassword(etPassword, isShowPassword);
            if (isShowPassword) {
                ((ImageView) v).setImageResource(R.mipmap.icon_eye_on_un);
            } else {
                ((ImageView) v).setImageResource(R.mipmap.icon_eye_off_un);
            }
        });

        // Setting empty text fires the text watcher, which then hides this icon and turns the hint
        // white.
        ivDelPassword.setOnClickListener(v -> etPassword.setText(""));

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = etPassword.getText().toString();
                // An empty field keeps the hint white, so it turns red only once invalid text is
                // present; clearing the field turns it white again.
                if (TextUtils.isEmpty(password) || StringUtil.INSTANCE.checkPassword(password)) {
                    tvPasswordHint.setTextColor(getColor(R.color.white));
                } else {
                    tvPasswordHint.setTextColor(getColor(R.color.red_normal));
                }
                // The button state depends on checkPassword alone, without the empty-input
                // exception the hint uses.
                btnLogin.setEnabled(StringUtil.INSTANCE.checkPassword(password));
                // The clear icon shows whenever there is any text. GONE also removes the icon's
                // layout space when the field is empty.
                if (!TextUtils.isEmpty(password) && password.length() > 0) {
                    ivDelPassword.setVisibility(View.VISIBLE);
                } else {
                    ivDelPassword.setVisibility(View.GONE);
                }
            }
        });
    }
}
