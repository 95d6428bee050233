/*
 * Reports a bind's device identifiers on success, or the failing step and message.
 */
package com.belderix.bta.module.find.data;

public interface OnBindListener {
    void onSuccess(String iotId, String productKey,String deviceName,String categoryKey,String pageRouterUrl);
    void onFailed(String step,String msg);
}
