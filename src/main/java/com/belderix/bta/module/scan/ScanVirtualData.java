/*
 * Plain holder for the identifiers of one scanned virtual device.
 */
package com.belderix.bta.module.scan;

public class ScanVirtualData {

    public String  iotId;
    public String  productKey;
    public String  deviceName;
}
