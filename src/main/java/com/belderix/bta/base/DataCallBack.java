/*
 * Result callback: onSuccess receives typed data; onFail gets an error code and message.
 */
package com.belderix.bta.base;

public interface DataCallBack<T> {
    void onSuccess(T data);

    void onFail(int code, String message);
}
