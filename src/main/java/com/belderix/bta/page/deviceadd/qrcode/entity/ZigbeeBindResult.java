/*
 * Data holder filled by JSON parsing of downstream messages. ZigbeePresenter binds only when
 * status is 0 and subDeviceName is non-empty.
 */
package com.belderix.bta.page.deviceadd.qrcode.entity;

public class ZigbeeBindResult {

    public String oldGwIotId;
    public String newGwProductKey;
    public String oldGwProductKey;
    public String subDeviceName;
    public String oldGwDeviceName;
    public String subProductKey;
    public String subIotId;
    public String newGwIotId;
    public String newGwDeviceName;
    public int status;
}
