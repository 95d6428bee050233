/*
 * Runs the account login screen. It takes a phone number or mail address with a password, or hands
 * off to a social platform sign-in, and handles the outcome in an event subscriber. Clicks go
 * through onClick, which stores the wanted action in mMethodType via queryPermission;
 * permissionGranted then carries that action out. Password and third-party logins both show
 * progress and call MXIlopHelper, and the result is handled as an OAEventMessage on the main
 * thread. The login_type field decides which characters the id field accepts, when Next is enabled
 * and what forgot-password does.
 */
package com.belderix.bta.aep.oa.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.oa.page.cooking.AliPayLoginUtil;
import com.belderix.bta.aep.oa.page.cooking.OAForgotPwdAty;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.GuideUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds mutable UI state: the agreement flag, password visibility and login mode. It also keeps
 * the last chosen auth platform and the openId/intPlatform pair that the third-party register
 * event reuses. Changes come from view callbacks and from the MAIN-mode subscriber.
 */
public class OALoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action codes stored in mMethodType and switched on in permissionGranted; LOGIN is also the
     * request code of the startup permission request.
     */
    private static final int LOGIN = 1;
    private static final int LOGIN_AUTH = 2;
    private static final int REGISTER = 3;
    private static final int FORGET_PASSWORD = 4;

    /**
     * Values of login_type, compared with equals; these two strings are the only values that
     * select a branch in onClick, permissionGranted and the watcher.
     */
    private static final String LOGIN_TYPE_PHONE = "phone";
    private static final String LOGIN_TYPE_MAIL = "mail";

    /**
     * The only request code whose result onRequestPermissionsResult acts on.
     */
    private static final int RESULT_PERMISSION = 10000;

    private Button next;

    private ImageView ivDelPassword;
    private ImageView ivAgree;
    /**
     * Starts false on each new activity, so Next and the social buttons only show a toast until
     * ivAgree is tapped.
     */
    private boolean isAgree;

    private TextView tvChangeLoginType;

    private EditText loginIdEdit;
    private EditText passwordEdit;
    /**
     * Toggled by the eye icon; false means the password is masked.
     */
    private boolean isShowPassword;
    private String login_type = LOGIN_TYPE_PHONE;


    /**
     * Set by queryPermission just before permissionGranted reads it, and kept so a later
     * permission result reruns the same action.
     */
    private int mMethodType;

    //国家码
    private String phoneCode = "";

    /**
     * Builds the screen in order: layout, app bar, keyboard helper, view lookups and click
     * listeners, then phone or mail mode. The text watchers are attached only after the mode is
     * set, so the clearing done by setPhoneType or setMailType does not yet run the Next rule.
     * Last, it requests any missing permissions, unbinds the channel account and wires the
     * remaining views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // step1 设置登录页面的样式
        setContentView(R.layout.ali_sdk_openaccount_login2);
        initAppBar();

        SoftHideKeyBoardUtil.assistActivity(this);
        loginIdEdit = findViewById(R.id.login_id);
        passwordEdit = findViewById(R.id.password);
        ivAgree = findViewById(R.id.iv_agree);

        // Overwrites the saved country selection on every creation, before judgeIsChina is
        // consulted below.
        CountryUtils.saveSelectCountryCode(this, "86", "");
        tvChangeLoginType = findViewById(R.id.tv_login_type);
        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        findViewById(R.id.reset_password).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        ivDelPassword = findViewById(R.id.open_del_pwd);
        ivDelPassword.setOnClickListener(this);

        ivAgree.setOnClickListener(this);
        tvChangeLoginType.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());

        if (CountryUtils.judgeIsChina(this)) {
            setPhoneType();
        } else {
            setMailType();
        }
        String usertext = loginIdEdit.getText().toString();
        // A digits-only id moves focus to the password and opens the keyboard through a 100 ms
        // delayed post rather than at once; any other content is cleared.
        if (!TextUtils.isEmpty(usertext) && isNumeric(usertext)) {
            passwordEdit.requestFocus();
            passwordEdit.postDelayed(() -> KeyboardUtil.showInput(passwordEdit, OALoginActivity.this), 100);

        } else {
            loginIdEdit.setText("");
        }
        loginIdEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);

        // If any one of the eight checks fails, all eight permissions are requested together, and
        // the result arrives with request code LOGIN.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN},
                    LOGIN);
        }
        // Runs on every creation; its outcome is only logged, so a failure does not block login.
        unbindAccount();

        updateOriginalOAView();
    }




    /**
     * Asks the mobile channel to drop any bound account; both callbacks only log, adding the error
     * code and message on failure.
     */
    private void unbindAccount() {
        MobileChannel.getInstance().unBindAccount(new IMobileRequestListener() {

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "ali unBindAccount onSuccess");

            }

            @Override
            public void onFailure(AError error) {
                Log.d(TAG, "ali unBindAccount onFailure" + error.getCode() + "," + error.getMsg());
            }

        });
    }


    /**
     * Requests storage write alone, with request code 0x1111, when it is not granted;
     * onRequestPermissionsResult does not act on that code.
     */
    private void requestPower() {
        //判断是否有写入权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //如果没有写入权限，就去申请写入权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0x1111);
        }
    }


    /**
     * For FISH_LOGIN_ACT success it hides progress, routes home and finishes. On failure it clears
     * the stored IoT token info and hides progress, then shows a fixed localized message for code
     * 10401 or the event's own message otherwise. FISH_LOGIN_THIRD_REGISTER opens OAAuthLogin with
     * the values saved by authLogin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage event) {
        if (event.type.equals("FISH_LOGIN_ACT")) {
            if (event.success) {
                disProgress();
                GuideUtil.routerToHomeFinnally(OALoginActivity.this);
                finish();
            } else {
                IoTCredentialManageImpl.getInstance(AApplication.getInstance()).clearIoTTokenInfo();
                disProgress();
                if (10401 == event.code) {
                    Toast.makeText(OALoginActivity.this, getString(R.string.account_login_date_failed), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.INSTANCE.showSingleToast(event.message);
                }
            }
        } else if ("FISH_LOGIN_THIRD_REGISTER".equals(event.type)) {
            // openId and intPlatform come from the last authLogin call; if none has run, they are
            // null and 0.
            Intent intent = new Intent(this, OAAuthLogin.class);
            intent.putExtra("openId", openId);
            intent.putExtra("platform", intPlatform);
            startActivity(intent);
        }
    }


    /*
     *  更新原始大陆登录视图
     * */
    private void updateOriginalOAView() {
        // Wires the eye toggle, turns off autofill for both fields, styles both cursors and
        // attaches the social login and agreement links. The eye flips isShowPassword, applies it
        // through setPassword, then swaps its own image to match.
        findViewById(R.id.open_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isShowPassword = !isShowPassword;
                setPassword(isShowPassword);

                if (isShowPassword) {
                    ((ImageView) v).setImageResource(R.mipmap.icon_eye_on);
                } else {
                    ((ImageView) v).setImageResource(R.mipmap.icon_eye_off);
                }
            }
        });


        // The autofill flag exists only from API 26, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //下面这句话主要处理输入账号密码后的自动填充!
            passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        setEditCursor(passwordEdit);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            //下面这句话主要处理输入账号密码后的自动填充!
            loginIdEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        setEditCursor(loginIdEdit);

        // On that manufacturer's devices from API 27, the field is reset to plain text input.
        // setInputType alone would drop the masking, so the password transformation is set again
        // right after.
        if ("HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER) && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }


        //第三方登陆
        findViewById(R.id.ivOtherLoginQQ).setOnClickListener(this);
        findViewById(R.id.ivOtherLoginWechart).setOnClickListener(this);

        //隐私协议
        findViewById(R.id.tvServiceProtocol).setOnClickListener(this);
        // Both agreement links go to onClick, which opens the same route with a different
        // INTENT_URL_TYPE.
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);

    }


    /**
     * Writes the cursor drawable id into TextView's private mCursorDrawableRes field by
     * reflection. Where that field is missing or access is refused, the exception is printed and
     * the default cursor stays.
     */
    private void setEditCursor(EditText mEditText) {
        // 通过反射设置光标样式
        Class c = TextView.class;
        Field f;
        try {
            f = c.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mEditText, R.drawable.edit_text_cursor_color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans from the last character to the first and fails on anything outside ASCII 0 to 9. For
     * example, "138a" fails at 'a' while "0123" passes. An empty string returns true, so onCreate
     * checks for emptiness separately.
     */
    private boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            char ch = str.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Dispatches by view id. The agree toggle is a separate if, so after it runs the else-if chain
     * finds no match. Next and the three social buttons act only when isAgree is set. Each social
     * button sets authPlatform before queryPermission so that authorize knows which flow to use.
     * Register simply finishes this screen.
     */
    @Override
    public void onClick(View v) {
        if (R.id.iv_agree == v.getId()) {
            isAgree = !isAgree;
            ivAgree.setSelected(isAgree);
        }
        if (R.id.open_del_pwd == v.getId()) {
            passwordEdit.setText("");
        } else if (R.id.next == v.getId()) {
            if (isAgree) {
                queryPermission(LOGIN);
            } else {
                Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_login_type) {
            // Switching mode clears both fields, and the watcher then disables Next.
            loginIdEdit.requestFocus();
            if (login_type.equals(LOGIN_TYPE_MAIL)) {
                setPhoneType();
            } else if (login_type.equals(LOGIN_TYPE_PHONE)) {
                setMailType();
            }
        } else if (R.id.ivOtherLoginQQ == v.getId()) {
            if (isAgree) {
                authPlatform = QQ.NAME;
                queryPermission(LOGIN_AUTH);
            } else {
                Toast.makeText(OALoginActivity.this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        } else if (R.id.ivOtherLoginWechart == v.getId()) {
            if (isAgree) {
                authPlatform = Wechat.NAME;
                queryPermission(LOGIN_AUTH);
            } else {
                Toast.makeText(OALoginActivity.this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        } else if (R.id.ivOtherLoginAlipay == v.getId()) {
            if (isAgree) {
                authPlatform = authPlatformAli;
                queryPermission(LOGIN_AUTH);
            } else {
                Toast.makeText(OALoginActivity.this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        } else if (R.id.register == v.getId()) {
            finish();
        } else if (R.id.reset_password == v.getId()) {
            // Forgot password does not require the agreement checkbox.
            queryPermission(FORGET_PASSWORD);
        } else if (R.id.tvPrivacyPolicy == v.getId()) {
            //隐私协议
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.page_account_privacy_policy));
            bundle.putInt("INTENT_URL_TYPE", 1);
            // Both agreement links open the same route and differ only in title and
            // INTENT_URL_TYPE, 1 here and 2 below.
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/about/protocol", bundle);
        } else if (R.id.tvServiceProtocol == v.getId()) {
            //服务协议
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.page_account_service_agreement));
            bundle.putInt("INTENT_URL_TYPE", 2);
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/about/protocol", bundle);
        }
    }


    /**
     * Platform name chosen in onClick; authorize compares it with authPlatformAli to choose
     * between AliPayLoginUtil and ShareSDK.
     */
    private String authPlatform;
    private String authPlatformAli = "alipay";

    /**
     * Set by authLogin and read when the third-party register event opens OAAuthLogin.
     */
    private String openId;
    private int intPlatform;


    AliPayLoginUtil aliPayLoginUtil = new AliPayLoginUtil();

    /**
     * The alipay name opens AliPayLoginUtil's auth scheme. Any other name looks up the ShareSDK
     * platform and returns if it is absent. A still-valid authorization with a non-empty user id
     * calls authLogin at once. Otherwise a listener is set and showUser runs. On ACTION_USER_INFOR
     * completion, the platform's user id goes to authLogin. Errors and cancels remove the stored
     * authorization, so the next attempt authorizes again.
     */
    private void authorize(String authPlatform) {
        if (TextUtils.equals(authPlatform, authPlatformAli)) {
            aliPayLoginUtil.openAuthScheme(this, result -> {
            });

        } else {
            final Platform plat = ShareSDK.getPlatform(authPlatform);
            if (plat == null) {
                return;
            }
            if (plat.isAuthValid()) {
                String userId = plat.getDb().getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    authLogin(authPlatform, userId);
                    return;
                }
            }
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                    if (action == Platform.ACTION_USER_INFOR) {
                        PlatformDb platDB = platform.getDb(); // 获取数据库相关
                        authLogin(platform.getName(), platDB.getUserId());
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    plat.removeAccount(true);
                    // The toast appears only when the platform's client app is not valid; other
                    // errors just clear the authorization.
                    if (!platform.isClientValid()) {
                        ToastUtils.INSTANCE.showToast("未安装微信，请安装后再尝试");
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    plat.removeAccount(true); // 移除授权状态和本地缓存，下次授权会重新授权
                }
            });
            // Results arrive only through the listener set above.
            plat.showUser(null);
        }
    }


    /**
     * Maps the platform name to the helper's numeric id: 1 for Wechat.NAME and 2 for QQ.NAME; any
     * other name leaves intPlatform at its previous value. It stores openId for a later register
     * event, shows progress and calls MXIlopHelper, whose result is handled in oaMessageEvent.
     */
    private void authLogin(String platform, String openId) {
        if (Wechat.NAME.equals(platform)) {
            intPlatform = 1;
        } else if (QQ.NAME.equals(platform)) {
            intPlatform = 2;
        }
        this.openId = openId;

        showProgress();
        MXIlopHelper.INSTANCE.authLogin(intPlatform, this.openId);
    }


    @Override
    protected void onPause() {
        // Hides progress whenever the screen leaves the foreground, for example while a social app
        // is open for authorization.
        disProgress();
        super.onPause();
    }

    /**
     * Switches to phone mode. It clears both fields, limits the id to the characters in the phone
     * digits resource and offers the switch to mail. Once the watchers are attached, clearing the
     * fields leaves Next disabled.
     */
    private void setPhoneType() {
        login_type = LOGIN_TYPE_PHONE;
        loginIdEdit.setText("");
        loginIdEdit.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.account_input_phone_digits)));
        passwordEdit.setText("");
        tvChangeLoginType.setText(R.string.account_login_style_mail);
        loginIdEdit.setHint(R.string.account_name_hint);
    }

    /**
     * Mirror of setPhoneType for mail mode, using the email characters resource and the mail hint.
     */
    private void setMailType() {
        login_type = LOGIN_TYPE_MAIL;
        loginIdEdit.setText("");
        loginIdEdit.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.account_input_email_digits)));
        passwordEdit.setText("");
        tvChangeLoginType.setText(R.string.account_login_style_phone);
        loginIdEdit.setHint(R.string.ali_sdk_openaccount_text_mail);
    }


    /**
     * Acts only on RESULT_PERMISSION when the first entry is storage write and was granted; it
     * then reruns the action saved in mMethodType.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RESULT_PERMISSION) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted();
            }
        }
    }

    /**
     * Records the action and runs it at once without checking any permission; permissionGranted
     * reads mMethodType.
     */
    private void queryPermission(int methodType) {
        this.mMethodType = methodType;
        permissionGranted();

    }

    /**
     * 权限申请完毕后的回调
     */
    private void permissionGranted() {
        //登陆

        switch (mMethodType) {
            case LOGIN:
                // Raw field text is sent untrimmed; phoneCode is empty unless onActivityResult
                // received a country code, and the outcome comes back through oaMessageEvent.
                String password = passwordEdit.getText().toString();
                String username = loginIdEdit.getText().toString();
                showProgress();
                // 调用登录接口
                MXIlopHelper.INSTANCE.login(username, password, phoneCode);
                break;
            case LOGIN_AUTH:
                //获取token
                authorize(authPlatform);
                break;
            case REGISTER:
                startActivity(new Intent(this, OARegisterActivity.class));
                break;
            // In phone mode this opens OAForgotPwdAty and adds the typed id as the mobile extra
            // only when it is non-empty.
            case FORGET_PASSWORD:
                if (LOGIN_TYPE_PHONE.equals(login_type)) {
                    Intent intent = new Intent(this, OAForgotPwdAty.class);
                    if (!TextUtils.isEmpty(loginIdEdit.getText())) {
                        intent.putExtra("mobile", loginIdEdit.getText().toString());
                    }
                    startActivity(intent);
                } else if (LOGIN_TYPE_MAIL.equals(login_type)) {
                }
                break;
        }
    }

    /**
     * Takes countryCode from any returned intent, whatever the request or result code; a null or
     * empty value leaves the previous phoneCode in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getStringExtra("countryCode") != null
                && !"".equals(data.getStringExtra("countryCode"))) {
            phoneCode = data.getStringExtra("countryCode");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Enables Next only when the id field holds exactly 11 characters (in mail mode, any non-empty
     * id) and the password at least 6. In phone mode, for example, an 11-character id with a
     * 6-character password enables it, while the same id
     * with a 5-character password, or a 10-character id, disables it. Both fields share this
     * watcher, so either edit rechecks both.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            String pwd = passwordEdit.getText().toString();

            if (LOGIN_TYPE_MAIL.equals(login_type) ? !TextUtils.isEmpty(loginIdEdit.getText())
                    : loginIdEdit.getText().toString().length() == 11) {

                if (pwd.length() > 5) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }
            else {
                next.setEnabled(false);
            }

            // Shows the clear-password icon for any non-empty password and hides it without
            // keeping its space when the password is empty.
            if (!TextUtils.isEmpty(pwd) && pwd.length() > 0) {
                ivDelPassword.setVisibility(View.VISIBLE);
            } else {
                ivDelPassword.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Switches between showing and masking the password, then puts the cursor at the end of the
     * text.
     */
    public  void  setPassword(boolean isShow){
        if (isShow) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }
}
