/*
 * Holds the text of an SMS message as a TCA subtype and passes that single string through a
 * Parcel.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsAction extends TCA implements Parcelable {
    private String smsContent;

    public SmsAction() {
    }

    /**
     * This single readString pairs with the single writeString in writeToParcel. Any new field
     * must be appended to both methods in the same position.
     */
    protected SmsAction(Parcel in) {
        smsContent = in.readString();
    }

    public static final Creator<SmsAction> CREATOR = new Creator<SmsAction>() {
        @Override
        public SmsAction createFromParcel(Parcel in) {
            return new SmsAction(in);
        }

        @Override
        public SmsAction[] newArray(int size) {
            return new SmsAction[size];
        }
    };

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smsContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
