/*
 * Response type for unbinding a device, with no members beyond the base.
 */
package com.belderix.bta.page.device.bean.response;

import com.belderix.bta.page.device.module.base.PresenterResponse;

public class UnbindDeviceResponse extends PresenterResponse {
}
