/*
 * Implements the DeviceBaseView loading and toast calls on top of BaseActivity's progress helpers
 * and a centred LinkToast. Its two status-view helpers install a default error view whose retry
 * button calls retry(), a hook that does nothing until a subclass overrides it. A null status view
 * is ignored.
 */
package com.belderix.bta.module.base;

import android.view.Gravity;
import android.view.View;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.add.R;

public abstract class DeviceAddBaseActivity extends BaseActivity implements DeviceBaseView {

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        disProgress();
    }

    @Override
    public void showToast(String message) {
        LinkToast.makeText(this, message).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void showToast(int resId) {
        LinkToast.makeText(this, getString(resId)).setGravity(Gravity.CENTER).show();
    }

    protected void retry() {
    }

    /**
     * Uses string resources for both the error text and the retry label.
     */
    protected void initStatusView(LinkStatusView statusView) {
        if (statusView != null) {
            statusView.setDefaultErrorView(R.string.component_load_error, R.string.component_retry, new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    retry();
                }
            });
        }
    }

    /**
     * Same as initStatusView except that the error text is the caller's message, so a screen can
     * show a specific failure instead of the default text.
     */
    protected void upDataStatusView(LinkStatusView statusView, String message) {
        if (statusView != null) {
            statusView.setDefaultErrorView(message, getResources().getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    retry();
                }
            });
        }
    }

}
