/*
 * Plain bean for a scene condition on one device property; the device is named by product key and
 * device name, not by an iotId.
 */
package com.belderix.bta.page.scene.data;

/**
 * Params of "condition/device/property": the device property compared with compareType
 * ("==", ">", "<", ...) against compareValue.
 */
public class ConditionDeviceProperty {
    private String productKey;
    private String deviceName;
    private String propertyName;
    /**
     * Stored as given; this class does not check it against the listed operators.
     */
    private String compareType;
    /**
     * Object so the compared value keeps its own type, such as a number or boolean, instead of
     * text.
     */
    private Object compareValue;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public Object getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(Object compareValue) {
        this.compareValue = compareValue;
    }
}
