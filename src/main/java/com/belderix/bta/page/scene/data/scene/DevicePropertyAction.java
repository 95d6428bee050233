/*
 * Models one device property as a scene action: the device (iotId, names, productKey), the
 * property identifier and its value, a comparison symbol, a status code and a numeric property
 * type. All thirteen fields are marshalled to and from a Parcel in one fixed order. copyProperty
 * clones every field except status from another instance. getTypedValue turns the stored value
 * string into an Integer, a Double or the raw string, and isValid reads only the status field.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.utils.Util;

public class DevicePropertyAction extends TCA implements Parcelable {
    private String iotId;
    private String deviceName;
    private String nickName;
    private String propertyName;
    private String identifier;
    private String identifierName;
    private String value;
    private String valueDescription;
    private String imageUrl;
    private String compareSymbol;
    private String status;
    /**
     * The only primitive field. It is written with writeInt and is 0 when never set.
     */
    private int propertyType;
    private String productKey;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns false only for status "2" or "0"; any other string, including null, counts as valid.
     * For example, null gives true, "1" gives true and "0" gives false.
     */
    public boolean isValid() {
        return !"2".equals(status) && !"0".equals(status);
    }

    public DevicePropertyAction() {

    }

    /**
     * Field order here must match writeToParcel exactly, including readInt for propertyType in
     * twelfth position. Adding a field means appending it at the same place in both methods.
     */
    protected DevicePropertyAction(Parcel in) {
        iotId = in.readString();
        deviceName = in.readString();
        nickName = in.readString();
        propertyName = in.readString();
        identifier = in.readString();
        identifierName = in.readString();
        value = in.readString();
        valueDescription = in.readString();
        imageUrl = in.readString();
        compareSymbol = in.readString();
        status = in.readString();
        propertyType = in.readInt();
        productKey = in.readString();
    }

    public static final Creator<DevicePropertyAction> CREATOR = new Creator<DevicePropertyAction>() {
        @Override
        public DevicePropertyAction createFromParcel(Parcel in) {
            return new DevicePropertyAction(in);
        }

        @Override
        public DevicePropertyAction[] newArray(int size) {
            return new DevicePropertyAction[size];
        }
    };

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifierName() {
        return identifierName;
    }

    public void setIdentifierName(String identifierName) {
        this.identifierName = identifierName;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for a null or empty value, an Integer when every character is a digit, a Double
     * when Util.isDoubleOrFloat accepts the text, and otherwise the original string. For example,
     * "42" gives Integer 42. "99999999999" passes isDigitsOnly but overflows parseInt, so the
     * exception is logged and the string itself is returned. A leading minus sign fails
     * isDigitsOnly, so "-3" goes on to the Util check instead.
     */
    public Object getTypedValue() {
        try {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            if (TextUtils.isDigitsOnly(value)) {
                return Integer.parseInt(value);
            } else if (Util.isDoubleOrFloat(value)) {
                return Double.parseDouble(value);
            }
        } catch (Exception e) {
            ILog.e("数据转换", e.toString());

        }
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueDescription() {
        return valueDescription;
    }

    public void setValueDescription(String valueDescription) {
        this.valueDescription = valueDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCompareSymbol() {
        return compareSymbol;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setCompareSymbol(String compareSymbol) {
        this.compareSymbol = compareSymbol;
    }

    /**
     * Copies every field except status from dpa, so this object keeps its own status and therefore
     * its own isValid result. dpa must be non-null. The strings are shared references, which is
     * harmless because String is immutable.
     */
    public void copyProperty(DevicePropertyAction dpa) {
        iotId = dpa.getIotId();
        deviceName = dpa.deviceName;
        nickName = dpa.nickName;
        propertyName = dpa.propertyName;
        identifier = dpa.identifier;
        identifierName = dpa.identifierName;
        value = dpa.value;
        valueDescription = dpa.valueDescription;
        imageUrl = dpa.imageUrl;
        compareSymbol = dpa.compareSymbol;
        propertyType = dpa.propertyType;
        productKey = dpa.productKey;
    }

    @Override
    public String toString() {
        return "DevicePropertyAction{" +
                "iotId='" + iotId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", status='" + status + '\'' +
                ", identifier='" + identifier + '\'' +
                ", identifierName='" + identifierName + '\'' +
                ", value='" + value + '\'' +
                ", valueDescription='" + valueDescription + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", compareSymbol='" + compareSymbol + '\'' +
                ", propertyType=" + propertyType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iotId);
        dest.writeString(deviceName);
        dest.writeString(nickName);
        dest.writeString(propertyName);
        dest.writeString(identifier);
        dest.writeString(identifierName);
        dest.writeString(value);
        dest.writeString(valueDescription);
        dest.writeString(imageUrl);
        dest.writeString(compareSymbol);
        dest.writeString(status);
        dest.writeInt(propertyType);
        dest.writeString(productKey);
    }

    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
