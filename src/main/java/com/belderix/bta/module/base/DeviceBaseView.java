/*
 * Callbacks a screen exposes to show or hide loading and short messages.
 */
package com.belderix.bta.module.base;

public interface DeviceBaseView {
    void showLoading();

    void hideLoading();

    void showToast(String message);

    void showToast(int resId);

}
