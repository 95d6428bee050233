/*
 * Turn-off request keyed by iotId whose constructor sets only the response type.
 */
package com.belderix.bta.page.device.bean.request;

import com.belderix.bta.page.device.bean.response.TurnOffDeviceResponse;

public class TurnOffDeviceRequest extends IotIdPresenterRequest {

    public TurnOffDeviceRequest() {
        this.responseClass = TurnOffDeviceResponse.class;
    }
}
