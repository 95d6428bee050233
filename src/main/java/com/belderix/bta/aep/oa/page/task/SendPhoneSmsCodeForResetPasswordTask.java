/*
 * Requests an SMS code for a password reset and, on success, starts the 60-second countdown.
 * asyncExecute sends the location code, the user identifier and a freshly built risk-control
 * context through a risk-controlled RPC; the task keeps no data from the reply.
 */
package com.belderix.bta.aep.oa.page.task;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.util.OpenAccountRiskControlContext;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendPhoneSmsCodeForResetPasswordTask extends TaskWithToastMessage<Void> {
    private String mobile;
    private String mobileLocationCode;
    private OnCountDownListener onCountDownListener;
    private Context context;

    public SendPhoneSmsCodeForResetPasswordTask(Context context, String mobileLocationCode, String mobile) {
        super(context);
        this.mobileLocationCode = mobileLocationCode;
        this.mobile = mobile;
        this.context = context;
    }

    @Override
    protected Void parseData(JSONObject data) {
        // The result type is Void, so the reply data is discarded and the Result carries only the
        // code and the message.
        return null;
    }

    @Override
    protected Result<Void> asyncExecute(Void... params) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("mobileLocationCode", mobileLocationCode);
        // When reset by nickname is enabled, the input goes as userId with version 1; otherwise it
        // is sent as mobile.
        if (OpenAccountUIConfigs.MobileResetPasswordLoginFlow.supportResetPasswordWithNick){
            args.put("userId",mobile);
            args.put("version",1);
        }else{
            args.put("mobile",mobile);
        }
        args.put("riskControlInfo", OpenAccountRiskControlContext.buildRiskContext());
        Result<JSONObject> jsonResult = RpcUtils.invokeWithRiskControlInfo("sendSmsCodeForResetPasswordRequest", args, "sendsmscodeforresetpassword");
        return parseJsonResult(jsonResult);
    }

    @Override
    protected void doFailAfterToast(Result<Void> result) {

    }

    @Override
    protected void doSuccessAfterToast(Result<Void> result) {
        // The countdown listener may be unset; the timer still runs but reports nothing.
        CountDownTask.startTimer(context,onCountDownListener);
    }

    public void setOnCountDownListener(OnCountDownListener listener){
        this.onCountDownListener = listener;
    }
}
