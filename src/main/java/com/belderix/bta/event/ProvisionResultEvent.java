/*
 * Wraps one public result string, null when built without arguments.
 */
package com.belderix.bta.event;

public class ProvisionResultEvent {

    public ProvisionResultEvent() {
    }

    public ProvisionResultEvent(String result) {
        this.result = result;
    }

    public String result;

}
