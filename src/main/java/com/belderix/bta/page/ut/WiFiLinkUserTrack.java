/*
 * Tracking record for a Wi-Fi bind event that extends the base record with a link type and the
 * start and end times of fetching a device token. The Builder collects these values, and build()
 * copies them into a new record through the constructor. buildUTMap then writes them into utData
 * after the base fields.
 */
package com.belderix.bta.page.ut;

import android.text.TextUtils;

import com.belderix.bta.ut.AbsLinkUserTrack;

public class WiFiLinkUserTrack extends AbsLinkUserTrack {

    public static final String EVENT_NMAE = "p-wifiBind";
    private String startTimeGetDeviceToken;
    private String endTimeGetDeviceToken;
    private String linkType;

    public WiFiLinkUserTrack(Builder builder) {
        super(builder);
        startTimeGetDeviceToken = builder.startTimeGetDeviceToken;
        endTimeGetDeviceToken = builder.endTimeGetDeviceToken;
        linkType = builder.linkType;
    }

    @Override
    protected void buildUTMap() {
        super.buildUTMap();
        // linkType is always written, even when null, while the two times below are added only
        // when non-empty.
        utData.put("linkType", linkType);

        if (!TextUtils.isEmpty(startTimeGetDeviceToken)) {
            utData.put("startTime-getDeviceToken", startTimeGetDeviceToken);
        }
        if (!TextUtils.isEmpty(endTimeGetDeviceToken)) {
            utData.put("endTime-getDeviceToken", endTimeGetDeviceToken);

        }
    }

    public static final class Builder extends AbsLinkUserTrack.Builder {

        private String startTimeGetDeviceToken;
        private String endTimeGetDeviceToken;
        private String linkType;

        public String getStartTimeGetDeviceToken() {
            return startTimeGetDeviceToken;
        }

        public String getEndTimeGetDeviceToken() {
            return endTimeGetDeviceToken;
        }

        public String getLinkType() {
            return linkType;
        }


        @Override
        public WiFiLinkUserTrack build() {
            return new WiFiLinkUserTrack(this);
        }

        /**
         * The setters return the base builder type, so a chain continues with base methods only;
         * build() on that chain still runs this override at runtime.
         */
        public AbsLinkUserTrack.Builder startTimeGetDeviceToken(String startTimeGetDeviceToken) {
            this.startTimeGetDeviceToken = startTimeGetDeviceToken;
            return this;
        }

        public AbsLinkUserTrack.Builder endTimeGetDeviceToken(String endTimeGetDeviceToken) {
            this.endTimeGetDeviceToken = endTimeGetDeviceToken;

            return this;
        }


        public AbsLinkUserTrack.Builder linkType(String linkType) {
            this.linkType = linkType;
            return this;
        }
    }
}
