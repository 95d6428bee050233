/*
 * Receives an auth request's result string or its error message.
 */
package com.belderix.bta.aep.oa.auth.listener;

public interface AliYunAuthRequestListener {
    void onResponse(String result);

    void onFailed(String errorMsg);
}
