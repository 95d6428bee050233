/*
 * Carries a discovered device between discovery code and the screens that bind it. Identity for
 * equals and hashCode comes only from product key, device name and mac, so hash-based sets drop
 * repeated sightings of the same device. The Parcel constructor and writeToParcel must keep the
 * same field order, and CREATOR rebuilds instances from a parcel through that constructor.
 */
package com.belderix.bta.data.find;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One device seen by local discovery (or by a cloud enrollee list): what it says about itself,
 * the product it belongs to, and how it was found. Parcelable so a batch can be handed to the
 * batch-binding screen.
 */
public class DeviceFindData implements Parcelable {
    private String id;
    private String iotId;
    private String productId;
    private String productKey;
    private String productName;
    private String deviceName;
    private String mac;
    private String token;
    private String deviceStatus;
    private String modelType;
    /** Discovery type (DiscoveryType.getType()). */
    private int type;
    /** Network type as an int, see DeviceData.getNetTypeInt. */
    private int netType;
    /**
     * port and local are set by whoever finds the device. Equality ignores them, as it ignores id,
     * iotId, token and the other fields.
     */
    private int port;
    private boolean local;
    /**
     * Public and without accessors, yet it is still written to the parcel, between modelType and
     * type.
     */
    public String addDeviceFrom;

    public DeviceFindData() {
    }

    /**
     * The same physical device: product key, device name and mac all match (nulls match nulls).
     * The discovery type is not compared, so one device found by two ways counts as one.
     */
    public boolean dataEquals(DeviceFindData other) {
        return other != null
                && TextUtils.equals(productKey, other.productKey)
                && TextUtils.equals(deviceName, other.deviceName)
                && TextUtils.equals(mac, other.mac);
    }

    @Override
    public boolean equals(Object obj) {
        // Delegates to dataEquals, so equals and hashCode both rest on the same three fields and
        // stay consistent. A subclass instance can equal a plain one.
        return obj instanceof DeviceFindData && dataEquals((DeviceFindData) obj);
    }

    @Override
    public int hashCode() {
        // Joins the three fields with '|', and a null field becomes the text "null". For example,
        // key "a", name "b" and mac null hash the string "a|b|null", so records that are equal
        // under TextUtils.equals get the same hash.
        return (productKey + "|" + deviceName + "|" + mac).hashCode();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIotId() { return iotId; }
    public void setIotId(String iotId) { this.iotId = iotId; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getDeviceStatus() { return deviceStatus; }
    public void setDeviceStatus(String deviceStatus) { this.deviceStatus = deviceStatus; }
    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getNetType() { return netType; }
    public void setNetType(int netType) { this.netType = netType; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }

    /**
     * Reads back in exactly the order writeToParcel writes: eleven strings, three ints, then one
     * byte for local. Reordering one side alone shifts every later value.
     */
    protected DeviceFindData(Parcel in) {
        id = in.readString();
        iotId = in.readString();
        productId = in.readString();
        productKey = in.readString();
        productName = in.readString();
        deviceName = in.readString();
        mac = in.readString();
        token = in.readString();
        deviceStatus = in.readString();
        modelType = in.readString();
        addDeviceFrom = in.readString();
        type = in.readInt();
        netType = in.readInt();
        port = in.readInt();
        // Any non-zero byte means true, matching the 1 or 0 that writeToParcel stores.
        local = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(iotId);
        dest.writeString(productId);
        dest.writeString(productKey);
        dest.writeString(productName);
        dest.writeString(deviceName);
        dest.writeString(mac);
        dest.writeString(token);
        dest.writeString(deviceStatus);
        dest.writeString(modelType);
        dest.writeString(addDeviceFrom);
        dest.writeInt(type);
        dest.writeInt(netType);
        dest.writeInt(port);
        dest.writeByte((byte) (local ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Required by the Parcelable contract. newArray lets the framework build typed arrays when a
     * batch is unparcelled.
     */
    public static final Creator<DeviceFindData> CREATOR = new Creator<DeviceFindData>() {
        @Override
        public DeviceFindData createFromParcel(Parcel in) {
            return new DeviceFindData(in);
        }

        @Override
        public DeviceFindData[] newArray(int size) {
            return new DeviceFindData[size];
        }
    };
}
