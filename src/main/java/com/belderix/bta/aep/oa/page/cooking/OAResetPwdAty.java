/*
 * Lets the user set a new password and sign in after SMS verification, using the phone and smsCode
 * extras that OALoginByCodeAty puts on its intent. A password text watcher drives the hint color,
 * the delete icon and whether the login button is enabled. A login click needs the agreement
 * toggle and a password that passes checkPassword, then calls resetPwdLogin. The result arrives on
 * the main thread as a "FISH_LOGIN_ACT" event in modifyEvent.
 */
package com.belderix.bta.aep.oa.page.cooking;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.aep.util.StringUtil;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.view.ViewUtils;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OAResetPwdAty extends BaseActivity {
    private LoginVM vm;
    private String phone;
    private String smsCode;

    private TextView tvPasswordHint;
    private EditText etPassword;
    private ImageView ivShow, ivDelPassword;
    private boolean isShowPassword;
    private Button btnLogin;
    private boolean isAgree;
    private ImageView ivAgree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_reset_password);
        SoftHideKeyBoardUtil.assistActivity(this);
        initAppBar();
        vm = new ViewModelProvider(this).get(LoginVM.class);
        // Both extras are read once here and reused for every login attempt on this screen.
        phone = getIntent().getStringExtra("phone");
        smsCode = getIntent().getStringExtra("smsCode");

        tvPasswordHint = findViewById(R.id.tv_password_fort);
        etPassword = findViewById(R.id.login_id);
        ivShow = findViewById(R.id.iv_show_pwd);
        ivDelPassword = findViewById(R.id.iv_del_pwd);
        btnLogin = findViewById(R.id.btn_login);
        ivAgree = findViewById(R.id.iv_agree);
        initClick();
    }

    /**
     * Progress is dismissed for any "FISH_LOGIN_ACT" result. The screen closes only on success, so
     * after a failure the user can try again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyEvent(OAEventMessage msg) {
        if (msg.type.equals("FISH_LOGIN_ACT")) {
            disProgress();
            if (msg.success) {
                finish();
            }
        }
    }

    private void initClick() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        ivAgree.setOnClickListener(v -> ivAgree.setSelected(isAgree = !isAgree));
        btnLogin.setOnClickListener(v -> {
            if (isAgree) {
                // Checks the password again at click time and returns quietly if it fails, with no
                // progress dialog shown.
                if (!StringUtil.INSTANCE.checkPassword(etPassword.getText().toString()))
                    return;
                showProgress();
                // The outcome is not returned here. It comes back through modifyEvent, which
                // dismisses the progress dialog this click opened.
                MXIlopHelper.INSTANCE.resetPwdLogin(phone, smsCode, etPassword.getText().toString(), null, CountryUtils.selectCountryCode(this));
            } else {
                Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        });
        ivShow.setOnClickListener(v -> {
            // The flag and the eye icon change together, so the icon always matches whether the
            // password is shown in plain text.
            isShowPassword = !isShowPassword;
            ViewUtils.INSTANCE.setPassword(etPassword, isShowPassword);
            if (isShowPassword) {
                ((ImageView) v).setImageResource(R.mipmap.icon_eye_on_un);
            } else {
                ((ImageView) v).setImageResource(R.mipmap.icon_eye_off_un);
            }
        });
        ivDelPassword.setOnClickListener(view -> etPassword.setText(""));
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = etPassword.getText().toString();
                // An empty field keeps the hint white, so it turns red only when typed text fails
                // checkPassword.
                if (!TextUtils.isEmpty(password) && !StringUtil.INSTANCE.checkPassword(password)) {
                    tvPasswordHint.setTextColor(getColor(R.color.red_normal));
                } else {
                    tvPasswordHint.setTextColor(getColor(R.color.white));
                }
                if (!TextUtils.isEmpty(password) && password.length() > 0) {
                    ivDelPassword.setVisibility(View.VISIBLE);
                } else {
                    ivDelPassword.setVisibility(View.GONE);
                }
                // The button is enabled exactly when the current text passes checkPassword, so an
                // empty field disables it.
                btnLogin.setEnabled(StringUtil.INSTANCE.checkPassword(password));
            }
        });

        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(v -> vm.toPrivacyPolicy(this));
        findViewById(R.id.tvServiceProtocol).setOnClickListener(v -> vm.toServiceProtocol(this));

    }
}
