/*
 * Lifecycle contract for presenters: init, attach a view, detach it, uninit.
 */
package com.belderix.bta.page.device.module.base;

public interface IBasePresenter<PresenterView> {

    void initPresenter();

    void uninitPresenter();

    void attachView(PresenterView baseView);

    void detachView();
}
