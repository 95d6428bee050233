/*
 * Message carrying select-all and finish flags, without a fragment tag.
 */
package com.belderix.bta.page.device.module.mydevice;

public class EventFinishMsg {
    public boolean isAll;
    public boolean isFinish;
}
