/*
 * Stand-in for the OpenAccount UI SDK's com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage:
 * runs an RPC, toasts its message, then calls doSuccessAfterToast (code 1) or doFailAfterToast.
 */
package com.alibaba.sdk.android.openaccount.ui.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;

import org.json.JSONObject;

public abstract class TaskWithToastMessage<T> extends TaskWithDialog<Void, Void, Result<T>> {

    public TaskWithToastMessage(Context context) {
        super(context);
    }

    protected abstract T parseData(JSONObject data);

    protected abstract void doSuccessAfterToast(Result<T> result);

    protected abstract void doFailAfterToast(Result<T> result);

    protected boolean toastMessageRequired(Result<T> result) {
        return true;
    }

    @Override
    protected void doWhenException(Throwable e) {
    }

    protected Result<T> parseJsonResult(Result<JSONObject> jsonResult) {
        if (jsonResult == null) {
            return null;
        }
        return Result.result(jsonResult.code, jsonResult.message,
                jsonResult.data == null ? null : parseData(jsonResult.data));
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        super.onPostExecute(result);
        if (result == null) {
            ToastUtils.toastSystemError(context);
            return;
        }
        if (toastMessageRequired(result) && !TextUtils.isEmpty(result.message)) {
            ToastUtils.toast(context, result.message);
        }
        if (result.code == 1) {
            doSuccessAfterToast(result);
        } else {
            doFailAfterToast(result);
        }
    }
}
