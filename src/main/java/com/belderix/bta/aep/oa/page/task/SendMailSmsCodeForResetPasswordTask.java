/*
 * Requests a password-reset code by email: asyncExecute sends the address with the reset action
 * type, plus any non-empty captcha signature, token and session id, through a risk-controlled RPC.
 * parseData turns the reply into a SendEmailResult that carries the email, the emailToken and an
 * optional check-code challenge. A successful send always starts the 60-second countdown. Code
 * 26053 skips the automatic toast and goes to the listener's onFail when a challenge came back;
 * otherwise it falls through to the toast logic in doFailAfterToast.
 */
package com.belderix.bta.aep.oa.page.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendMailSmsCodeForResetPasswordTask extends TaskWithToastMessage<SendEmailResult> {

    private String csessionId;//验证后会话ID
    private String signature;//验证后签名
    private String ncToken;//验证后验证凭证
    private String mail;//邮箱
    private Context context;
    private OnSendMailResetPasswordListener listener;
    private OnCountDownListener onCountDownListener;
    public interface OnSendMailResetPasswordListener{
        void onSuccess(Result<SendEmailResult> result);
        void onFail(Result<SendEmailResult> result);
    }

    public SendMailSmsCodeForResetPasswordTask(Context context, String csessionId, String ncToken, String signature,String mail) {
        super(context);
        this.csessionId = csessionId;
        this.ncToken = ncToken;
        this.signature = signature;
        this.mail = mail;
        this.context = context;
    }

    @Override
    protected SendEmailResult parseData(JSONObject data) {
        SendEmailResult sendEmailResult = new SendEmailResult();
        sendEmailResult.email = data.optString("email");
        // Missing keys read as empty strings, so email and emailToken are never null here.
        sendEmailResult.emailToken = data.optString("emailToken");
        JSONObject jsonObject = data.optJSONObject("checkCodeResult");
        // The challenge is present only for replies that include checkCodeResult, which is what
        // doFailAfterToast tests for.
        if (jsonObject != null){
            sendEmailResult.checkCodeResult = new CheckCodeResult();
            sendEmailResult.checkCodeResult.clientVerifyData  = jsonObject.optString("clientVerifyData");
            sendEmailResult.checkCodeResult.checkCodeId = jsonObject.optString("checkCodeId");
            sendEmailResult.checkCodeResult.checkCodeUrl = jsonObject.optString("checkCodeUrl");
        }
        return sendEmailResult;
    }

    @Override
    protected void doSuccessAfterToast(Result<SendEmailResult> result) {
        // There is no null check on the countdown listener here; CountDownTask itself skips
        // callbacks when it is null, so the timer still ticks for 60 seconds.
        CountDownTask.startTimer(context,onCountDownListener);


    }

    @Override
    protected void doFailAfterToast(Result<SendEmailResult> result) {
        if (result.code == 26053) {
            if (result.data != null && result.data.checkCodeResult != null) {
                if (listener != null){
                    listener.onFail(result);
                }
                // Returning here keeps the challenge case from also showing a toast.
                return;
            }
        }
        // A 26053 reply without a challenge lands here, and because the base toast was skipped for
        // that code, this is where its message is shown; a missing or empty message gives the
        // generic error toast.
        if (result == null || TextUtils.isEmpty(result.message)) {
            ToastUtils.toastSystemError(context);
        } else {
            ToastUtils.toast(context, result.message, result.code);
        }
    }

    @Override
    protected boolean toastMessageRequired(Result<SendEmailResult> result) {
        return result.code != 26053;
    }

    @Override
    protected Result<SendEmailResult> asyncExecute(Void... params) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("email", mail);
        args.put("actionType", "sdk_email_reset_password");
        if (!TextUtils.isEmpty(signature)) {
            args.put("sig", signature);
        }
        if (!TextUtils.isEmpty(ncToken)) {
            args.put("nctoken", ncToken);
        }
        if (!TextUtils.isEmpty(csessionId)) {
            args.put("csessionid", csessionId);
        }
        Result<JSONObject> jsonResult = RpcUtils.<JSONObject>invokeWithRiskControlInfo("sendEmailTokenRequest", args, "emailsendtoken");
        return parseJsonResult(jsonResult);
    }

    public void setOnSendMailResetPasswordListener(OnSendMailResetPasswordListener listener){
        this.listener = listener;
    }

    public void setOnCountDownListener(OnCountDownListener listener){
        this.onCountDownListener = listener;
    }
}
