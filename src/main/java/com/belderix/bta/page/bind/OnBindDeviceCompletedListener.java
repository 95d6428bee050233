package com.belderix.bta.page.bind;

/**
 * A failure gets the exception plus pk and dn; iotId and token come only on success.
 */
public interface OnBindDeviceCompletedListener {
    void onSuccess(String iotId,String pk,String dn,String token);
    void onFailed(Exception e, String pk,
                  String dn);
}
