/*
 * Finishes email registration by activating the account with a password. It builds on the SDK's
 * email registration screen, fills in the email and verification code passed in the launching
 * Intent, and hides the send-code button, so the user only enters a password. Tapping submit runs
 * RegisterMailTask, which RSA-encrypts the password, makes the activation RPC and turns the JSON
 * reply into an EmailRegisterResult. onPostExecute then either stores the new session, notifies
 * the login callback and finishes with RESULT_OK, or shows an error toast.
 */
package com.belderix.bta.aep.oa.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.ui.EmailRegisterActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.openaccount.util.safe.RSAKey;
import com.alibaba.sdk.android.openaccount.util.safe.Rsa;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.aep.oa.OALanguageUtils;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.utils.DensityUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：邮箱注册激活
 * 设置密码后提交账号信息进行注册激活
 */
public class OARegisterEmailActivity extends EmailRegisterActivity {

    private static final String TAG = "OARegisterEmailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the global flag is already set while the base activity
        // initialises.
        OpenAccountUIConfigs.statusBarDarkMode = false;
        super.onCreate(savedInstanceState);
        SoftHideKeyBoardUtil.assistActivity(this);

        //去掉自带的标题栏
        findViewById(R.id.aliuser_appbar).setVisibility(View.GONE);
        // The custom back arrow takes over from the hidden app bar and simply closes the screen.
        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The code comes from the previous screen, so resending is not offered here.
        emailCodeInputBox.getSend().setVisibility(View.GONE);//隐藏发送验证码按钮
        // Either extra may be missing; getStringExtra then returns null and setText shows an empty
        // field.
        String email = getIntent().getStringExtra("mail");//邮箱地址
        String mailCode = getIntent().getStringExtra("smsCode");//邮箱验证码
        mailInputBox.getEditText().setText(email);
        emailCodeInputBox.getInputBoxWithClear().getEditText().setText(mailCode);

        // Each tap creates and runs a new RegisterMailTask, which reads the email, code and
        // password from the fields when it executes.
        sendEmailButton.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                new RegisterMailTask(OARegisterEmailActivity.this).execute();
            }
        });

        //延迟弹出键盘
        passwordInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(passwordInputBox.getEditText(),OARegisterEmailActivity.this);
            }
        }, 100);

    }

    /**
     * Restyles the inherited input boxes for this screen. It hides their left icons and the code
     * box's divider, narrows the code field, shrinks and right-aligns the send label, loads the
     * icon font onto the eye toggle, and recolours the password field. Children 1 and 2 of the
     * code box are taken by position; if child 2 is null, getLayoutParams throws and the catch
     * only logs it.
     */
    @Override
    protected void useCustomAttrs(Context context, AttributeSet attrs) {
        View mailLeftIcon = mailInputBox.findViewById(R.id.left_icon);
        if (mailLeftIcon != null) {
            mailLeftIcon.setVisibility(View.GONE);
        }
        View pwdLeftIcon = passwordInputBox.findViewById(R.id.left_icon);
        if (pwdLeftIcon != null) {
            pwdLeftIcon.setVisibility(View.GONE);
        }
        View codeLeftIcon = emailCodeInputBox.findViewById(R.id.left_icon);
        if (codeLeftIcon != null) {
            codeLeftIcon.setVisibility(View.GONE);
        }
        View line = emailCodeInputBox.getChildAt(1);
        if (line!= null){
            line.setVisibility(View.GONE);
        }
        View emailCode = emailCodeInputBox.getChildAt(2);
        try {
            ViewGroup.LayoutParams params= emailCode.getLayoutParams();
            params.width= ViewGroup.LayoutParams.WRAP_CONTENT;
            emailCode.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        emailCodeInputBox.getSend().setText(ResourceUtils.getString("account_send_email_code"));
        emailCodeInputBox.setSendText("account_send_email_code");
        emailCodeInputBox.getSend().setMaxLines(2);//最多显示2行
        emailCodeInputBox.getSend().setTextSize(12);
        // Caps the send label at 30% of the screen width, e.g. 324 px on a 1080 px display, so
        // long text wraps onto a second line.
        emailCodeInputBox.getSend().setMaxWidth((int)((getResources().getDisplayMetrics()).widthPixels*0.3f));
        // setTextAlignment exists only from API 17, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            emailCodeInputBox.getSend().setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);

        }
        emailCodeInputBox.getSend().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // The eye toggle's label is a glyph from the SDK icon font, so this typeface is what makes
        // it render as an icon.
        Typeface openeye = Typeface.createFromAsset(getAssets(), "ali_sdk_openaccount/iconfont.ttf");
        Button buttonOpenEye = (Button) passwordInputBox.findViewById("open_eye");
        buttonOpenEye.setTypeface(openeye);
        buttonOpenEye.setTextSize(16);
        buttonOpenEye.setTextColor(getResources().getColor(R.color.color_right_icon_font));

        //验证码输入框margin
        // 获取布局参数
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emailCodeInputBox.getInputBoxWithClear().getLayoutParams();
        // A negative 20 dp right margin lets the code input reach 20 dp past its normal right
        // edge.
        params.setMargins(0,0,- DensityUtil.dip2px(this,20),0);

        //密码输入框
        passwordInputBox.getEditText().setHint(R.string.account_password_hint);
        passwordInputBox.getEditText().setTextSize(16);
        passwordInputBox.getEditText().setTextColor(Color.WHITE);//字体
        passwordInputBox.getEditText().setHintTextColor(getResources().getColor(R.color.color_66FFFFFF));//提示字体
        //清除按钮
        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextColor(getResources().getColor(R.color.color_right_icon_font));
        passwordInputBox.getInputBoxWithClear().getClearTextView().setTextSize(16);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity then goes through the context returned by
        // OALanguageUtils.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtil.hideInput(this,passwordInputBox);
    }

    class RegisterMailTask extends TaskWithDialog<Void, Void, com.alibaba.sdk.android.openaccount.model.Result<EmailRegisterResult>> {

        public RegisterMailTask(Activity ctx) {
            super(ctx);
        }

        @Override
        protected com.alibaba.sdk.android.openaccount.model.Result<EmailRegisterResult> asyncExecute(Void... params) {
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put("email", mailInputBox.getEditText().getText());
            postData.put("actionType","sdk_email_activation");
            postData.put("emailToken",emailCodeInputBox.getInputBoxWithClear().getEditTextContent());
            try {
                String pubkey = RSAKey.getRsaPubkey();
                if (TextUtils.isEmpty(pubkey)) {
                    // 获取公钥失败
                    return null;
                }
                postData.put("password", Rsa.encrypt(passwordInputBox.getInputBoxWithClear().getEditTextContent(), pubkey));
            } catch (Exception e) {
                // 公钥加密失败
                return null;
            }
            // This call blocks on the task's background thread, and its JSON result is converted
            // before asyncExecute returns.
            com.alibaba.sdk.android.openaccount.model.Result<org.json.JSONObject> response = RpcUtils.invokeWithRiskControlInfo("checkEmailTokenRequest", postData, "emailvalidatetoken");
            return parseJsonResult(response);
        }

        @Override
        protected void doWhenException(Throwable e) {
        }

        /**
         * Keeps the server code and message either way; data is parsed only when present, so a
         * reply without data yields a Result with null data.
         */
        protected com.alibaba.sdk.android.openaccount.model.Result<EmailRegisterResult> parseJsonResult(com.alibaba.sdk.android.openaccount.model.Result<JSONObject> response) {
            if (response.data == null) {
                return com.alibaba.sdk.android.openaccount.model.Result.result(response.code, response.message);
            } else {
                return com.alibaba.sdk.android.openaccount.model.Result.result(response.code, response.message, parseData(response.data));
            }
        }

        /**
         * loginSuccessResult stays null when the reply lacks that key, and onPostExecute then
         * skips the success steps even for code 1.
         */
        protected EmailRegisterResult parseData(JSONObject data) {
            EmailRegisterResult result = new EmailRegisterResult();
            if (data.has("loginSuccessResult")) {
                result.loginSuccessResult = OpenAccountUtils.parseLoginSuccessResult(data);
            }
            return result;
        }

        @Override
        protected void onPostExecute(com.alibaba.sdk.android.openaccount.model.Result<EmailRegisterResult> response) {
            // super runs first so the base handling happens on every path, including the early
            // null return.
            super.onPostExecute(response);
            if (response == null) {
                ToastUtils.toastSystemError(context);
                return;
            }

            // Code 1 counts as success only when login data came back; with no data it does
            // nothing, not even a toast. Code 25208 sets result -2 and finishes, then falls
            // through to default, so its message is toasted too. Any other code toasts the
            // message, or a system error if the message is empty.
            switch (response.code) {
                case 1:
                    if (response.data != null && response.data.loginSuccessResult != null) {
                        //注册成功
                        SessionData sd = OpenAccountUtils.createSessionDataFromLoginSuccessResult(response.data.loginSuccessResult);

                        Integer scenario = sd.scenario;
                        // The session is updated before the callback, so getSession() hands the
                        // callback the new session.
                        sessionManagerService.updateSession(sd);

                        // Email and password are written through the SDK's SQLite helper only when
                        // offline login is enabled.
                        if (ConfigManager.getInstance().isSupportOfflineLogin()) {
                            // 保存密码到本地
                            String mail = mailInputBox.getEditText().getText().toString();
                            String password = passwordInputBox.getInputBoxWithClear().getEditTextContent();
                            OpenAccountSDK.getSqliteUtil().saveToSqlite(mail, password);
                        }
                        LoginCallback callback = getLoginCallback();
                        if (callback != null) {
                            callback.onSuccess(sessionManagerService.getSession());
                        }
                        setResult(Activity.RESULT_OK);
                        finishWithoutCancel();
                    }
                    break;
                case 25208:
                    setResult(-2);
                    finishWithoutCancel();
                    // 继续提示错误信息
                default:
                    if (TextUtils.isEmpty(response.message)) {
                        ToastUtils.toastSystemError(context);
                    } else {
                        ToastUtils.toast(context, response.message, response.code);
                    }
                    break;
            }
        }

    }

}
