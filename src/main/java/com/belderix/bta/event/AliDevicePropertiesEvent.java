package com.belderix.bta.event;

/**
 * EventBus message: a device's properties changed on the Aliyun channel; data is the JSON of
 * the change.
 */
public class AliDevicePropertiesEvent {
    private final String data;

    public AliDevicePropertiesEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AliDevicePropertiesEvent{data='" + data + "'}";
    }
}
