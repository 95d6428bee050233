/*
 * View contract whose single method shows a text message to users.
 */
package com.belderix.bta.base;

public interface BaseView<T> {
    void toastMessage(String message);
}
