package com.belderix.bta.page.mine.base;

/**
 * Base BasePresenter
 */
public interface BasePresenter {

    /**
     * 销毁Presenter所持有的资源
     */
    void onCleared();

}
