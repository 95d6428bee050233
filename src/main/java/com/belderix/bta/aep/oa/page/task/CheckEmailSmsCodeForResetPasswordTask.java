/*
 * Verifies an email code for a password reset: it sends the address, the reset action type and the
 * code as the email token in one risk-controlled RPC, then wraps the reply as a Result of
 * EmailRegisterResult. The base task runs asyncExecute off the main thread and calls onPostExecute
 * afterwards, which routes by result code to the listener or to a toast. The listener is set only
 * through its setter, so it must be set before the task runs for any callback to fire; without it
 * only the toasts remain.
 */
package com.belderix.bta.aep.oa.page.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckEmailSmsCodeForResetPasswordTask extends TaskWithDialog<Void, Void, Result<EmailRegisterResult>> {

    private String mail;
    private String smsCode;
    private OnCheckMailResetPasswordListener listener;

    /**
     * Callbacks for the three routed outcomes: code 1 gives onSuccess, 25122 gives onFail with the
     * result, and 25208 gives onFailClear.
     */
    public interface OnCheckMailResetPasswordListener{
        void onSuccess(Result<EmailRegisterResult> result);
        void onFailClear();
        void onFail(Result<EmailRegisterResult> result);
    }

    public CheckEmailSmsCodeForResetPasswordTask(Context context, String mail, String smsCode) {
        super(context);
        this.mail = mail;
        this.smsCode = smsCode;
    }

    @Override
    protected Result<EmailRegisterResult> asyncExecute(Void... params) {
        Map<String, Object> args = new HashMap<>();
        args.put("email", mail);
        args.put("actionType", "sdk_email_reset_password");
        args.put("emailToken", smsCode);
        Result<JSONObject> jsonResult = RpcUtils.<JSONObject>invokeWithRiskControlInfo(
                "checkEmailTokenRequest",
                args,
                "emailvalidatetoken");
        return parseJsonResult(jsonResult);
    }

    protected Result<EmailRegisterResult> parseJsonResult(Result<JSONObject> jsonResult) {
        Result<EmailRegisterResult> result;
        // A reply without data still yields a non-null, empty EmailRegisterResult, so callers can
        // read the code and message without a null check on the data.
        if (jsonResult.data == null) {
            EmailRegisterResult emailResult = new EmailRegisterResult();
            result = Result.<EmailRegisterResult> result(jsonResult.code, jsonResult.message, emailResult);
        } else {
            result = Result.<EmailRegisterResult> result(jsonResult.code, jsonResult.message, getEmailRegisterResult(jsonResult.data));
        }
        return result;
    }

    protected EmailRegisterResult getEmailRegisterResult(JSONObject data) {
        EmailRegisterResult result = new EmailRegisterResult();
        // loginSuccessResult stays unset unless the reply carries that key.
        if (data.has("loginSuccessResult")){
            result.loginSuccessResult = OpenAccountUtils.parseLoginSuccessResult(data);;
        }
        return result;
    }

    @Override
    protected void doWhenException(Throwable e) {

    }

    @Override
    protected void onPostExecute(Result<EmailRegisterResult> result) {
        super.onPostExecute(result);
        if (result == null) {
            ToastUtils.toastSystemError(context);
        } else {
            switch (result.code) {
                case 1:
                    if (listener != null){
                        listener.onSuccess(result);
                    }
                    break;
                case 25122:
                    if (listener != null){
                        listener.onFail(result);
                    }
                    break;
                case 25208:
                    if (listener != null){
                        listener.onFailClear();
                    }
                // Case 25208 has no break, so after onFailClear it also reaches this branch and
                // shows a toast; other unlisted codes come here directly, and an empty message
                // falls back to the generic system-error toast.
                default: {
                    if (TextUtils.isEmpty(result.message)) {
                        ToastUtils.toastSystemError(context);
                    } else {
                        ToastUtils.toast(context, result.message, result.code);
                    }
                }
            }
        }
    }

    public void setOnCheckMailResetPasswordListener(OnCheckMailResetPasswordListener listener) {
        this.listener = listener;
    }
}
