/*
 * Holds one scene as shown in the widget screens, and lets it travel between Android components as
 * a Parcelable. The parcel carries the seven plain fields in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.belderix.bta.page.mine.appwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

public class AppWidgetScene implements Parcelable {
    public String id;
    public String name;
    public String description;
    public boolean enable;
    public String icon;
    public String iconColor;
    public boolean valid;
    /**
     * Not written to the parcel, so an object rebuilt from a parcel starts a new counter at zero.
     */
    public AtomicInteger prepareToExecute = new AtomicInteger(0);

    public AppWidgetScene() {
    }

    protected AppWidgetScene(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        // Each boolean travels as a single byte, where any nonzero value means true, matching
        // writeToParcel.
        enable = in.readByte() != 0;
        icon = in.readString();
        iconColor = in.readString();
        valid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; a new field has to be added at the
        // same place in both.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(iconColor);
        dest.writeByte((byte) (valid ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppWidgetScene> CREATOR = new Creator<AppWidgetScene>() {
        @Override
        public AppWidgetScene createFromParcel(Parcel in) {
            return new AppWidgetScene(in);
        }

        @Override
        public AppWidgetScene[] newArray(int size) {
            return new AppWidgetScene[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the name.
        return "name: " + name;
    }
}
