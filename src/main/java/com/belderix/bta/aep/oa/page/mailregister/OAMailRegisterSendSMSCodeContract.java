/*
 * Contract between the email-code screen and its presenter. The presenter sends a verification
 * code for an address, and the view is told whether the send succeeded or failed.
 */
package com.belderix.bta.aep.oa.page.mailregister;

import android.app.Activity;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;

public interface OAMailRegisterSendSMSCodeContract {

    interface OAMailRegisterSendSMSCodeView{
        /**
         * 发送验证码成功
         */
        void SendCodeSuccess();
        void SendCodeFail(Result<SendEmailResult> response);
    }

    interface OAMailRegisterSendSMSCodePresenter{
        /**
         *发送验证码请求
         */
        void SendSMSCodeMail(Activity activity, String mail);
    }

}
