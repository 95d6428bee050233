/*
 * Empty serializable base class for endpoint descriptors such as MessageCountApi.
 */
package com.belderix.bta.network;

import java.io.Serializable;

public class BaseServerApi implements Serializable {
    public BaseServerApi() {

    }
}
