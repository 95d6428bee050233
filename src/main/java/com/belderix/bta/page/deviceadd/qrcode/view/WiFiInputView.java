/*
 * Form for entering a Wi-Fi network name and password, inflated from a layout by the two-argument
 * constructor. initView looks up the child views, tints the tip icon, makes the arrow beside the
 * SSID field open the system Wi-Fi settings, and sets up the show/hide toggle for the password.
 * Callers fill the SSID and password through the setters and read them back one at a time or as a
 * Bundle. They also get the title, description, skip and next-step views so they can set text and
 * listeners themselves.
 */
package com.belderix.bta.page.deviceadd.qrcode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.page.device.add.qrcode.R;

public class WiFiInputView extends LinearLayout {

    private static final String TAG = "WiFiInputView";
    private TextView tvTitle,tvDesc,tvSkipSetWifi;
    private EditText etWifi, etPassword;
    private ImageView ivDown, ivPwdStatus;
    private Button mNextStep;
    /**
     * Toggle state for the password field: true after a tap that masked the password, false after
     * one that revealed it. It starts false, so the first tap masks.
     */
    private boolean enable = false;

    /**
     * No layout is inflated here, so all child fields stay null.
     */
    public WiFiInputView(Context context) {
        super(context);
    }

    public WiFiInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.deviceadd_qrcode_input_view, this);
        initView(context);
    }

    /**
     * Loads the drawable and the tip color from the application context, not the view's context,
     * and returns the drawable tinted by IlopCommon.tintDrawable.
     */
    private Drawable tint(int img){
        int color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_device_wifi_tip_color);
        return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), img),color);
    }

    private void initView(final Context context) {
        tvTitle =findViewById(R.id.tv_title);
        ImageView ivTip =findViewById(R.id.iv_tip);
        ivTip.setImageDrawable(tint(R.drawable.ic_input_ssid_password));
        tvDesc =findViewById(R.id.tv_desc);
        tvSkipSetWifi = findViewById(R.id.tvSkipSetWifi);
        etWifi = findViewById(R.id.input_ssid);
        ivDown = findViewById(R.id.iv_down);
        etPassword = findViewById(R.id.input_pwd);
        ivPwdStatus = findViewById(R.id.iv_pwd_status);
        mNextStep = findViewById(R.id.next_step);
        ivDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings screen so the user can pick a network there.
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(i);
            }
        });
        pwdChange();
    }

    /**
     * The Button is returned typed as TextView, which it extends.
     */
    public TextView getmNextStep(){
        return mNextStep;
    }

    public TextView getTvTitle(){
        return tvTitle;
    }

    public TextView getTvDesc(){
        return tvDesc;
    }

    public TextView getTvSkipSetWifi(){
        return tvSkipSetWifi;
    }

    private void pwdChange() {
        ivPwdStatus.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (enable) {
                            enable = false;
                            // The icon's selected state follows the revealed state: it is selected
                            // while the password is shown as plain text.
                            ivPwdStatus.setSelected(true);
                            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }else {
                            enable = true;
                            ivPwdStatus.setSelected(false);
                            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // Changing the transformation method can move the cursor, so it is put
                        // back at the end of the text.
                        etPassword.setSelection(etPassword.getText().length());
                    }
                });
    }

    public void setSsidToWifi(String ssid) {
        // A non-empty SSID moves focus to the password field, the next thing to enter; null or
        // empty clears the SSID field.
        if (!TextUtils.isEmpty(ssid)) {
            etWifi.setText(ssid);
            etPassword.requestFocus();
        } else {
            etWifi.setText("");
        }
    }

    public String getSsid() {
        return etWifi.getText().toString();
    }

    public String getPassword() {
        return etPassword.getText().toString();
    }

    public void setPassword(String password) {
        // Null becomes an empty string, so both setText and the selection length work.
        if (password == null) {
            password = "";
        }

        if (etPassword != null) {
            etPassword.setText(password);
            // Puts the cursor after the last character, e.g. at index 8 for an 8-character
            // password.
            etPassword.setSelection(password.length());
        }
    }

    /**
     * The keys are "ssid" and "password". The SSID is trimmed here, but getSsid returns the
     * text untrimmed, so an SSID with edge spaces differs between the two.
     */
    public Bundle getWifiConfigInfo(Context context) {
        Bundle configInfo = new Bundle();
        configInfo.putString("ssid", etWifi.getText().toString().trim());
        configInfo.putString("password", etPassword.getText().toString());
        return configInfo;
    }

}
