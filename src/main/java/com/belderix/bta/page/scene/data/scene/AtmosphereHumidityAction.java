/*
 * Holds an outdoor humidity condition, a comparison operator and a threshold kept as text, on top
 * of the fields of AtmosphereAction, and carries it between components as a Parcelable. Parceling
 * writes the parent's data first and then compareType and compareValue, and the Parcel constructor
 * reads them back in that same order.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;

/**
 * Outdoor humidity condition: humidity compareType (">" or "<") compareValue percent at the
 * location.
 */
public class AtmosphereHumidityAction extends AtmosphereAction {
    private String compareType;
    private String compareValue;

    public AtmosphereHumidityAction() {
    }

    /**
     * Reads must mirror writeToParcel exactly: parent first, then compareType, then compareValue.
     * Swapping two reads would silently put each string into the other field.
     */
    protected AtmosphereHumidityAction(Parcel in) {
        super(in);
        compareType = in.readString();
        compareValue = in.readString();
    }

    public static final Creator<AtmosphereHumidityAction> CREATOR = new Creator<AtmosphereHumidityAction>() {
        @Override
        public AtmosphereHumidityAction createFromParcel(Parcel in) {
            return new AtmosphereHumidityAction(in);
        }

        @Override
        public AtmosphereHumidityAction[] newArray(int size) {
            return new AtmosphereHumidityAction[size];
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(compareType);
        dest.writeString(compareValue);
    }

    @Override
    public String toString() {
        return "AtmosphereHumidityAction{compareType='" + compareType + "', compareValue='" + compareValue + "'} " + super.toString();
    }
}
