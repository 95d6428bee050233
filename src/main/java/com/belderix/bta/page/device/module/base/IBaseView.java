/*
 * Screen-side callbacks a presenter drives: loading indicator, error screen, toast.
 */
package com.belderix.bta.page.device.module.base;

public interface IBaseView {

    void showLoading();

    void hideLoading();

    void showErrorView();

    void showToast(String message);
}
