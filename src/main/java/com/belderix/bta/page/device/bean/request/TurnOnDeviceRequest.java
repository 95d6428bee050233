/*
 * Turn-on request keyed by iotId whose constructor sets only the response type.
 */
package com.belderix.bta.page.device.bean.request;

import com.belderix.bta.page.device.bean.response.TurnOnDeviceResponse;

public class TurnOnDeviceRequest  extends IotIdPresenterRequest {

    public TurnOnDeviceRequest() {
        this.responseClass = TurnOnDeviceResponse.class;
    }
}
