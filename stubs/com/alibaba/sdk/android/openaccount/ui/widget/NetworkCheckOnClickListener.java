/* Stand-in for the OpenAccount UI SDK's com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener: runs afterCheck only with a network. */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;

public abstract class NetworkCheckOnClickListener implements View.OnClickListener {

    public abstract void afterCheck(View v);

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            afterCheck(v);
        } else {
            ToastUtils.toast(context, ResourceUtils.getString(context, "ali_sdk_openaccount_text_network_error"));
        }
    }
}
