/*
 * Unbind request keyed by iotId that adds a product key, a home id and a sub-device flag, with a
 * fixed path, version and response type.
 */
package com.belderix.bta.page.device.bean.request;

import com.belderix.bta.page.device.bean.response.UnbindDeviceResponse;

public class UnbindDeviceRequest extends IotIdPresenterRequest {
    public String productKey;
    public String homeId;
    public boolean unbindSubdevice;
    public UnbindDeviceRequest() {
        this.path = "/uc/unbindAccountAndDev";
        this.version = "1.0.8";
        this.responseClass = UnbindDeviceResponse.class;
    }

}
