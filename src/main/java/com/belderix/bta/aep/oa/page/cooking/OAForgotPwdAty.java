/*
 * First step of password reset: the user enters a phone number, asks for an SMS code and, once
 * LoginVM confirms the code, moves to OAResetPwdAty carrying both values. Clicks call into the
 * activity-scoped LoginVM, and results come back through its LiveData observers, which start the
 * resend countdown or open the next screen. The Next button is enabled only for an 11-character
 * phone and a 6-character code, both trimmed, and the send link stays disabled while the countdown
 * runs.
 */
package com.belderix.bta.aep.oa.page.cooking;

import android.content.Intent;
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

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.oa.page.task.CountDownTask;
import com.belderix.bta.aep.oa.page.task.OnCountDownListener;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.utils.RegexUtils;

public class OAForgotPwdAty extends BaseActivity {


    private EditText etPhone;
    private EditText etCode;

    private Button btnNext;
    private ImageView ivDelPhone;
    private ImageView ivDelCode;
    private TextView tvSendCode;
    /**
     * Obtained from ViewModelProvider with this activity as owner, so it and its LiveData values
     * outlive recreation of the screen.
     */
    private LoginVM vm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_oa_forgot);
        SoftHideKeyBoardUtil.assistActivity(this);
        initAppBar();
        // Must come before initObserver, and initView must come before initClick and initObserver,
        // since they dereference vm and the view fields.
        vm = new ViewModelProvider(this).get(LoginVM.class);
        initView();
        initClick();
        initObserver();
    }

    private void initObserver() {
        // Progress shown by the send click is dismissed for either outcome; only true starts the
        // countdown.
        vm.sendCodeResult.observe(this, aBoolean -> {
            if (aBoolean){
                startTimer();
            }
            disProgress();
        });

        // A true value already held when the screen is recreated was handled by the earlier
        // instance, so that first delivery is skipped.
        final boolean[] skipStale = {Boolean.TRUE.equals(vm.checkCodeResult.getValue())};
        // Observing delivers any held value at once, which is why skipStale is computed before
        // this call; a held false is delivered but does nothing.
        vm.checkCodeResult.observe(this,aBoolean -> {
            if (skipStale[0]) {
                skipStale[0] = false;
                return;
            }
            if (aBoolean){
                    // Phone and code are read from the fields when the result arrives.
                    Intent intent = new Intent(OAForgotPwdAty.this, OAResetPwdAty.class);
                    intent.putExtra("phone",etPhone.getText().toString());
                    intent.putExtra("smsCode",etCode.getText().toString());
                    startActivity(intent);
            }
        });
    }

    private void initClick() {
        ivDelPhone.setOnClickListener(view -> etPhone.setText(""));
        ivDelCode.setOnClickListener(view -> etCode.setText(""));
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        // A number rejected by RegexUtils.isPhone sends nothing and shows no progress.
        tvSendCode.setOnClickListener(view -> {
            if(!RegexUtils.isPhone(etPhone.getText().toString())){
                return;
            }
            showProgress();
            vm.sendCode(etPhone.getText().toString(),0);
        });


        // checkCode can still return early for input the length rule allowed, in which case
        // nothing is posted and this screen does not react.
        btnNext.setOnClickListener(view -> {
            vm.checkCode(etPhone.getText().toString(),etCode.getText().toString());
        });

    }

    private void initView() {
        etPhone = findViewById(R.id.login_id);
        etCode = findViewById(R.id.et_verify_code);
        btnNext = findViewById(R.id.btn_next);
        ivDelPhone = findViewById(R.id.iv_del_phone);
        ivDelCode = findViewById(R.id.open_del_pwd);
        tvSendCode = findViewById(R.id.tv_get_verify);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed on every edit of either field, keeping the Next button in step with
                // both.
                setBtnEnable();
                String phoneStr = etPhone.getText().toString();
                if (!TextUtils.isEmpty(phoneStr) && phoneStr.length() > 0) {
                    ivDelPhone.setVisibility(View.VISIBLE);
                } else {
                    ivDelPhone.setVisibility(View.GONE);
                }

            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setBtnEnable();
                String codeStr = etCode.getText().toString();
                if (!TextUtils.isEmpty(codeStr) && codeStr.length() > 0) {
                    ivDelCode.setVisibility(View.VISIBLE);
                } else {
                    ivDelCode.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Example: phone "12345678901" with code "123456" enables Next; code "12345" or a 10-character
     * phone disables it; surrounding spaces are ignored by the trim.
     */
    private void setBtnEnable(){
        String phone = etPhone.getText().toString();
        String codeStr = etCode.getText().toString();
         btnNext.setEnabled(!TextUtils.isEmpty(phone)
                && phone.trim().length() == 11 && !TextUtils.isEmpty(codeStr)
                && codeStr.trim().length() == 6);
    }

    /**
     * CountDownTask reports each remaining time to countDownOngoing, which keeps the link disabled
     * and shows the count, and countDownComplete restores the resend text and re-enables it.
     */
    private void startTimer() {
        CountDownTask.startTimer(this, new OnCountDownListener() {
            @Override
            public void countDownOngoing(int time) {
                tvSendCode.setEnabled(false);
                tvSendCode.setText(
                        String.format(ResourceUtils.getString(OAForgotPwdAty.this,
                                "ali_sdk_openaccount_text_count_down"), time));
            }

            @Override
            public void countDownComplete() {
                tvSendCode.setText(String.format(ResourceUtils.getString(OAForgotPwdAty.this, "login_send_code_resend")));
                tvSendCode.setEnabled(true);

            }
        });
    }
}
