/*
 * Unbind request for a sub-device, named by product key and device name within a home. It extends
 * the base request directly, so it carries no iotId.
 */
package com.belderix.bta.page.device.bean.request;

import com.belderix.bta.page.device.bean.response.UnbindDeviceResponse;
import com.belderix.bta.page.device.module.base.PresenterRequest;

public class SubDeviceUnBindRequest extends PresenterRequest {
    public String productKey;
    public String deviceName;
    public String homeId;
    public SubDeviceUnBindRequest() {
        this.path = "/awss/subdevice/unbind";
        this.version = "1.0.7";
        this.responseClass = UnbindDeviceResponse.class;
    }

}
