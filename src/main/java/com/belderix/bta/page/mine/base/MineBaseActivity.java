package com.belderix.bta.page.mine.base;

import com.belderix.bta.BaseActivity;

/**
 * Base Activity of the mine pages: once the content view is set, the views are found, the data
 * requested, the events set and the handler made, in that order.
 */
public abstract class MineBaseActivity extends BaseActivity {

    /**
     * 获得页面View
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
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
        initData();
        initEvent();
        initHandler();
    }
}
