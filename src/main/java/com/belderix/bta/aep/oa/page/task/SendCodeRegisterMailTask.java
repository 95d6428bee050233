/*
 * Requests an email activation code: asyncExecute sends the address with the activation action
 * type, plus any non-empty captcha session, signature and token, through a risk-controlled RPC.
 * parseData maps the reply's email, trust token and optional check-code challenge into a
 * SendEmailResult. On success a set send listener is told instead of starting the 60-second
 * countdown. On code 26053 the message toast is suppressed and the trust token is kept, and the
 * listener gets the result only if a check-code challenge came back.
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

public class SendCodeRegisterMailTask extends TaskWithToastMessage<SendEmailResult> {

    private String csessionId;//验证后会话ID
    private String signature;//验证后签名
    private String ncToken;//验证后验证凭证
    private String email;//邮箱
    private String smsCheckTrustToken = "";//安全凭证
    private Context context;
    private OnCountDownListener onCountDownListener;
    private OnSendCodeMailListener sendCodeMailListener;
    public interface OnSendCodeMailListener{
        void onSuccess();
        void onFail(Result<SendEmailResult> result);
    }


    public SendCodeRegisterMailTask(Context context, String csessionId, String ncToken, String signature,String email) {
        super(context);
        this.csessionId = csessionId;
        this.ncToken = ncToken;
        this.signature = signature;
        this.email = email;
        this.context = context.getApplicationContext();
    }

    @Override
    protected SendEmailResult parseData(JSONObject data) {
        SendEmailResult sendEmailResult = new SendEmailResult();
        // optString yields an empty string for a missing key, so these fields are never null.
        sendEmailResult.email = data.optString("email");
        sendEmailResult.smsCheckTrustToken = data.optString("smsCheckTrustToken");
        JSONObject jsonObject = data.optJSONObject("checkCodeResult");
        // The challenge is built only when the reply includes a checkCodeResult object; otherwise
        // checkCodeResult stays null.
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
        // Exactly one path runs: a set send listener takes over, otherwise the countdown starts
        // with whatever countdown listener was set.
        if (sendCodeMailListener != null){
            sendCodeMailListener.onSuccess();
        }else{
            CountDownTask.startTimer(context,onCountDownListener);
        }

    }

    @Override
    protected void doFailAfterToast(Result<SendEmailResult> result) {
        if (result.code == 26053) {
            // The returned trust token is stored in this task; when no challenge object came back,
            // 26053 ends here with no callback and no toast.
            smsCheckTrustToken = result.data.smsCheckTrustToken;
            if (result.data.checkCodeResult != null) {
               if (sendCodeMailListener != null){
                   sendCodeMailListener.onFail(result);
               }
            }
        } else if (result == null || TextUtils.isEmpty(result.message)) {
            ToastUtils.toastSystemError(context);
        }
    }

    @Override
    protected boolean toastMessageRequired(Result<SendEmailResult> result) {
        // Only 26053 opts out of the automatic message toast, because doFailAfterToast handles it
        // through the challenge path.
        return result.code != 26053;
    }

    @Override
    protected Result<SendEmailResult> asyncExecute(Void... params) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("email",email);
        args.put("actionType", "sdk_email_activation");
        // Each captcha value is sent only when non-empty, so a request without prior verification
        // carries just the email and the action type.
        if (!TextUtils.isEmpty(signature)) {
            args.put("sig", signature);
        }
        if (!TextUtils.isEmpty(csessionId)) {
            args.put("csessionid", csessionId);
        }
        if (!TextUtils.isEmpty(ncToken)) {
            args.put("nctoken", ncToken);
        }
        Result<JSONObject> jsonResult = RpcUtils.<JSONObject>invokeWithRiskControlInfo("sendEmailTokenRequest", args, "emailsendtoken");
        return parseJsonResult(jsonResult);
    }

    public void setSendCodeMailListener(OnSendCodeMailListener listener){
        this.sendCodeMailListener = listener;
    }

    public void setOnCountDownListener(OnCountDownListener listener){
        this.onCountDownListener = listener;
    }
}
