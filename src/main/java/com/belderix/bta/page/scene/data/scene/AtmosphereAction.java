/*
 * Holds a location id and a display name as a TCA subtype and moves them through Android's Parcel
 * mechanism. The two strings are written and read in the same order. AtmosphereSunAction extends
 * this layout by calling super first and then appending its own field.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;

public class AtmosphereAction extends TCA implements Parcelable {
    private String locationId;
    private String locationName;

    public AtmosphereAction() {
    }

    /**
     * Reads locationId then locationName. The order must mirror writeToParcel because a Parcel is
     * a sequential stream with no field names.
     */
    protected AtmosphereAction(Parcel in) {
        locationId = in.readString();
        locationName = in.readString();
    }

    /**
     * Android looks up this static field by name when unmarshalling. newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<AtmosphereAction> CREATOR = new Creator<AtmosphereAction>() {
        @Override
        public AtmosphereAction createFromParcel(Parcel in) {
            return new AtmosphereAction(in);
        }

        @Override
        public AtmosphereAction[] newArray(int size) {
            return new AtmosphereAction[size];
        }
    };

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationId);
        dest.writeString(locationName);
    }

    @Override
    public String toString() {
        return "AtmosphereAction{" +
                "locationId='" + locationId + '\'' +
                ", locationName='" + locationName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
