/*
 * Runs the sign-in screen that uses a phone number and an SMS code, with WeChat and Alipay as
 * other ways to sign in. Text watchers enable the next button only when the phone and code have
 * the lengths it checks for. Sending a code goes through LoginVM, whose sendCodeResult starts the
 * resend countdown. The next button, WeChat and Alipay all need the agreement toggle on. The login
 * outcome comes back as an OAEventMessage to loginResult. Success routes to the home page, and a
 * third-party account needing registration opens OAAuthLogin.
 */
package com.belderix.bta.aep.oa.page.cooking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.oa.page.OAAuthLogin;
import com.belderix.bta.aep.oa.page.OALoginActivity;
import com.belderix.bta.aep.oa.page.task.CountDownTask;
import com.belderix.bta.aep.oa.page.task.OnCountDownListener;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.RegexUtils;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

public class OALoginByCodeAty extends BaseActivity {

    private LoginVM vm;
    private ImageView ivDelPhone;
    private ImageView ivDelCode;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private Button btnNext;
    private ImageView ivAgree;
    /**
     * Flipped only by the ivAgree click. It gates code login and both third-party logins, but not
     * sending a code.
     */
    private boolean isAgree;
    private ImageView ivWeChat;
    private ImageView ivAliPay;
    private TextView tvLoginByPassowrd;

    private String authPlatform;
    /**
     * Platform number sent to OAAuthLogin. Both the WeChat and Alipay clicks set it before
     * authorizing.
     */
    private int intPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_oa_login_code);
        // Views are bound in initView before initClick and initObserver run, because both use the
        // view fields.
        SoftHideKeyBoardUtil.assistActivity(this);
        initAppBar();
        vm = new ViewModelProvider(this).get(LoginVM.class);
        initView();
        initClick();
        initObserver();
        requestPer();
    }

    /**
     * If any one of the eight permissions is missing, all eight are requested together with
     * request code 1. When every one is granted, nothing is requested.
     */
    private void requestPer() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN
            }, 1);
        }
    }

    @Subscribe
    public void loginResult(OAEventMessage msg) {
        // Only "FISH_LOGIN_ACT" and "FISH_LOGIN_THIRD_REGISTER" messages are acted on. Any other
        // type falls through both checks.
        if (msg.type.equals("FISH_LOGIN_ACT")) {
            if (msg.success) {
                // The progress dialog is dismissed before navigating away, then the home route is
                // opened and this activity finishes.
                disProgress();
                //成功后使用router直接跳转到首页
                GuideUtil.routerToHomeFinnally(this);
                finishAndToMain();
            } else {
                // On a failed login, the IoT token info held by the credential manager is cleared
                // before the error is shown.
                IoTCredentialManageImpl.getInstance(AApplication.getInstance()).clearIoTTokenInfo();
                disProgress();
                // Code 10401 shows a localized string. Every other failure shows the message
                // carried by the event.
                if (10401 == msg.code)
                    Toast.makeText(this, getString(R.string.account_login_date_failed), Toast.LENGTH_LONG).show();
                else ToastUtils.INSTANCE.showSingleToast(msg.message);
            }
        }

        if ("FISH_LOGIN_THIRD_REGISTER".equals(msg.type)) {
            // Passes the openId that the view model holds at this moment, plus the platform number
            // chosen by the last third-party click.
            Intent intent = new Intent(this, OAAuthLogin.class);
            intent.putExtra("openId", vm.openId);
            intent.putExtra("platform", intPlatform);
            startActivity(intent);
        }
    }

    private void initObserver() {
        // Progress is dismissed whether or not the send succeeded. The countdown starts only on
        // success, so a failure leaves the send button usable.
        vm.sendCodeResult.observe(this, aBoolean -> {
            if (aBoolean) {
                startTimer();
            }
            disProgress();
        });
        // A true result opens the password reset screen with the phone and code read from the
        // fields at that moment.
        vm.checkCodeResult.observe(this, aBoolean -> {
            if (aBoolean) {
                Intent intent = new Intent(this, OAResetPwdAty.class);
                intent.putExtra("phone", etPhone.getText().toString());
                intent.putExtra("smsCode", etCode.getText().toString());
                startActivity(intent);
            }
        });
    }

    private void initClick() {
        // The assignment inside the call toggles isAgree and sets the icon's selected state to the
        // new value in one step.
        ivAgree.setOnClickListener(v -> ivAgree.setSelected(isAgree = !isAgree));
        ivDelPhone.setOnClickListener(v -> etPhone.setText(""));
        ivDelCode.setOnClickListener(v -> etCode.setText(""));
        findViewById(R.id.iv_back).setOnClickListener(view -> finishAndToMain());
        /*发送验证码
         * */
        tvSendCode.setOnClickListener(v -> {
            // An invalid phone returns quietly, with no progress dialog and no message.
            if (!RegexUtils.isPhone(etPhone.getText().toString()))
                return;
            showProgress();
            vm.sendCode(etPhone.getText().toString(), 2);
        });
        btnNext.setOnClickListener(v -> {
            if (isAgree) {
                showProgress();
                // No result is handled here. The outcome arrives later as a "FISH_LOGIN_ACT" event
                // in loginResult, which dismisses the progress dialog.
                MXIlopHelper.INSTANCE.loginByCode(etPhone.getText().toString(), etCode.getText().toString());
            } else {
                Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        });
        ivWeChat.setOnClickListener(v -> {
            if (isAgree) {
                authPlatform = Wechat.NAME;
                intPlatform = 1;
                vm.authorize(this, authPlatform);
            } else Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
        });
        ivAliPay.setOnClickListener(v -> {
            if (isAgree) {
                intPlatform = 1;
                vm.aliPayLogin(this);
            } else Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
        });
        // Opens the password login screen without finishing this one.
        tvLoginByPassowrd.setOnClickListener(v -> startActivity(new Intent(this, OALoginActivity.class)));
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(v -> vm.toPrivacyPolicy(this));
        findViewById(R.id.tvServiceProtocol).setOnClickListener(v -> vm.toServiceProtocol(this));
    }

    private void initView() {
        ivAliPay = findViewById(R.id.ivOtherLoginAlipay);
        ivWeChat = findViewById(R.id.ivOtherLoginWechart);
        ivAgree = findViewById(R.id.iv_agree);
        tvLoginByPassowrd = findViewById(R.id.tv_login_by_pwd);

        etPhone = findViewById(R.id.login_id);
        etCode = findViewById(R.id.et_verify_code);
        btnNext = findViewById(R.id.btn_next);
        ivDelPhone = findViewById(R.id.iv_del_phone);
        ivDelCode = findViewById(R.id.open_del_pwd);
        tvSendCode = findViewById(R.id.tv_get_verify);
        // While focused, the delete icon follows whether the field has text. Losing focus always
        // hides it.
        etPhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                String phone = etPhone.getText().toString();
                if (!TextUtils.isEmpty(phone) && phone.length() > 0) {
                    ivDelPhone.setVisibility(View.VISIBLE);
                } else {
                    ivDelPhone.setVisibility(View.GONE);
                }
            } else {
                ivDelPhone.setVisibility(View.GONE);
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is recomputed on every edit of either field, because
                // setBtnEnable reads both.
                setBtnEnable();
                String phone = etPhone.getText().toString();
                if (!TextUtils.isEmpty(phone) && phone.length() > 0) {
                    ivDelPhone.setVisibility(View.VISIBLE);
                } else {
                    ivDelPhone.setVisibility(View.GONE);
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setBtnEnable();
                String code = etCode.getText().toString();
                if (!TextUtils.isEmpty(code) && code.length() > 0) {
                    ivDelCode.setVisibility(View.VISIBLE);
                } else {
                    ivDelCode.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Enabled only when the trimmed phone has 11 characters and the trimmed code has 6. For
     * example, "12345678901" and "123456" enable it, while "12345678901" and "12345" disable it.
     */
    private void setBtnEnable() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        btnNext.setEnabled(!TextUtils.isEmpty(phone) && (phone.trim().length() == 11)
                && !TextUtils.isEmpty(code) && (code.trim().length() == 6));
    }

    @Override
    protected void onPause() {
        // Dismissing the dialog here keeps a progress dialog from staying up while the activity is
        // not in the foreground.
        disProgress();
        super.onPause();
    }

    /**
     * 启动验证码倒计时
     */
    private void startTimer() {
        // During the countdown, the send button is disabled and shows the remaining time. When it
        // ends, the resend label comes back and the button is enabled again.
        CountDownTask.startTimer(this, new OnCountDownListener() {
            @Override
            public void countDownOngoing(int remainTime) {
                tvSendCode.setEnabled(false);
                tvSendCode.setText(String.format(ResourceUtils.getString(OALoginByCodeAty.this, "ali_sdk_openaccount_text_count_down_1"), remainTime));
            }

            @Override
            public void countDownComplete() {
                tvSendCode.setText(String.format(ResourceUtils.getString(OALoginByCodeAty.this, "login_send_code_resend")));
                tvSendCode.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It routes to home and closes this one.
        finishAndToMain();
    }

    private void finishAndToMain() {
        // Routing to "/page/home" before finish() means leaving this screen always lands on home.
        Router.getInstance().toUrl(this, "/page/home");
        finish();
    }
}
