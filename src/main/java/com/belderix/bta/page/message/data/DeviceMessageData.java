/*
 * Page of device messages: a count plus the item list.
 */
package com.belderix.bta.page.message.data;

import java.util.List;

public class DeviceMessageData {
    public int count;
    public List<DeviceMessageItemData> data;
}
