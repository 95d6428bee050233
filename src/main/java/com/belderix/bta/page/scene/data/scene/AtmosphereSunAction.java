/*
 * Extends the atmosphere layout with a sun-status string, which goes into the parcel after the
 * parent's two location strings.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;

public class AtmosphereSunAction extends AtmosphereAction {

    /**
     * Named values that callers can use for sunStatus. setSunStatus does not check against them,
     * so any string can be stored.
     */
    public static final String SUNRISE = "SUNRISE";
    public static final String SUNSET = "SUNSET";

    public AtmosphereSunAction() {
    }

    /**
     * super(in) must run first so the two location strings are consumed before sunStatus.
     * Reversing the order would shift every field by one position.
     */
    protected AtmosphereSunAction(Parcel in) {
        super(in);
        sunStatus = in.readString();
    }

    public static final Creator<AtmosphereSunAction> CREATOR = new Creator<AtmosphereSunAction>() {
        @Override
        public AtmosphereSunAction createFromParcel(Parcel in) {
            return new AtmosphereSunAction(in);
        }

        @Override
        public AtmosphereSunAction[] newArray(int size) {
            return new AtmosphereSunAction[size];
        }
    };

    public String getSunStatus() {
        return sunStatus;
    }

    public void setSunStatus(String sunStatus) {
        this.sunStatus = sunStatus;
    }

    private String sunStatus;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sunStatus);
    }

    @Override
    public String toString() {
        return "AtmosphereSunAction{" +
                "sunStatus='" + sunStatus + '\'' +
                "} " + super.toString();
    }
}
