/*
 * JavaBean carrying four string values for one device: bioSenser, remaining electricity, device id
 * and product id. Every value is kept as text with no parsing or checks, and each stays null until
 * its setter runs.
 */
package com.belderix.bta.event;

public class PirStatusEvent {

    private String bioSenser;
    private String remainingElectricity;
    private String deviceId;
    private String productID;

    public String getBioSenser() {
        return bioSenser;
    }

    public void setBioSenser(String bioSenser) {
        this.bioSenser = bioSenser;
    }

    public String getRemainingElectricity() {
        return remainingElectricity;
    }

    public void setRemainingElectricity(String remainingElectricity) {
        this.remainingElectricity = remainingElectricity;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}
