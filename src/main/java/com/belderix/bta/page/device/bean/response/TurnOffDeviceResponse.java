/*
 * Response type for turning a device off, with no members of its own.
 */
package com.belderix.bta.page.device.bean.response;

import com.belderix.bta.page.device.module.base.PresenterResponse;

public class TurnOffDeviceResponse extends PresenterResponse {

}
