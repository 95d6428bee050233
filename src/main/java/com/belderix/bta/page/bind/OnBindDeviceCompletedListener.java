package com.belderix.bta.page.bind;

/**
 * A failure gets the exception (or null) plus an error code and message, as both listeners read
 * them; iotId and token come only on success.
 */
public interface OnBindDeviceCompletedListener {
    void onSuccess(String iotId,String pk,String dn,String token);
    void onFailed(Exception e, String errorCode,
                  String message);
}
