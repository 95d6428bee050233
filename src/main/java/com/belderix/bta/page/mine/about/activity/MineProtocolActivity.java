package com.belderix.bta.page.mine.about.activity;

import android.text.TextUtils;

import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.tripartite_platform.activity.H5Activity;

import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * Shows a document page: the "url" extra, or else the document of the "INTENT_URL_TYPE" extra
 * (1 privacy policy, 2 service agreement, 3 company), whose address the server gives.
 */
public class MineProtocolActivity extends H5Activity {

    @Override
    protected void loadUrl(String url) {
        int type = getIntent().getIntExtra("INTENT_URL_TYPE", 0);
        if (!TextUtils.isEmpty(url) || type == 0) {
            super.loadUrl(url);
            return;
        }
        MXIlopHelper.INSTANCE.getDocURL(type, new ApiDataCallBack<MxTitleURLBean>() {
            @Override
            public void onSuccess(MxTitleURLBean data) {
                if (data != null && !isFinishing()) {
                    MineProtocolActivity.super.loadUrl(data.getUrl());
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }
}
