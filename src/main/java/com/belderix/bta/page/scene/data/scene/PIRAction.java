/*
 * Carries a single status string named statue as an AtmosphereAction subtype and parcels that one
 * string by itself.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;

public class PIRAction extends AtmosphereAction {
    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    private String statue;

    public PIRAction() {

    }

    /**
     * Reads only statue, matching writeToParcel, which writes only statue. This constructor leaves
     * the location fields inherited from AtmosphereAction at their defaults.
     */
    protected PIRAction(Parcel in) {
        statue = in.readString();
    }

    public static final Creator<PIRAction> CREATOR = new Creator<PIRAction>() {
        @Override
        public PIRAction createFromParcel(Parcel in) {
            return new PIRAction(in);
        }

        @Override
        public PIRAction[] newArray(int size) {
            return new PIRAction[size];
        }
    };

    @Override
    public String toString() {
        return "PIRAction{" +
                "statue='" + statue + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statue);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
