/*
 * Update message carrying a type and one or several room ids.
 */
package com.belderix.bta.page.device.home.device;

import java.util.List;

public class UpDataDeviceListMessage {

    public String type;

    public String roomId;

    public List<String> roomIds;

}
