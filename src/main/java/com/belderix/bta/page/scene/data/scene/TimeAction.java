/*
 * Describes a time trigger by a cron type, a cron expression and a timezone ID, all plain strings
 * that are not parsed or checked here. They are marshalled as three strings in a fixed order.
 * TimePeriodAction reuses this class unchanged apart from toString.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeAction extends TCA implements Parcelable {
    private String cronType;
    private String cron;
    private String timezoneID;

    public TimeAction() {

    }

    /**
     * The order cronType, cron, timezoneID mirrors writeToParcel. Reordering either side silently
     * swaps values instead of failing, since all three are strings.
     */
    protected TimeAction(Parcel in) {
        cronType = in.readString();
        cron = in.readString();
        timezoneID = in.readString();
    }

    public static final Creator<TimeAction> CREATOR = new Creator<TimeAction>() {
        @Override
        public TimeAction createFromParcel(Parcel in) {
            return new TimeAction(in);
        }

        @Override
        public TimeAction[] newArray(int size) {
            return new TimeAction[size];
        }
    };

    public String getCronType() {
        return cronType;
    }

    public void setCronType(String cronType) {
        this.cronType = cronType;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public String getTimezoneID() {
        return timezoneID;
    }

    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }

    @Override
    public String toString() {
        return "TimeAction{" +
                "cronType='" + cronType + '\'' +
                ", cron='" + cron + '\'' +
                ", timezoneID='" + timezoneID + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cronType);
        dest.writeString(cron);
        dest.writeString(timezoneID);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
