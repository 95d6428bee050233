/*
 * Plain bean for the params of a scene action that sets one device property; getters and setters
 * only, with no checks.
 */
package com.belderix.bta.page.scene.data;

/**
 * Params of "action/device/setProperty": the property of a device and the value it is set to.
 */
public class ActionDeviceProperty {
    private String iotId;
    private String propertyName;
    /**
     * Object so the value keeps its own type, such as a number, boolean or text, instead of being
     * turned into a string.
     */
    private Object propertyValue;
    /**
     * A primitive, so an unset flag reads as false rather than null.
     */
    private boolean ignoreRepeatedPropertyValue;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(Object propertyValue) {
        this.propertyValue = propertyValue;
    }

    public boolean isIgnoreRepeatedPropertyValue() {
        return ignoreRepeatedPropertyValue;
    }

    public void setIgnoreRepeatedPropertyValue(boolean ignoreRepeatedPropertyValue) {
        this.ignoreRepeatedPropertyValue = ignoreRepeatedPropertyValue;
    }
}
