/*
 * Stand-in for the OpenAccount UI SDK's e-mail registration page
 * com.alibaba.sdk.android.openaccount.ui.ui.EmailRegisterActivity. The page is built in code: an app
 * bar with a back button, the mail, code and password rows and the send button. Views get the app's
 * ids of the same names (aliuser_appbar, imageview_account_back) when the app has them.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.ui.widget.PasswordInputBox;
import com.alibaba.sdk.android.openaccount.ui.widget.SmsCodeInputBox;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;

public class EmailRegisterActivity extends Activity {
    protected InputBoxWithClear mailInputBox;
    protected SmsCodeInputBox emailCodeInputBox;
    protected PasswordInputBox passwordInputBox;
    protected Button sendEmailButton;
    protected OpenAccountService sessionManagerService = OpenAccountSDK.getService(OpenAccountService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout appBar = new FrameLayout(this);
        setIdByName(appBar, "aliuser_appbar");
        TextView back = new TextView(this);
        back.setText("<");
        setIdByName(back, "imageview_account_back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBar.addView(back);
        root.addView(appBar);

        mailInputBox = new InputBoxWithClear(this);
        emailCodeInputBox = new SmsCodeInputBox(this);
        passwordInputBox = new PasswordInputBox(this);
        sendEmailButton = new Button(this);
        sendEmailButton.setText(ResourceUtils.getString(this, "ali_sdk_openaccount_text_confirm"));
        root.addView(mailInputBox);
        root.addView(emailCodeInputBox);
        root.addView(passwordInputBox);
        root.addView(sendEmailButton);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        useCustomAttrs(this, null);
    }

    /** Hook for pages that restyle the rows; called once the rows exist. */
    protected void useCustomAttrs(Context context, AttributeSet attrs) {
    }

    protected LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._loginCallback;
    }

    /** Finishes without reporting a cancel to the login callback. */
    protected void finishWithoutCancel() {
        finish();
    }

    private void setIdByName(View view, String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        if (id != 0) {
            view.setId(id);
        }
    }
}
