/*
 * Receives the outcome of a request, either a ResponseModel through onSuccess or the thrown
 * Exception through onFail.
 */
package com.belderix.bta.data.callback;

import com.belderix.bta.data.ResponseModel;

public interface IIntelligenceCallback {          //统一的RequestListener
    void onSuccess(ResponseModel response);

    void onFail(Exception ex);
}
