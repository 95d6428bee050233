/*
 * Message carrying a select-all flag, the source fragment tag and a finish flag.
 */
package com.belderix.bta.page.device.module.mydevice;

public class EventAllSelectMsg {
    public boolean isAll;
    public String fragmentTag;
    public boolean isFinish;
}
