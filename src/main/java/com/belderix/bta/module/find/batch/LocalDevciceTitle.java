/*
 * FoundDevice subclass whose initializer sets productKey and deviceName to "LocalDevciceTitle".
 */
package com.belderix.bta.module.find.batch;

public class LocalDevciceTitle extends FoundDevice {
    {
        productKey = "LocalDevciceTitle";
        deviceName = "LocalDevciceTitle";
    }
}
