/*
 * First step of resetting or changing a password by phone. The user confirms an 11-character
 * mobile number and a country code, and Next requests an SMS code via MXIlopHelper.sendSMSCode,
 * opening OASetCodeActivity on success. The "entrance" extra picks the mode: "app" locks the
 * number and hides the login and register links, and any other value gives the forgotten-password
 * flow. A normal close posts FISH_EMAIL_ACT; a successful FISH_LOGIN_ACT event closes the screen
 * without posting. onActivityResult applies a chosen country code, or finishes after request 1
 * returns RESULT_OK.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.OALanguageUtils;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.RegexUtils;

import java.lang.reflect.Field;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：找回/修改密码-输入手机号
 */
public class OAResetPasswordActivity extends BaseActivity {

    protected Button next;

    protected EditText mobileInputEdit;

    private TextView selectCountryNumTV;

    private String mobileLocationCode;

    /**
     * Forwarded unchanged to OASetCodeActivity along with the number and country code.
     */
    private String entrance;

    /**
     * Cleared only by a successful FISH_LOGIN_ACT event, so the finish() that follows skips
     * posting FISH_EMAIL_ACT.
     */
    private boolean isBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftHideKeyBoardUtil.assistActivity(this);

        setContentView(R.layout.ali_sdk_openaccount_reset_password2_phone);
        mobileInputEdit = findViewById(R.id.mobile_input_box);
        selectCountryNumTV = findViewById(R.id.tv_select_country_num);
        next = findViewById(R.id.next);

        String mobile = getIntent().getStringExtra("mobile");
        mobileLocationCode = getIntent().getStringExtra("mobileLocationCode");
        entrance = getIntent().getStringExtra("entrance");

        TextView tvTitle = findViewById(R.id.tv_reset_password_phone);
        //修改密码
        if ("app".equals(entrance)) {
            findViewById(R.id.login).setVisibility(View.GONE);
            findViewById(R.id.middleLin).setVisibility(View.GONE);
            findViewById(R.id.tv_register).setVisibility(View.GONE);
            if (tvTitle != null) {
                tvTitle.setText(R.string.account_change_password);
            }
            // In change mode the field is disabled, so the prefilled mobile extra is the only
            // number that can be sent.
            mobileInputEdit.setEnabled(false);
        } else {
            if (tvTitle != null) {
                tvTitle.setText(R.string.account_reset_pwd);
            }
            //延迟弹出键盘
            mobileInputEdit.postDelayed(() -> KeyboardUtil.showInput(mobileInputEdit, OAResetPasswordActivity.this), 100);
        }

        mobileInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a trimmed length of exactly 11 enables Next; 11 digits with surrounding
                // spaces pass, while 10 or 12 digits disable it.
                if (s.toString().trim().length() == 11) {
                    next.setEnabled(true);
                }else{
                    next.setEnabled(false);
                }

            }
        });
        // Prefills only a numeric mobile; setText also fires the watcher above, which applies the
        // same length-11 rule.
        if (!TextUtils.isEmpty(mobile) && OpenAccountUtils.isNumeric(mobile)) {
            mobileInputEdit.setText(mobile.trim());
            if (mobile.trim().length() == 11) {
                next.setEnabled(true);
            }
        }

        // Falls back to CountryUtils when no code was passed; the "+" label is set only once a
        // non-empty code exists.
        if (TextUtils.isEmpty(mobileLocationCode)) {
            mobileLocationCode = CountryUtils.selectCountryCode(this);
        }
        if (!TextUtils.isEmpty(mobileLocationCode)) {
            selectCountryNumTV.setText("+" + mobileLocationCode);
        }

        setPhoneType();
        setCursorStyle();
        findViewById(R.id.imageview_account_back).setOnClickListener(v -> {
            finish();

        });

        next.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                // An empty field returns silently; sendCode also returns silently for text that
                // RegexUtils.isPhone rejects.
                if(TextUtils.isEmpty(mobileInputEdit.getText().toString())){
                    return;
                }
                sendCode();
            }
        });

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OAResetPasswordActivity.this, OARegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 发送FISH_EMAIL_ACT事件
     */
    private void sendFishEmailActMessage() {
        OAEventMessage event = new OAEventMessage();
        event.type = "FISH_EMAIL_ACT";
        EventBus.getDefault().post(event);
    }

    //发送验证码
    private void sendCode() {
        if (!RegexUtils.isPhone(mobileInputEdit.getText().toString())) {
            return;
        }
        showProgress();
        // On success the keyboard is hidden and OASetCodeActivity is opened with the country code,
        // scene 0, entrance and number, while this screen stays underneath. On failure msg is
        // toasted unless errorCode is -1, which stays silent.
        MXIlopHelper.INSTANCE.sendSMSCode(0, mobileInputEdit.getText().toString(), mobileLocationCode, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                disProgress();
                //隐藏键盘
                KeyboardUtil.hideInput(OAResetPasswordActivity.this, mobileInputEdit);
                Intent intent = new Intent(OAResetPasswordActivity.this, OASetCodeActivity.class);
                intent.putExtra("mobileLocationCode", mobileLocationCode);
                intent.putExtra("scene", 0);
                intent.putExtra("entrance", entrance);
                intent.putExtra("mobile", mobileInputEdit.getText().toString());
                startActivity(intent);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                disProgress();
                if (errorCode != -1){
                    ToastUtils.INSTANCE.showSingleToast(msg);
                }
            }
        });
    }
    /**
     * Every close, including the back arrow and the login link, posts FISH_EMAIL_ACT unless isBack
     * was cleared.
     */
    @Override
    public void finish() {
        if (isBack) {
            sendFishEmailActMessage();
        }
        super.finish();
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage eventMessage) {
        if (eventMessage.type.equals("FISH_LOGIN_ACT")) {
            if (eventMessage.success) {
                ILog.d(TAG,"oaMessageEvent_FISH_LOGIN_ACT");
                isBack = false;
                finish();
            }
        }
    }

    /**
     * Accepts only the characters listed in the account_input_phone_digits string resource.
     */
    private void setPhoneType() {
        mobileInputEdit.setKeyListener(
                DigitsKeyListener.getInstance(getString(R.string.account_input_phone_digits)));
    }

    private void setEmailType() {
        mobileInputEdit.setKeyListener(
                DigitsKeyListener.getInstance(getString(R.string.account_input_email_digits)));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    /**
     * 改变光标颜色
     */
    private void setCursorStyle() {
        // Sets TextView's private mCursorDrawableRes by reflection to use a custom cursor
        // drawable. If the field is missing or access fails, the exception is swallowed and the
        // default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mobileInputEdit, R.drawable.edit_text_cursor_color);
        } catch (Exception ignored) {

        }
    }

    private void unTranparent() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-empty countryCode extra wins whatever the request code and updates both the stored
        // code and the label. Otherwise request 1 with RESULT_OK finishes this screen, and
        // anything else goes to the base class.
        if (data != null && data.getStringExtra("countryCode")!= null && !"".equals(data.getStringExtra("countryCode"))) {  //选择国家地区
            mobileLocationCode = data.getStringExtra("countryCode");
            selectCountryNumTV.setText("+" + data.getStringExtra("countryCode"));
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
