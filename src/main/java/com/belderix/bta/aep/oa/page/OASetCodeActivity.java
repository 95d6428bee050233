/*
 * Verification-code step shared by registration, password reset and third-party account
 * registration, selected by the scene extra. initEvent wires the views and starts the resend
 * countdown at once. A completed entry in VerificationCodeEditText triggers chechCode, which
 * verifies the code through MXIlopHelper and then either calls authRegister or opens the matching
 * fill-password screen with phone, code and location code. Tapping the tips text resends a code
 * through sendCode, which restarts the countdown on success. A successful FISH_LOGIN_ACT event
 * finishes this screen as well.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.page.task.CountDownTask;
import com.belderix.bta.aep.oa.page.task.OnCountDownListener;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.widget.VerificationAction;
import com.belderix.bta.aep.widget.VerificationCodeEditText;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.RegexUtils;
import com.belderix.bta.utils.StatusBarUtil;

import java.util.Objects;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OASetCodeActivity extends BaseActivity implements View.OnClickListener   {

    VerificationCodeEditText verifieditText;

    private TextView codeTipsTV;

    private String mail;

    private String openId;

    private String mobile;

    private int scene;

    private int platform;

    /**
     * Gates the automatic check in onInputCompleted; it is set back to true on every onResume.
     */
    private boolean canJump = true;

    private static final String TAG = "OARegisterActivity";

    private String mobileLocationCode;

    private String entrance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_setcode);
        entrance = this.getIntent().getStringExtra("entrance");
        // initEvent runs before the remaining extras are read. It only touches views and the
        // timer, and the handlers that use mobile and scene run only after later user input.
        initEvent();
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        mobileLocationCode = this.getIntent().getStringExtra("mobileLocationCode");
        mobile = this.getIntent().getStringExtra("mobile");
        // Defaults to 0 when the extra is absent, which falls into the password-reset branch of
        // chechCode.
        scene = this.getIntent().getIntExtra("scene", 0);
        mail = this.getIntent().getStringExtra("mail");
        openId = this.getIntent().getStringExtra("openId");
        platform = this.getIntent().getIntExtra("platform", 0);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOaEvent(OAEventMessage messageEvent) {
        // Only success finishes the screen; a failed event is ignored here.
        if (messageEvent.type.equals("FISH_LOGIN_ACT")) {
            if (messageEvent.success) {
                ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
                finish();
            }
        }
    }


    private void initEvent() {
        findViewById(R.id.imageview_account_back).setOnClickListener(this);

        verifieditText = findViewById(R.id.verifi_edit);
        verifieditText.setCursorVisible(true);

        codeTipsTV = findViewById(R.id.tv_code_tips_2);

        // The countdown starts immediately, so resending stays disabled until it completes.
        startTimer();

        codeTipsTV.setOnClickListener(this);
        verifieditText.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void onInputCompleted(CharSequence str) {
                if (canJump) {
                    chechCode();
                }
            }
        });

        // Delayed 100 ms through the view's queue so the keyboard request runs after initEvent and
        // onCreate finish.
        verifieditText.postDelayed(new Runnable() {
            public void run() {
                KeyboardUtil.showInput(verifieditText, OASetCodeActivity.this);
            }
        },100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        canJump = true;
    }

    private void chechCode() {
        String inputCode = Objects.requireNonNull(verifieditText.getText()).toString();
        // Only a code of exactly 6 characters is sent for checking; any other length does nothing.
        if (!TextUtils.isEmpty(inputCode) && inputCode.length() == 6) {
            MXIlopHelper.INSTANCE.checkSMSCode(mobile, inputCode, new ApiDataCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    // scene 2: third-party account registration, 1: registration, otherwise: password reset
                    if (2 == scene) {
                        // Registration finishes inside authRegister, using the verified code
                        // together with the platform and openId extras.
                        MXIlopHelper.INSTANCE.authRegister(OASetCodeActivity.this,platform ,openId , mobile, inputCode, mobileLocationCode);
                    } else {
                        Intent intent = null;
                        if (1 == scene) {
                            intent = new Intent(OASetCodeActivity.this, OARegisterFillPasswordActivity.class);
                        } else {
                            intent = new Intent(OASetCodeActivity.this, OAResetPasswordFillPasswordActivity.class);
                            // entrance is forwarded only on the reset path, where
                            // OAResetPasswordFillPasswordActivity passes it on to resetPwdLogin.
                            intent.putExtra("entrance", entrance);
                        }
                        intent.putExtra("mobileLocationCode", mobileLocationCode);
                        intent.putExtra("phone", mobile);
                        // The code is read again from the field at the moment the callback
                        // succeeds.
                        intent.putExtra("smsCode", verifieditText.getText().toString());
                        startActivity(intent);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // A failed check only shows the message, so the user can edit the code and
                    // complete it again.
                    ToastUtils.INSTANCE.showSingleToast(errorMessage);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_account_back) {
            finish();
            return;
        } else
        if (v.getId() == R.id.tv_code_tips_2) {
            // Progress is shown here, and every path through sendCode dismisses it.
            showProgress();
            sendCode();
        }
        return;
    }


    private void sendCode() {
        // An invalid phone number closes the progress without sending a request or showing a
        // message.
        if (!RegexUtils.isPhone(mobile)) {
            disProgress();
            return;
        }
        MXIlopHelper.INSTANCE.sendSMSCode(scene, mobile, mobileLocationCode, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                disProgress();
                startTimer();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                disProgress();
                // A failure whose errorCode is -1 closes the progress without showing a toast.
                if (errorCode != -1) {
                    ToastUtils.INSTANCE.showToast(errorMessage);
                }
            }
        });
    }


    /**
     * Receives ticks from CountDownTask, which startTimer starts.
     */
    OnCountDownListener onCountDownListener = new OnCountDownListener() {

        @Override
        public void countDownOngoing(int second) {
            // Fills the remaining seconds into the format string held in the
            // ali_sdk_openaccount_text_count_down resource.
            codeTipsTV.setText(String.format(com.alibaba.sdk.android.openaccount.util.ResourceUtils.getString(OASetCodeActivity.this, "ali_sdk_openaccount_text_count_down"), second));
        }

        @Override
        public void countDownComplete() {
            // Switches to the resend text in the theme colour and re-enables the view, undoing
            // what startTimer set.
            codeTipsTV.setText(String.format(com.alibaba.sdk.android.openaccount.util.ResourceUtils.getString(OASetCodeActivity.this, "login_send_code_resend")));
            codeTipsTV.setTextColor(ContextCompat.getColor(OASetCodeActivity.this, R.color.theme_main_color));
            codeTipsTV.setEnabled(true);

        }
    };

    /**
     * Greys out and disables the tips view so it cannot resend while counting; countDownComplete
     * re-enables it.
     */
    private void startTimer() {
        CountDownTask.startTimer(this, onCountDownListener);
        codeTipsTV.setTextColor(ContextCompat.getColor(this, R.color.base_text_color));
        codeTipsTV.setEnabled(false);
    }
}
