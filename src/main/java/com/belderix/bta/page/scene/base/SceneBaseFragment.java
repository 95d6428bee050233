/*
 * Abstract fragment base that builds its view from getLayoutId. In onViewCreated it runs a fixed
 * chain of setup hooks, ending with the subclass's initView and initData. Toast, loading and
 * context calls go to a BaseViewImpl delegate created in onAttach, so they need the fragment to be
 * attached. The top bar found in the layout gets a back action that pops pages through the
 * activity's helper when the activity is a SceneBaseActivity. onDetach dismisses loading and ends
 * the presenter.
 */
package com.belderix.bta.page.scene.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belderix.bta.page.scene.pagemanage.AFManager;
import com.belderix.bta.page.scene.pagemanage.AFragment;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

/**
 * 所有简单的fragment父类，实现了BaseView
 *
 * @param <T>
 */
public abstract class SceneBaseFragment<T extends BasePresenter> extends AFragment
        implements BaseView<T>, ResourceProvider
{
    private BaseView mBaseView;
    /**
     * Assigned by setPresenter and may stay null, which onDetach tolerates.
     */
    public T mPresenter;
    private View mView;
    private Activity mActivity;
    protected MxUINavigationBar mTopBar;

    /**
     * Null until onCreateView runs.
     */
    public String TAG;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mActivity = getActivity();
        // Until this runs mBaseView is null, so getContext, showToast and the loading methods fail
        // if called earlier.
        mBaseView = new BaseViewImpl(mActivity);
    }
    
    // 创建fragment的视图
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TAG = getClass().getSimpleName();
        mView = inflater.inflate(getLayoutId(), null);
        
        return mView;
    }

    // onCreateView完成后调用，结合完成builder后，创建此fragment完成前的最后一步，做一些在initView()前必须做的事
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. The top bar is looked up and the presenter set up before initView,
        // so subclasses can use getTopBar and mPresenter there. initData runs last, once the views
        // are bound.
        doSomeDefaultSetting();
        $initTopBar();
        setAppBarColorWhite();
        iniPresenter();
        initView(mView);
        // A clickable root consumes touches on its empty areas, so they do not reach views
        // underneath.
        mView.setClickable(true);
        initData();
    }

    /**
     * 进行一些前端界面的默认设置
     */
    protected void doSomeDefaultSetting()
    {
    }

    protected void $initTopBar()
    {
        mTopBar = mView.findViewById(R.id.top_bar);
        // The top_bar view is optional; without it mTopBar stays null and getTopBar returns null.
        if (mTopBar != null)
        {
            mTopBar.setNavigationBackAction(new MxUIBarItem.Action()
            {
                @Override
                public void invoke(View v)
                {
                    // getAFManager throws when the activity is not a SceneBaseActivity, so the
                    // plain FragmentManager fallback is reached only when that activity's helper
                    // is null.
                    if (getAFManager() != null)
                    {
                        getAFManager().popBackStack();
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                    }
                }
            });
        }
    }

    /**
     * 如果fragment继承于SceneBaseFragment，则不建议其覆盖该方法
     *
     * @return
     */
    @Override
    public View getView()
    {
        // Returns the view inflated in onCreateView, or null before that runs.
        return mView;
    }

    public MxUINavigationBar getTopBar()
    {
        return mTopBar;
    }

    public Activity getMActivity()
    {
        return mActivity;
    }

    protected abstract @LayoutRes
    int getLayoutId();

    /**
     * 完成fragment的绘制，绑定各个小控件，使xml中控件和代码中控件一一对应
     *
     * @param view
     */
    protected abstract void initView(View view);
    
    /**
     * 对mPresenter进行初始化
     */
    public void iniPresenter()
    {
        
    }

    /**
     * 进行fragment的数据初始化操作
     */
    public void initData()
    {
    }
    
    /**
     * 供子类设置自己实现的视图（继承于BaseView）
     *
     * @param baseView 满足BaseView标准的视图
     */
    public void setBaseView(BaseView baseView)
    {
        mBaseView = baseView;
    }
    
    @Override
    public Context getContext()
    {
        return mBaseView.getContext();
    }
    
    @Override
    public void setPresenter(T presenter)
    {
        mPresenter = presenter;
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

    /**
     * 利用mBaseView关闭加载对话框
     */
    @Override
    public void dismissLoading()
    {
        mBaseView.dismissLoading();
    }
    
    @Override
    public int getColor(int colorId)
    {
        // Uses the activity captured in onAttach.
        return ContextCompat.getColor(mActivity, colorId);
    }
    
    /**
     * 要销毁fragment就按照顺序：mBaseView的dismissLoading() -> mPresenter的die() -> 父类完成余下事宜
     */
    @Override
    public void onDetach()
    {
        mBaseView.dismissLoading();
        // A null presenter is skipped.
        if (mPresenter != null)
        {
            mPresenter.die();
        }
        
        super.onDetach();
    }

    public AFManager getAFManager()
    {
        if (getMActivity() instanceof SceneBaseActivity)
        {
            return ((SceneBaseActivity) getMActivity()).mAFragmentManager;
        }
        // This method requires the fragment to sit in a SceneBaseActivity; in any other activity
        // it throws rather than returning null.
        throw new RuntimeException("root not instance of SceneBaseActivity");
    }
    
    @Override
    protected void setAppBarColorWhite()
    {
        StatusBarUtil.setStatusBarColor(getMActivity(),
                ContextCompat.getColor(getMActivity(), com.belderix.bta.component.R.color.white));
        // When the dark status bar text cannot be applied, the white background is replaced by the
        // translucent black 0x55000000.
        if (!StatusBarUtil.setStatusBarDarkTheme(getMActivity(), true))
        {
            StatusBarUtil.setStatusBarColor(getMActivity(), 0x55000000);
        }
    }
    
    @Override
    protected void setAppBarColor(int color)
    {
        StatusBarUtil.setStatusBarColor(getMActivity(), color);
    }
}
