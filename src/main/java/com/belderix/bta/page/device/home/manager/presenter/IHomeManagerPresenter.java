/*
 * Abstract presenter, bound to IHomeManagerView, declaring the two operations the home manager
 * screen needs: loading homes and adding one.
 */
package com.belderix.bta.page.device.home.manager.presenter;

import com.belderix.bta.page.device.home.manager.view.IHomeManagerView;
import com.belderix.bta.page.device.module.base.AbstractPresenter;

public abstract class IHomeManagerPresenter extends AbstractPresenter<IHomeManagerView> {
    public abstract void showHomeListInfo();

    public abstract void addHomeInfo(String homeName);
}
