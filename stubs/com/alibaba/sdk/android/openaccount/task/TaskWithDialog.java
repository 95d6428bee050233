/*
 * Stand-in for the OpenAccount SDK's com.alibaba.sdk.android.openaccount.task.TaskWithDialog: an AsyncTask
 * that shows a progress dialog (when started from an Activity) while asyncExecute runs.
 */
package com.alibaba.sdk.android.openaccount.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class TaskWithDialog<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Context context;
    private ProgressDialog dialog;

    public TaskWithDialog(Context context) {
        this.context = context;
    }

    protected abstract Result asyncExecute(Params... params);

    protected abstract void doWhenException(Throwable e);

    @Override
    protected void onPreExecute() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return asyncExecute(params);
        } catch (Throwable t) {
            doWhenException(t);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
