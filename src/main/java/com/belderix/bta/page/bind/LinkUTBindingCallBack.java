/*
 * Callback contract with two binding steps plus success and failure outcomes.
 */
package com.belderix.bta.page.bind;

/**
 * 需要链路认证的绑定回调
 */
public interface LinkUTBindingCallBack {
    void enBinding();
    void doBinding();

    void onSuccess();
    void onFailed(String message);
}
