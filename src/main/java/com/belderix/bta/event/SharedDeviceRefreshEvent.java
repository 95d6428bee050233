/*
 * Carries no fields; its single constructor does nothing at all.
 */
package com.belderix.bta.event;

public class SharedDeviceRefreshEvent {

    public SharedDeviceRefreshEvent(){
    }
}
