/*
 * Holds one switch-like property of a widget device: the checked flag the UI toggles, plus the
 * product key, property id, identifier and device iotId needed to address it. It is a Parcelable
 * so lists of it can pass between Android components. copy returns a separate object, so changing
 * a copy's check state leaves the original as it was. JSONConverter.getPropertyBeans fills every
 * field except iotId.
 */
package com.belderix.bta.page.mine.appwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 小部件的设备属性
 */
public class PropertyBean implements Parcelable {
    /**
     * True when the property is selected; getPropertyBeans sets it from propertyValue or
     * added_component.
     */
    private boolean check;
    public String iotId;
    private String propertyName;
    private String dataType;
    private String productKey;
    private String propertyId;
    private String propertyIdentifier;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }


    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }


    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyIdentifier() {
        return propertyIdentifier;
    }

    public void setPropertyIdentifier(String propertyIdentifier) {
        this.propertyIdentifier = propertyIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, with iotId first and then check, differs from the declaration order;
        // the Parcel constructor must read in this same order or the fields will shift.
        dest.writeString(this.iotId);
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        dest.writeString(this.propertyName);
        dest.writeString(this.dataType);
        dest.writeString(this.productKey);
        dest.writeString(this.propertyId);
        dest.writeString(this.propertyIdentifier);
    }

    public PropertyBean() {
    }

    protected PropertyBean(Parcel in) {
        this.iotId = in.readString();
        this.check = in.readByte() != 0;
        this.propertyName = in.readString();
        this.dataType = in.readString();
        this.productKey = in.readString();
        this.propertyId = in.readString();
        this.propertyIdentifier = in.readString();
    }

    public static final Creator<PropertyBean> CREATOR = new Creator<PropertyBean>() {
        @Override
        public PropertyBean createFromParcel(Parcel source) {
            return new PropertyBean(source);
        }

        @Override
        public PropertyBean[] newArray(int size) {
            return new PropertyBean[size];
        }
    };

    /**
     * Copies all seven fields into a new bean; the strings are shared, but String is immutable.
     */
    public PropertyBean copy() {
        PropertyBean bean = new PropertyBean();
        bean.setCheck(isCheck());
        bean.setPropertyName(propertyName);
        bean.setPropertyId(propertyId);
        bean.setPropertyIdentifier(propertyIdentifier);
        bean.setDataType(dataType);
        bean.setProductKey(productKey);
        bean.setIotId(iotId);
        return bean;
    }

    @Override
    public String toString() {
        // Prints every field, for logging.
        return "PropertyBean{" +
                "iotId='" + iotId + '\'' +
                ", check=" + check +
                ", propertyName='" + propertyName + '\'' +
                ", dataType='" + dataType + '\'' +
                ", productKey='" + productKey + '\'' +
                ", propertyId='" + propertyId + '\'' +
                ", propertyIdentifier='" + propertyIdentifier + '\'' +
                '}';
    }
}
