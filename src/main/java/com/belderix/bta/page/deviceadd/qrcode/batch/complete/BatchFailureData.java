/*
 * A mutable bean with a getter and a setter for each field. type separates the header row from
 * device rows, and a new object has type 0 until setType is called.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.complete;

/**
 * One row of the batch failure list. Type 1 is the header row.
 */
public class BatchFailureData {
    /**
     * Only the value 1 has a meaning here; a new object has 0, so it is not a header until
     * setType(1).
     */
    private int type;
    /**
     * dviceName and name are separate fields and are set independently.
     */
    private String dviceName;
    private String mac;
    private String name;
    /**
     * The error code is kept as a string next to its message.
     */
    private String errorCode;
    private String errorMessage;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDviceName() { return dviceName; }
    public void setDviceName(String dviceName) { this.dviceName = dviceName; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
