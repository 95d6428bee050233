/*
 * Abstract presenter contract for the home guide, bound to an IHomeGuideView through
 * AbstractPresenter. Implementations report every result back through that view's callbacks.
 */
package com.belderix.bta.page.device.home.guide.presenter;

import com.belderix.bta.page.device.home.guide.view.IHomeGuideView;
import com.belderix.bta.page.device.module.base.AbstractPresenter;

public abstract class IHomeGuidePresenter extends AbstractPresenter<IHomeGuideView> {
    /**
     * 添加家庭信息
     * @param name
     */
    public abstract void addHomeInfo(String name);

    /**
     * 更新家庭名称
     * @param homeId
     * @param name
     */
    public abstract void updateHomeName(String homeId, String name);

    /**
     * 获取家庭信息
     */
    public abstract void getHomeNum();
}
