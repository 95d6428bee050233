/*
 * Callbacks a page provides to show and hide loading, show a load error and show an empty-data
 * state.
 */
package com.belderix.bta.page.message.base;

public interface IBaseViewOpe {

    /**
     * 显示加载页面
     */
    void showLoadingView(String text);



    /**
     * 页面加载出错
     */
    void showLoadError(String error);

    /**
     * 页面数据为空
     */
    void onPageDataIsEmpty();

    /**
     * 隐藏加载loading
     */
    void hideLoading();

}
