/*
 * Serializable holder pairing an OTA status object with an OTA firmware object.
 */
package com.belderix.bta.page.device.bean.ota;

import java.io.Serializable;

public class OTADeviceInfo implements Serializable {
    public OTAStatusInfo otaUpgradeDTO;
    public OTADeviceDetailInfo otaFirmwareDTO;

}
