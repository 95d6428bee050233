/*
 * Presenter that sends a registration code to the given email address through
 * SendCodeRegisterMailTask. Each SendSMSCodeMail call builds and runs a new task with its own
 * listener. The listener passes success to SendCodeSuccess and passes the task's failure response
 * unchanged to SendCodeFail on the view stored at construction.
 */
package com.belderix.bta.aep.oa.page.mailregister;

import android.app.Activity;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.belderix.bta.aep.oa.page.task.SendCodeRegisterMailTask;

public class OAMailRegisterSendSMSCodePresenter implements OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodePresenter{

    private OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodeView view;

    public OAMailRegisterSendSMSCodePresenter(OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodeView view){
        this.view = view;
    }
    @Override
    public void SendSMSCodeMail(Activity activity, String mail) {
        // Only the activity and the address are supplied; the three middle constructor arguments
        // are null.
        SendCodeRegisterMailTask task = new SendCodeRegisterMailTask(activity, null, null, null, mail);
        task.setSendCodeMailListener(new SendCodeRegisterMailTask.OnSendCodeMailListener() {
            @Override
            public void onSuccess() {
                view.SendCodeSuccess();
            }

            @Override
            public void onFail(Result<SendEmailResult> response) {
                view.SendCodeFail(response);
            }
        });
        task.execute();
    }
}
