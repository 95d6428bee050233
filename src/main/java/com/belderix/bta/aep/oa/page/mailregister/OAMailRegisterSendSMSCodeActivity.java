/*
 * Email registration screen where the user enters an address and asks for a verification code.
 * Typing toggles the send button, and a tap passes the trimmed address to the presenter, which
 * calls back SendCodeSuccess or SendCodeFail. On success the screen opens the code-entry screen
 * with request code 2, and a RESULT_OK from that screen is passed back before this one closes. On
 * failure it opens a web verification page built from the response. An EventBus subscription,
 * registered in initEvent and removed in onDestroy, lets an OAEventMessage of type FISH_EMAIL_ACT
 * close the screen, and a link switches to phone registration.
 */
package com.belderix.bta.aep.oa.page.mailregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.page.OASetCodeActivity;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.AppWidgetHelper;
import com.belderix.bta.utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OAMailRegisterSendSMSCodeActivity extends BaseActivity implements OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodeView, View.OnClickListener{

    private InputBoxWithClear mailInputBox;
    private TextView sendMessage;

    private OAMailRegisterSendSMSCodePresenter presenter;

    private static final String TAG = "OAMailRegisterSendSMSCodeActivity";

    private boolean isBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_mail_register_send_smscode);
        SoftHideKeyBoardUtil.assistActivity(this);

        // initEvent also registers this activity on the EventBus, so it must run before onDestroy
        // unregisters it.
        initEvent();

        StatusBarUtil.setTranslucentStatus(this);
    }

    private void initEvent() {
        ImageView imageViewAccountBack = findViewById(R.id.imageview_account_back);
        mailInputBox = findViewById(R.id.mail_input_box);
        sendMessage = findViewById(R.id.send_message);

        imageViewAccountBack.setOnClickListener(this);
        sendMessage.setOnClickListener(this);

        // The presenter keeps this activity as its view, so the send outcome comes back to
        // SendCodeSuccess or SendCodeFail here.
        presenter = new OAMailRegisterSendSMSCodePresenter(this);
        mailInputBox.getEditText().setHint(R.string.ali_sdk_openaccount_text_mail);
        mailInputBox.getEditText().setHintTextColor(getResources().getColor(R.color.color_66FFFFFF));//设置输入框默认文字的颜色
        mailInputBox.getEditText().setTextColor(getResources().getColor(R.color.color_FFFFFFFF));   //设置输入的文字颜色
        mailInputBox.getEditText().setTextSize(16);//设置输入框文字的大小
        mailInputBox.getLeftIcon().setVisibility(View.GONE);
        mailInputBox.getClearTextView().setTextColor(getResources().getColor(R.color.color_right_icon_font));
        mailInputBox.getClearTextView().setTextSize(16);
        mailInputBox.getClearTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        mailInputBox.getEditText().getPaint().setFakeBoldText(true);
        mailInputBox.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The length is checked on untrimmed text, so two spaces enable the button, but
                // the send in onClick trims them and passes an empty address.
                if(s.toString().length() > 0){
                    sendMessage.setEnabled(true);
                }else{
                    sendMessage.setEnabled(false);
                }
            }
        });
        // The keyboard is opened through the edit text's message queue 100 ms after setup, not
        // right away.
        mailInputBox.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(mailInputBox.getEditText(), OAMailRegisterSendSMSCodeActivity.this);
            }
        }, 100);

        // The field is declared further down the class but is assigned here, before its listener
        // is attached.
        tvRegisterChenge = findViewById(R.id.tv_register_chenge);
        tvRegisterChenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPhoneReg();
            }
        });

        // Pairs with unregister in onDestroy; while registered, the bus holds this activity and
        // delivers events to oaMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage eventMessage) {
        if(eventMessage.type.equals("FISH_EMAIL_ACT")) {
            ILog.d(TAG, "oaMessageEvent_FISH_EMAIL_ACT");
            isBack = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown so that no further events reach the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private TextView tvRegisterChenge;

    private void gotoPhoneReg() {
        try {
            // The register screen class is looked up by name at run time; if the lookup fails, the
            // trace is printed and no screen opens.
            Class activityClazz = Class.forName("com.belderix.bta.aep.oa.page.OARegisterActivity");
            // On success this screen closes and the widget is refreshed through registerSuccess,
            // and on failure registerFail decides whether to show a toast.
            LoginBusiness.showRegister(AApplication.getInstance(), activityClazz, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    ILog.d(TAG, "onLoginSuccess");
                    registerSuccess(OAMailRegisterSendSMSCodeActivity.this);
                }

                @Override
                public void onLoginFailed(int code, String error) {
                    registerFail(getApplicationContext(), code, error);
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the given activity only if it is not already finishing, then sends GETDEVICELIST to
     * the device widget in either case.
     */
    public void registerSuccess(Activity mActivity) {
        if(!mActivity.isFinishing()) {
            mActivity.finish();
        }
        AppWidgetHelper.sendActionToDeviceWidget(mActivity, "GETDEVICELIST");
    }

    public void registerFail(Context mContext,int code, String message) {

        ILog.d(TAG, "onLoginFailed: errorCode:" + code + " errorMsg:" + message);
        // For error code 10003 the failure is logged but no toast is shown.
        if(code == 10003) {
            return;
        }
        String msg = ResourceUtils.getString("account_login_failed");
        // A missing string resource falls back to an empty message, so the toast is still shown.
        if(msg == null){
            msg = "";
        }
        LinkToast.makeText(mContext, msg)
                .show();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_account_back) {
            finish();
        }else if(v.getId() == R.id.send_message){
            // The address is trimmed here, so leading or trailing spaces never reach the
            // presenter.
            presenter.SendSMSCodeMail(this, mailInputBox.getEditText().getText().toString().trim());
        }
    }

    @Override
    public void SendCodeSuccess() {
        // The keyboard is hidden first, and the code screen opens 100 ms later, reading the email
        // field again at that moment.
        KeyboardUtil.hideInput(OAMailRegisterSendSMSCodeActivity.this, mailInputBox);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置验证码页面
                Intent intent = new Intent(OAMailRegisterSendSMSCodeActivity.this, OASetCodeActivity.class);
                intent.putExtra("type", "register_mail");
                intent.putExtra("mail", mailInputBox.getEditText().getText().toString().trim());
                // Request code 2 is the one onActivityResult acts on when the code screen
                // finishes.
                OAMailRegisterSendSMSCodeActivity.this.startActivityForResult(intent, 2);
            }
        }, 100);
    }

    @Override
    public void SendCodeFail(Result<SendEmailResult> response) {
        // The verification URL comes from the failed response's client verify data, with a fixed
        // callback URL added as a query parameter. The same callback is also passed as an extra,
        // and the response message is used as the page title.
        Uri uri = Uri.parse(response.data.checkCodeResult.clientVerifyData);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");

        Intent intent = new Intent(OAMailRegisterSendSMSCodeActivity.this, LoginDoubleCheckWebActivity.class);
        intent.putExtra("url", builder.toString());
        intent.putExtra("title", response.message);
        intent.putExtra("callback", "https://www.alipay.com/webviewbridge");
        startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2 with RESULT_OK passes RESULT_OK to this screen's caller and closes it.
        // Other results, including the web verification page's, leave the screen open.
        if(requestCode == 2 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }


}
