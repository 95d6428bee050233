/*
 * Receives either the raw success payload or an error message from a list request.
 */
package com.belderix.bta.module.zigbee.data;

public interface ZigbeeDataCallBack {

    void onSuccess(Object response);

    void onFailed(String error);

}
