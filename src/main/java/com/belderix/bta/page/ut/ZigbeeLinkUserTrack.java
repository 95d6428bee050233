/*
 * Tracking record for a Zigbee bind event carrying the start and end times of the permit step and
 * a topology-add status. Values go from the Builder through the constructor into fields.
 * buildUTMap then adds them to utData after the base fields.
 */
package com.belderix.bta.page.ut;

import android.text.TextUtils;

import com.belderix.bta.ut.AbsLinkUserTrack;

public class ZigbeeLinkUserTrack extends AbsLinkUserTrack {

    public static final String EVENT_NMAE = "p-zigbeeBind";

    private String startTimePermit;
    private String endTimePermit;
    private String topoAddStatus;

    public ZigbeeLinkUserTrack(Builder builder) {
        super(builder);
        startTimePermit = builder.startTimePermit;
        endTimePermit = builder.endTimePermit;
        topoAddStatus = builder.topoAddStatus;
    }

    @Override
    protected void buildUTMap() {
        super.buildUTMap();
        // Both permit times are written unconditionally, null included, unlike topoAddStatus,
        // which is added only when non-empty.
        utData.put("startTime-permit", startTimePermit);
        utData.put("endTime-permit", endTimePermit);

        if (!TextUtils.isEmpty(topoAddStatus)) {
            utData.put("topoAddStatus", topoAddStatus);
        }
    }

    public static final class Builder extends AbsLinkUserTrack.Builder {

        private String startTimePermit;
        private String endTimePermit;
        private String topoAddStatus;

        @Override
        public ZigbeeLinkUserTrack build() {
            return new ZigbeeLinkUserTrack(this);
        }

        /**
         * Returns the base builder type, so later chained calls see only base methods, though
         * build() still runs this class's override.
         */
        public AbsLinkUserTrack.Builder startTimePermit(String startTimePermit) {
            this.startTimePermit = startTimePermit;
            return this;
        }

        public AbsLinkUserTrack.Builder endTimePermit(String endTimePermit) {
            this.endTimePermit = endTimePermit;
            return this;
        }

        public AbsLinkUserTrack.Builder topoAddStatus(String topoAddStatus) {
            this.topoAddStatus = topoAddStatus;
            return this;
        }
    }
}
