/*
 * Holds one widget device's fields and the switch properties chosen for it, and makes them
 * Parcelable so lists of devices can travel in Intents and Bundles. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order and with the same types. copy()
 * relies on that pair to make a deep copy by writing to a Parcel and reading back from it. The
 * setters adapt loose input: setStatus maps null to 0, and setSwitchList stores any other list
 * type as an ArrayList.
 */
package com.belderix.bta.page.mine.appwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A device of the device widget, with the switches (bool properties) chosen for it. It can be
 * passed through a Parcel.
 */
public class AppWidgetDevice implements Parcelable {
    private String iotId;
    private String netType;
    private String thingType;
    private String productKey;
    private String nickName;
    private String deviceName;
    private String productName;
    private String productImage;
    private String categoryImage;
    private int status;
    /**
     * Starts empty for a new instance. After unparceling it holds what createTypedArrayList
     * returned, and setSwitchList can set it to null.
     */
    private ArrayList<PropertyBean> switchList = new ArrayList<>();

    public AppWidgetDevice() {
    }

    protected AppWidgetDevice(Parcel in) {
        // The read order must match writeToParcel.
        iotId = in.readString();
        netType = in.readString();
        thingType = in.readString();
        productKey = in.readString();
        nickName = in.readString();
        deviceName = in.readString();
        productName = in.readString();
        productImage = in.readString();
        categoryImage = in.readString();
        status = in.readInt();
        // createTypedArrayList rebuilds each PropertyBean with its CREATOR, so PropertyBean's own
        // parcel code decides what a copy of it holds.
        switchList = in.createTypedArrayList(PropertyBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them; a new field has to go
        // in at the same place in both.
        dest.writeString(iotId);
        dest.writeString(netType);
        dest.writeString(thingType);
        dest.writeString(productKey);
        dest.writeString(nickName);
        dest.writeString(deviceName);
        dest.writeString(productName);
        dest.writeString(productImage);
        dest.writeString(categoryImage);
        dest.writeInt(status);
        // writeTypedList writes the size and then each PropertyBean through its own writeToParcel.
        // A null list is written as -1 and read back as null.
        dest.writeTypedList(switchList);
    }

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this field; the framework finds it by name to rebuild instances and
     * arrays.
     */
    public static final Creator<AppWidgetDevice> CREATOR = new Creator<AppWidgetDevice>() {
        @Override
        public AppWidgetDevice createFromParcel(Parcel in) {
            return new AppWidgetDevice(in);
        }

        @Override
        public AppWidgetDevice[] newArray(int size) {
            return new AppWidgetDevice[size];
        }
    };

    /**
     * A copy with copied switches, so the copy's switches can change without affecting this one.
     */
    public AppWidgetDevice copy() {
        // Parcel.obtain takes a pooled Parcel, and the finally block returns it to the pool even
        // if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Reading has to start from the beginning; without this rewind the constructor would
            // read from the end of what was just written.
            parcel.setDataPosition(0);
            return new AppWidgetDevice(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    /**
     * A missing status (null) is kept as 0.
     */
    public void setStatus(Integer status) {
        // Unboxing a null Integer would throw NullPointerException, so null is checked first; for
        // example, null gives 0 and 2 gives 2.
        this.status = status == null ? 0 : status;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change this device; copy()
     * gives an independent one.
     */
    public ArrayList<PropertyBean> getSwitchList() {
        return switchList;
    }

    /**
     * An ArrayList is kept as given; any other list is copied into one.
     */
    public void setSwitchList(List<PropertyBean> switchList) {
        // A null list also takes this branch and sets the field to null. An ArrayList is stored by
        // reference, so later changes made by the caller show here; a list from Arrays.asList, for
        // example, is copied instead.
        if (switchList == null || switchList instanceof ArrayList) {
            this.switchList = (ArrayList<PropertyBean>) switchList;
        } else {
            this.switchList = new ArrayList<>(switchList);
        }
    }
}
