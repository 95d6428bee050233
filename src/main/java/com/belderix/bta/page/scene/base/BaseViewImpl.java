/*
 * Implements the view helper on top of one Activity. Toasts are shown centered through LinkToast,
 * and a single LoadingDialog is created lazily and reused for every showLoading call. Showing and
 * dismissing the dialog are wrapped in runnables passed to ThreadTools.runOnUiThread, and
 * setPresenter does nothing.
 */
package com.belderix.bta.page.scene.base;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.widget.LoadingDialog;

public class BaseViewImpl implements BaseView
{
    private Activity mActivity;	// 展示该fragment所在的activity
    private LoadingDialog loadingDialog;
    
    // 构建实例，传入activity
    public BaseViewImpl(Activity activity)
    {
        mActivity = activity;
    }

    // 获取上下文
    @Override
    public Context getContext()
    {
        return mActivity;
    }
    
    @Override
    public void setPresenter(Object o) {}
    
    // 利用mActivity弹出toast
    @Override
    public void showToast(final String text)
    {
        LinkToast.makeText(mActivity, text).setGravity(Gravity.CENTER).show();
    }
    
    // 展示加载对话框
    private void showProgress()
    {
        if (loadingDialog == null)
        {
            // The activity must be a FragmentActivity, or this cast fails the first time loading
            // is shown.
            loadingDialog = new LoadingDialog((FragmentActivity) mActivity);
        }
        
        loadingDialog.show();
    }
    
    // 关闭加载对话框
    private void disProgress()
    {
        // Skips the dismiss when the dialog was never created or is already hidden, so
        // dismissLoading without an earlier showLoading leaves nothing to close.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
    
    // 展示加载对话框
    @Override
    public void showLoading()
    {
        showLoading("");
    }
    
    // 展示加载对话框，并设置要显示的信息
    @Override
    public void showLoading(String message)
    {
        ThreadTools.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // showProgress runs first, so loadingDialog is non-null before the message is set.
                showProgress();
                loadingDialog.setProgressMesssage(message);
            }
        });
    }
    
    // 关闭加载对话框
    @Override
    public void dismissLoading()
    {
        ThreadTools.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Once the activity is destroyed, the dialog is left untouched.
                if (!mActivity.isDestroyed())
                    disProgress();
            }
        });
    }
}
