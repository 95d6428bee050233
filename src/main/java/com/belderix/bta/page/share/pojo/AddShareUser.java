/*
 * Marker list item carrying the device iotId that the add-user row passes on when tapped.
 */
package com.belderix.bta.page.share.pojo;

public class AddShareUser {
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
