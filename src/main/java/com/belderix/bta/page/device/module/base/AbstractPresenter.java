/*
 * Base presenter that holds one attached view and forwards loading and toast calls to it. When no
 * view is attached, it logs an error instead. attachView stores the view and detachView clears it;
 * uninitPresenter also detaches, so after uninit every forwarding call becomes a logged no-op. The
 * main-looper handler lets subclasses post work onto the UI thread.
 */
package com.belderix.bta.page.device.module.base;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.tools.ALog;

public abstract class AbstractPresenter<PresenterView extends IBaseView> implements IBasePresenter<PresenterView> {
    public static final String TAG = "[PageDevice]AbstractPresenter";
    /**
     * Null until attachView runs, and null again after detachView; each forwarding method checks
     * it before use.
     */
    protected PresenterView mPresenterView;
    protected Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public AbstractPresenter() {
    }

    @Override
    public void initPresenter() {
        ALog.d(TAG, "initPresenter");
    }

    @Override
    public void uninitPresenter() {
        ALog.d(TAG, "uninitPresenter");
        detachView();
    }

    @Override
    public void attachView(PresenterView baseView) {
        ALog.d(TAG, "attachView baseView:" + baseView);
        mPresenterView = baseView;
    }

    @Override
    public void detachView() {
        ALog.d(TAG, "detachView");
        mPresenterView = null;
    }

    public void showLoading() {
        ALog.d(TAG, "showLoading");
        if (mPresenterView != null) {
            mPresenterView.showLoading();
        } else {
            ALog.e(TAG, "showLoading mPresenterView empty");
        }
    }

    public void hideLoading() {
        ALog.d(TAG, "hideLoading");
        if (mPresenterView != null) {
            mPresenterView.hideLoading();
        } else {
            ALog.e(TAG, "hideLoading mPresenterView empty");
        }
    }

    public void showToast(String msg) {
        ALog.d(TAG, "showToast msg:" + msg);
        if (mPresenterView != null) {
            mPresenterView.showToast(msg);
        } else {
            ALog.e(TAG, "showToast mPresenterView empty");
        }
    }
}
