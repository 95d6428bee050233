/*
 * Mutable bean for one scene action's comparison, made up of a type, an integer value and its
 * localized label, plus the device id, event code, function and product fields it refers to. It
 * has no logic or validation: any string left unset stays null and compareValue stays 0.
 */
package com.belderix.bta.page.scene.data;

public class CreateSceneActionParams {

    private String compareType;
    /**
     * Primitive int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int compareValue;
    /**
     * Display label stored separately from compareValue; nothing here derives one from the other
     * or keeps them in step.
     */
    private String localizedCompareValueName;
    private String iotId;
    private String eventCode;
    private String functionName;
    private String productImage;
    private String localizedProductName;
    private String localizedFunctionName;

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public int getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(int compareValue) {
        this.compareValue = compareValue;
    }

    public String getLocalizedCompareValueName() {
        return localizedCompareValueName;
    }

    public void setLocalizedCompareValueName(String localizedCompareValueName) {
        this.localizedCompareValueName = localizedCompareValueName;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getLocalizedProductName() {
        return localizedProductName;
    }

    public void setLocalizedProductName(String localizedProductName) {
        this.localizedProductName = localizedProductName;
    }

    public String getLocalizedFunctionName() {
        return localizedFunctionName;
    }

    public void setLocalizedFunctionName(String localizedFunctionName) {
        this.localizedFunctionName = localizedFunctionName;
    }
}
