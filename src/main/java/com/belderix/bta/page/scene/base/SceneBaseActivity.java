/*
 * Base activity that forwards its toast and loading calls to a replaceable BaseView delegate. By
 * default the delegate is a BaseViewImpl built on this activity in onCreate. The back key is
 * routed through the fragment manager helper when one is set.
 */
package com.belderix.bta.page.scene.base;

import android.content.Context;
import android.os.Bundle;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.scene.pagemanage.AFManager;

/**
 * 所有场景Activity的父类
 */
public class SceneBaseActivity extends BaseActivity implements BaseView, ResourceProvider
{
    protected final String TAG = getClass().getSimpleName();
    private BaseView mBaseView;
    public AFManager mAFragmentManager;	// 管理fragment的helper类

    @Override
    public void setPresenter(Object o) {}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBaseView = new BaseViewImpl(this);
    }
    
    /**
     * 供子类设置自己实现的视图（继承于BaseView）
     *
     * @param baseView 满足BaseView标准的视图
     */
    public void setBaseView(BaseView baseView)
    {
        // Call this after super.onCreate, since onCreate assigns the default delegate and would
        // replace one set earlier.
        mBaseView = baseView;
    }
    
    @Override
    public void showToast(String text)
    {
        mBaseView.showToast(text);
    }
    
    @Override
    public void showLoading()
    {
        mBaseView.showLoading();
    }
    
    @Override
    public void showLoading(String message)
    {
        mBaseView.showLoading(message);
    }

    @Override
    public void dismissLoading()
    {
        mBaseView.dismissLoading();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mBaseView.dismissLoading();
    }

    @Override
    public void onBackPressed()
    {
        // Back is consumed when the helper pops a page. With no helper, or when popBackStack
        // returns false, the normal activity back behaviour runs.
        if (mAFragmentManager == null || !mAFragmentManager.popBackStack())
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public Context getContext()
    {
        return this;
    }
}
