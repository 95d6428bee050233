/*
 * Lets the user set a password for phone registration. It reads the area code, phone number and
 * SMS code from the launching Intent, filters characters as they are typed, and enables Next only
 * for an allowed length. Next checks the password rule and passes all four values to
 * MXIlopHelper.oARegister. The result comes back as an OAEventMessage on the main thread: a
 * FISH_LOGIN_ACT event hides the progress and, on success, closes the screen.
 */
package com.belderix.bta.aep.oa.page;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

/**
 * 描述：注册时设置密码
 * 设置密码后提交账号信息进行注册
 */
public class OARegisterFillPasswordActivity extends BaseActivity {

    protected Button next;
    protected EditText passwordEdit;

    /**
     * Starts false, matching the masked state the eye toggle assumes at start.
     */
    private boolean isShowPassword;// 是否显示密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ali_sdk_openaccount_register_fill_password2);
        SoftHideKeyBoardUtil.assistActivity(this);

        findViewById(R.id.imageview_account_back).setOnClickListener(v -> {
            finish();
        });

        //密码输入框
        passwordEdit = findViewById(R.id.password_input_box);
        // setImportantForAutofill exists from API 26; 2 is IMPORTANT_FOR_AUTOFILL_NO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 关闭自动填充
            passwordEdit.setImportantForAutofill(2);
        }

        findViewById(R.id.open_eye).setOnClickListener(v -> {
            //默认是密码隐藏的
            isShowPassword = !isShowPassword;
            setPassword(isShowPassword);
            if (isShowPassword) {
                ((ImageView) v).setImageResource(R.drawable.icon_show_password);
            } else {
                ((ImageView) v).setImageResource(R.drawable.icon_hide_password);
            }
        });
        String areaCode = getIntent().getStringExtra("mobileLocationCode");
        String phone = getIntent().getStringExtra("phone");//手机号
        String smsCode = getIntent().getStringExtra("smsCode");//验证码
        next = findViewById(R.id.next);
        // The progress shown here is hidden only in oaMessageEvent, so it stays up until a
        // FISH_LOGIN_ACT event arrives.
        next.setOnClickListener(v -> {
            CommonUtil.INSTANCE.hideSoftInput(this);

            String pwd = passwordEdit.getText().toString();
            if (!StringUtil.INSTANCE.checkPassword(pwd)) {
                ToastUtils.INSTANCE.showSingleToast(getString(R.string.page_account_password_rule));
                return;
            }
            showProgress();
            MXIlopHelper.INSTANCE.oARegister(phone, smsCode,pwd, areaCode);
        });

        //延迟弹出键盘
        passwordEdit.postDelayed(() -> KeyboardUtil.showInput(passwordEdit,OARegisterFillPasswordActivity.this), 100);

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When filterPassword changes the text, the field is rewritten and the cursor
                // moved to the end, because setText resets it. The rewrite calls this watcher
                // again, but that pass finds the text already filtered and changes nothing.
                String filtered = AppUtils.filterPassword(s.toString());
                if (!s.toString().equals(filtered)) {
                    passwordEdit.setText(filtered);
                    passwordEdit.setSelection(filtered.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Next is enabled only for 6 to 16 characters: 5 stays disabled, 6 enables, and 17
                // disables again.
                if (editable.length() > 5 && editable.length() < 17) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideInput(this,passwordEdit);
        super.onDestroy();
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage eventMessage) {
        // Other event types are ignored; a failed FISH_LOGIN_ACT only hides the progress and
        // leaves the user on this page.
        if (eventMessage.type.equals("FISH_LOGIN_ACT")) {
            disProgress();
            if (eventMessage.success) {
                ILog.d(TAG,"oaMessageEvent_FISH_LOGIN_ACT");
                finish();
            }
        }
    }

    /**
     * 设置密码是否显示
     */
    public void setPassword(boolean isShow){
        // Changing the transformation can move the cursor, so the selection is put back at the end
        // of the text afterwards.
        if (isShow){
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }
}
