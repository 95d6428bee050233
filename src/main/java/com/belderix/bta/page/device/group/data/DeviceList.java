/*
 * One page of simple device records together with the total count.
 */
package com.belderix.bta.page.device.group.data;

import java.io.Serializable;
import java.util.List;

public class DeviceList implements Serializable {
    public List<GroupDeviceItem.SimpleDeviceData> data;
    public int total;
}
