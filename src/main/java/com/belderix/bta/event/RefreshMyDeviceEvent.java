/*
 * isDelete defaults to false; iotID stays null until assigned.
 */
package com.belderix.bta.event;

public class RefreshMyDeviceEvent {

    public boolean isDelete = false;
    public String iotID;
}
