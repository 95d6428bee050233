/*
 * Extends a device property action with a map of service arguments and parcels it: the parent's
 * data first, then params as one map.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A device action that invokes a service (identifier) with params as its arguments; the device
 * fields are those of DevicePropertyAction. Parceled as DevicePropertyAction followed by params.
 */
public class DeviceServiceAction extends DevicePropertyAction implements Parcelable {
    private Map<String, Object> params;

    public DeviceServiceAction() {
    }

    protected DeviceServiceAction(Parcel in) {
        super(in);
        // Values are rebuilt with this class's class loader. A map that was written as null comes
        // back as null.
        params = in.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<DeviceServiceAction> CREATOR = new Creator<DeviceServiceAction>() {
        @Override
        public DeviceServiceAction createFromParcel(Parcel in) {
            return new DeviceServiceAction(in);
        }

        @Override
        public DeviceServiceAction[] newArray(int size) {
            return new DeviceServiceAction[size];
        }
    };

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The map is copied into a HashMap before writing, and the reader gets a HashMap back
        // whatever Map type was set. Each value must be a type that Parcel can write, otherwise
        // writing throws a RuntimeException.
        dest.writeMap(params == null ? null : new HashMap<>(params));
    }

    @Override
    public String toString() {
        return "DeviceServiceAction{params=" + params + "} " + super.toString();
    }
}
