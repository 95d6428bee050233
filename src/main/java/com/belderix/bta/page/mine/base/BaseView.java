package com.belderix.bta.page.mine.base;

/**
 * Base View
 */
public interface BaseView<T> {

    /**
     * set presenter
     * @param presenter presenter
     */
    void setPresenter(T presenter);

}
