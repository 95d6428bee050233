/*
 * Empty serializable base class for API response types, such as MessageCountApi.Response.
 */
package com.belderix.bta.network;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public BaseResponse() {

    }
}
