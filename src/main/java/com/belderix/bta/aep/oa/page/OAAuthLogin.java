/*
 * Screen where a user links a phone number to a third-party sign-in. It reads openId, platform and
 * an optional mobile from the launching intent, and enables Next only for an 11-character number
 * and a 6-character code. Sending starts a countdown that blocks resending, then asks MXIlopHelper
 * to send the code. Next verifies the code and, on success, calls authRegister with platform,
 * openId, mobile, code and country code. The screen closes when a successful OAEventMessage of
 * type FISH_LOGIN_ACT arrives on the main thread.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.OALanguageUtils;
import com.belderix.bta.aep.oa.page.task.CountDownTask;
import com.belderix.bta.aep.oa.page.task.OnCountDownListener;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.RegexUtils;

import java.lang.reflect.Field;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OAAuthLogin extends BaseActivity {

    private EditText etVerCode;
    private TextView tvSendMsg;
    private TextView selectCountryNumTV;
    private TextView tvTitle;

    private Button next;
    private EditText mobileInputBox;

    /**
     * Country calling code without the plus sign; empty until onCreate reads it from CountryUtils,
     * and passed to both the send and register calls.
     */
    private String mLocationCode = "";
    private int platform;
    private String openId= "";
    private String TAG = "OAAuthLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_login_auth);
        initAppBar();
        // getStringExtra returns null when the extra is missing, so openId can reach authRegister
        // as null; platform falls back to 0 the same way.
        openId = getIntent().getStringExtra("openId");
        platform = getIntent().getIntExtra("platform", 0);
        initView();
        initClick();
        // Setting a prefilled number fires the text watcher, so the Next state is recomputed right
        // away.
        String mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            mobileInputBox.setText(mobile);
        }
        mLocationCode = CountryUtils.selectCountryCode(this);
        if (!TextUtils.isEmpty(mLocationCode)) {
            // The label is the resource string followed by the code, e.g. code 86 gives that text
            // plus "(+86)".
            selectCountryNumTV.setText(getString(R.string.page_account_china) + "(+" + mLocationCode + ")");
        }
    }


    private void initView() {
        tvSendMsg = findViewById(R.id.tv_get_verify);
        etVerCode = findViewById(R.id.et_verify_code);
        selectCountryNumTV = findViewById(R.id.tv_select_country_num);
        tvTitle = findViewById(R.id.tv_register);
        mobileInputBox = findViewById(R.id.mobile_input_box);
        next = findViewById(R.id.next);
        tvTitle.setText(getTextSpannableStr());

        findViewById(R.id.imageview_account_back).setOnClickListener(v -> {
            finish();
        });

        mobileInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both boxes call checkEnable after every edit, so Next always reflects the
                // current contents of both fields.
                checkEnable();
            }
        });

        etVerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkEnable();
            }
        });

        // The keyboard request is posted with a 100 ms delay so it runs after onCreate returns
        // rather than while the views are still being set up.
        mobileInputBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(mobileInputBox, OAAuthLogin.this);
            }
        }, 100);

    }

    /**
     * Enables Next only when the trimmed number has exactly 11 characters and the trimmed code
     * exactly 6; e.g. " 123456 " counts as 6, while a 12-digit number disables it. Only lengths
     * are checked here, not the characters.
     */
    private void checkEnable(){
        if (mobileInputBox.getText() != null && mobileInputBox.getText().toString().trim().length() ==
                11 && etVerCode.getText() !=null &&
                etVerCode.getText().toString().trim().length() == 6) {
            next.setEnabled(true);
        }else {
            next.setEnabled(false);
        }
    }


    private void startTimer() {
        // Each tick disables the send link and shows the remaining count through the formatted
        // count-down string; on completion the resend text returns and the link is enabled again.
        CountDownTask.startTimer(OAAuthLogin.this, new OnCountDownListener() {
            @Override
            public void countDownOngoing(int countDown) {
                tvSendMsg.setEnabled(false);
                tvSendMsg.setText(String.format(ResourceUtils.getString(OAAuthLogin.this, "ali_sdk_openaccount_text_count_down_1"), countDown));
            }

            @Override
            public void countDownComplete() {
                tvSendMsg.setText(String.format(ResourceUtils.getString(OAAuthLogin.this, "login_send_code_resend")));
                tvSendMsg.setEnabled(true);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage messageEvent) {
        // Other event types and failed results are ignored; only a successful FISH_LOGIN_ACT
        // closes this screen.
        if (messageEvent.type.equals("FISH_LOGIN_ACT") && messageEvent.success) {
            ILog.d(TAG,"oaMessageEvent_FISH_LOGIN_ACT");
            finish();
        }
    }

    private void initClick() {
        // Both clicks go through NetworkCheckOnClickListener, whose afterCheck runs the action
        // once its network check has passed.
        tvSendMsg.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                //发送验证码
                sendCode();
            }
        });
        next.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                checkCode();
            }
        });

        setCursorStyle();//修改EditText光标
    }

    private void sendCode() {
        // A number that fails RegexUtils.isPhone is dropped silently, with no timer and no
        // request.
        if (!RegexUtils.isPhone(mobileInputBox.getText().toString())) {
            return;
        }
        // The countdown starts before the request returns, so resending stays blocked while the
        // send is still pending.
        startTimer();
        MXIlopHelper.INSTANCE.sendSMSCode(2, mobileInputBox.getText().toString(),
                mLocationCode, new ApiDataCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        //发送验证码成功
                        KeyboardUtil.hideInput(OAAuthLogin.this, mobileInputBox);
                    }

                    @Override
                    public void onFail(int alinkErrCode, String message) {
                        checkEnable();
                        // An error code of -1 shows no toast; any other code shows the returned
                        // message.
                        if (alinkErrCode != -1) {
                            ToastUtils.INSTANCE.showSingleToast(message);
                        }
                    }
                });
    }

    private void checkCode(){
        // Progress is shown first and dismissed again if the code is empty or not 6 characters
        // long, so it does not stay up on rejected input.
        showProgress();
        String code = etVerCode.getText().toString();
        String mobile = mobileInputBox.getText().toString();
        if(TextUtils.isEmpty(code) || code.length() != 6) {
            disProgress();
            return;
        }

        // On success, progress is not dismissed here; the flow continues in authRegister, using
        // the mobile and code captured before the request even if the boxes change meanwhile.
        MXIlopHelper.INSTANCE.checkSMSCode(mobile,code, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                //绑定手机号
                MXIlopHelper.INSTANCE.authRegister(OAAuthLogin.this,platform,openId, mobile,code,mLocationCode);
            }

            @Override
            public void onFail(int alinkErrCode, String message) {
                disProgress();
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through OALanguageUtils before the activity is set up, so
        // resources looked up by this screen go through the wrapped context.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; e.g. 10.3 dp at
     * density 1.5 gives 15.45, returned as 15.
     */
    public int convertDp2Px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getApplication().getResources().getDisplayMetrics());
    }

    /**
     * 修改EditText的光标的颜色
     * 其中mCursorDrawableRes是隐藏属性，在反射类里通过getDeclaredField获取私有属性
     */
    private void setCursorStyle() {
        try {
            // Sets TextView's private cursor drawable field by reflection on the mobile box only;
            // any exception, such as the field being absent, is ignored and the default cursor
            // stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mobileInputBox, R.drawable.edit_text_cursor_color);
        } catch (Exception ignored) {
        }
    }

    private SpannableStringBuilder getTextSpannableStr() {
        SpannableStringBuilder span1 = new SpannableStringBuilder();
        span1.append(this.getResources().getString(R.string.account_bind_phone_1));
        ForegroundColorSpan foregroundColorHighlightSpan = new ForegroundColorSpan(Color.parseColor("#FF8002"));
        // Colors characters 13 to 15 (end index 16 is exclusive); the indexes are fixed, so the
        // highlighted part depends on the wording and length of account_bind_phone_1 in each
        // language.
        span1.setSpan(foregroundColorHighlightSpan, 13, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span1;
    }

}
