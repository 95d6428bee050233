/*
 * Holds an outdoor temperature condition as text: an operator, a threshold and a unit, added to
 * the fields of AtmosphereAction. As a Parcelable it writes the parent's data and then
 * compareType, compareValue and unitType. The Parcel constructor reads them back in that order, so
 * the two methods must change together.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;

/**
 * Outdoor temperature condition: temperature compareType (">" or "<") compareValue in unitType
 * ("C" or "F") at the location.
 */
public class AtmosphereTemperatureAction extends AtmosphereAction {
    private String compareType;
    private String compareValue;
    private String unitType;

    public AtmosphereTemperatureAction() {
    }

    /**
     * Order must match writeToParcel: parent data, compareType, compareValue, unitType. A new
     * field has to go in at the same position in both methods.
     */
    protected AtmosphereTemperatureAction(Parcel in) {
        super(in);
        compareType = in.readString();
        compareValue = in.readString();
        unitType = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name when it rebuilds the object, for example from
     * an Intent extra.
     */
    public static final Creator<AtmosphereTemperatureAction> CREATOR = new Creator<AtmosphereTemperatureAction>() {
        @Override
        public AtmosphereTemperatureAction createFromParcel(Parcel in) {
            return new AtmosphereTemperatureAction(in);
        }

        @Override
        public AtmosphereTemperatureAction[] newArray(int size) {
            return new AtmosphereTemperatureAction[size];
        }
    };

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(String compareValue) {
        this.compareValue = compareValue;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(compareType);
        dest.writeString(compareValue);
        dest.writeString(unitType);
    }

    @Override
    public String toString() {
        return "AtmosphereTemperatureAction{compareType='" + compareType + "', compareValue='" + compareValue
                + "', unitType='" + unitType + "'} " + super.toString();
    }
}
