/*
 * A mutable record for one upgradable device. It holds identity fields (product key, dn, iotId,
 * network type, SSID) next to the details of one firmware package (version, description, md5,
 * signature and its method, size, download url). Serializable, so it can travel as an Intent or
 * Bundle extra. The firmware fields share their names with OtaFirmwareQueryApi.Response, so values
 * can be moved across setter by setter. No accessor checks or converts anything.
 */
package com.belderix.bta.bean;

import java.io.Serializable;

/**
 * A device in the firmware upgrade list, with the firmware it can take.
 */
public class OTADeviceSimpleInfo implements Serializable {
    /**
     * These five fields are public, and the first four also have accessors, so both direct access
     * and bean-based serializers reach them. catetoryKey has no accessor at all.
     */
    public String pk;
    public String dn;
    public String deviceName;
    public String image;
    public String catetoryKey;
    private String name;
    private String iotId;
    private String netType;
    /**
     * Defaults to false. Nothing in this class derives it from the other fields.
     */
    private boolean ownServerOtaUpgrade;
    private String version;
    private String desc;
    private String md5;
    private String sign;
    private String signMethod;
    /**
     * An int, so a package size above Integer.MAX_VALUE bytes cannot be held.
     */
    private int size;
    private String url;
    private String deviceSSID;

    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIotId() { return iotId; }
    public void setIotId(String iotId) { this.iotId = iotId; }
    public String getNetType() { return netType; }
    public void setNetType(String netType) { this.netType = netType; }
    public boolean isOwnServerOtaUpgrade() { return ownServerOtaUpgrade; }
    public void setOwnServerOtaUpgrade(boolean ownServerOtaUpgrade) { this.ownServerOtaUpgrade = ownServerOtaUpgrade; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getSignMethod() { return signMethod; }
    public void setSignMethod(String signMethod) { this.signMethod = signMethod; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDeviceSSID() { return deviceSSID; }
    public void setDeviceSSID(String deviceSSID) { this.deviceSSID = deviceSSID; }
}
