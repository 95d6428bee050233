/*
 * Wraps another listener so its callbacks run on the given handler's looper, posting each
 * onSuccess or onFail as a Runnable. With a null handler it calls straight through on the current
 * thread. A null wrapped listener makes both callbacks do nothing.
 */
package com.belderix.bta.page.device.module.base;

import android.os.Handler;

import com.aliyun.alink.linksdk.tools.AError;

public class MainThreadListener implements IPresenterListener {
    private IPresenterListener mPresenterListener;
    private Handler mMainThreadHandler;

    public MainThreadListener(Handler mainThreadHandler, IPresenterListener presenterListener) {
        this.mPresenterListener = presenterListener;
        this.mMainThreadHandler = mainThreadHandler;
    }

    @Override
    public void onSuccess(final PresenterRequest request, final PresenterResponse result) {
        if (mMainThreadHandler != null) {
            // The request and result are captured as finals so the posted Runnable can still use
            // them after this method has returned.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPresenterListener != null) {
                        mPresenterListener.onSuccess(request, result);
                    }
                }
            });
        } else {
            // Without a handler, delivery is synchronous on whatever thread called onSuccess;
            // onFail below behaves the same way.
            if (mPresenterListener != null) {
                mPresenterListener.onSuccess(request, result);
            }
        }
    }

    @Override
    public void onFail(final PresenterRequest request, final AError error) {
        if (mMainThreadHandler != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPresenterListener != null) {
                        mPresenterListener.onFail(request, error);
                    }
                }
            });
        } else {
            if (mPresenterListener != null) {
                mPresenterListener.onFail(request, error);
            }
        }
    }
}
