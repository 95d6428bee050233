/*
 * Gives fragments a fixed setup order once their view exists. It also gives them one
 * onFragmentResume hook that fires both when the fragment resumes while visible and when it is
 * shown again after being hidden.
 */
package com.belderix.bta.page.mine.base;

import android.os.Bundle;
import android.view.View;

import com.belderix.bta.BaseFragment;

/**
 * Base Fragment
 */
public abstract class MineBaseFragment<T> extends BaseFragment {

    /**
     * Built from the runtime subclass's simple name, so each subclass logs under its own tag.
     */
    protected final String TAG = this.getClass().getSimpleName();

    protected T mHandler;

    /**
     * 获得FragmentView
     */
    protected abstract void initView();

    /**
     * 请求数据
     */
    protected abstract void initData();

    /**
     * 设置事件
     */
    protected abstract void initEvent();

    /**
     * 初始化Handler
     */
    protected abstract void initHandler();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initEvent();
        // initHandler runs last, so whatever it sets up is not yet there during the other three
        // hooks.
        initHandler();
    }

    /**
     * Fragment-show
     */
    public final void onResume() {
        super.onResume();
        if (isAdded() && !isHidden()) {
            onFragmentResume();
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentResume();
        }
    }

    /**
     * Called when the fragment is resumed or becomes visible again
     */
    public abstract void onFragmentResume();

}
