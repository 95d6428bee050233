/*
 * Fills one list row from a BindingStatus. It shows the product name and the MAC address, and adds
 * an error code when the status is failed. It then shows exactly one of three indicator views,
 * chosen by the status value. startLoading and stopLoading start or stop an animation on the
 * progress view, which they look up again by id each time.
 */
package com.belderix.bta.module.batch;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.page.device.add.R;

public class BindingStatusViewHolder extends BaseViewHolder {

    private final View loadingView;
    private final View retryView;
    private final View readyView;

    private BindingStatusViewHolder(View itemView) {
        super(itemView);
        this.loadingView = itemView.findViewById(R.id.iv_progress);
        this.retryView = itemView.findViewById(R.id.tv_retry);
        this.readyView = itemView.findViewById(R.id.tv_ready);
    }

    public static final String TAG = "BatchBind";

    public void bind(BindingStatus status) {
        setText(R.id.tv_dn, status.device.getProductName());
        // A status of -1 adds the error code to the MAC line. For example, MAC "AA:01" with error
        // code "42" shows "AA:01 / " followed by the localized label and "42". An empty error code
        // leaves only the MAC.
        if (status.status.get() == -1) {
            String mac = status.device.getMac();
            String errorCode = " / " + itemView.getResources().getString(R.string.deviceadd_errorcode) + status.errorCode;
            String error = mac + (TextUtils.isEmpty(status.errorCode) ? "" : errorCode);
            setText(R.id.tv_mac, error);
        } else {
            Log.d(TAG, status.device.getDeviceName() + ", mac: " + status.device.getMac());
            setText(R.id.tv_mac, status.device.getMac());
        }
        // All three indicators are hidden first so that a reused row keeps nothing from its
        // previous status. The switch then makes exactly one of them visible.
        loadingView.setVisibility(View.GONE);
        readyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        // -1: failed, 1: in progress, otherwise ready
        switch (status.status.get()) {
            default:
                readyView.setVisibility(View.VISIBLE);
                break;
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case -1:
                retryView.setVisibility(View.VISIBLE);
                break;
        }
    }

    void startLoading(Animation animation) {
        // Resetting first makes the animation start from the beginning, even if it is shared or
        // was already running.
        animation.reset();
        View progressView = itemView.findViewById(R.id.iv_progress);
        if (progressView != null) {
            progressView.startAnimation(animation);
        }
    }

    void stopLoading() {
        View progressView = itemView.findViewById(R.id.iv_progress);
        if (progressView != null) {
            progressView.clearAnimation();
        }
    }

}
