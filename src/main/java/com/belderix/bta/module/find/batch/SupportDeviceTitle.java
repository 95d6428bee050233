/*
 * FoundDevice subclass whose initializer sets productKey and deviceName to "SupportDeviceTitle".
 */
package com.belderix.bta.module.find.batch;

public class SupportDeviceTitle extends FoundDevice {

    {
        productKey = "SupportDeviceTitle";
        deviceName = "SupportDeviceTitle";
    }
}
