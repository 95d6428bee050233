/*
 * Pairs a device id with a nickname, set through the two-argument constructor or the setters.
 * Accessors keep the m prefix in their names, as in getmIotId and getmNickName.
 */
package com.belderix.bta.event;

public class UpdateDeviceNameEvent {

    public UpdateDeviceNameEvent() {
    }

    public UpdateDeviceNameEvent(String mIotId, String mNickName) {
        this.mIotId = mIotId;
        this.mNickName = mNickName;
    }

    private String mIotId;
    private String mNickName;

    public String getmIotId() {
        return mIotId;
    }

    public void setmIotId(String mIotId) {
        this.mIotId = mIotId;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }
}
