/*
 * Base for tracking records of device provisioning and binding. A subclass Builder gathers the
 * common fields, and the constructor copies them into final fields. sendUT then clears utData,
 * lets buildUTMap fill it (subclasses call super and add their own keys) and sends it as one
 * custom analytics event named eventName. Because the map is cleared first, repeated sends carry
 * exactly the current keys.
 */
package com.belderix.bta.ut;

import com.aliyun.atm.analytics.ATMAnalytics;
import com.aliyun.atm.analytics.ATMEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the provisioning/binding tracking records: the builder collects the common fields and
 * the timings, buildUTMap turns them into the event arguments, sendUT reports the event.
 */
public abstract class AbsLinkUserTrack {

    /**
     * Shared with subclasses, which add keys in their buildUTMap overrides. It is rebuilt on each
     * sendUT and holds nothing meaningful between calls.
     */
    protected final Map<String, String> utData = new HashMap<>();
    private final String eventName;
    private final String sdkVersion;
    private final String netType;
    private final String pk;
    private final String dn;
    private final String pResult;
    private final String errorCode;
    private final String subErrorCode;
    private final String startTimeBinding;
    private final String endTimeBinding;
    private final String startTimeBind;
    private final String endTimeBind;

    /**
     * Values are copied here, so changing the builder after build does not affect this record.
     */
    public AbsLinkUserTrack(Builder builder) {
        eventName = builder.eventName;
        sdkVersion = builder.sdkVersion;
        netType = builder.netType;
        pk = builder.pk;
        dn = builder.dn;
        pResult = builder.pResult;
        errorCode = builder.errorCode;
        subErrorCode = builder.subErrorCode;
        startTimeBinding = builder.startTimeBinding;
        endTimeBinding = builder.endTimeBinding;
        startTimeBind = builder.startTimeBind;
        endTimeBind = builder.endTimeBind;
    }

    /**
     * Fields that were never set stay null and are put as null values, which HashMap accepts.
     * Every key is sent whether or not a value was given.
     */
    protected void buildUTMap() {
        utData.put("sdkVersion", sdkVersion);
        utData.put("netType", netType);
        utData.put("pk", pk);
        utData.put("dn", dn);
        utData.put("pResult", pResult);
        utData.put("errorCode", errorCode);
        utData.put("subErrorCode", subErrorCode);
        utData.put("startTime-binding", startTimeBinding);
        utData.put("endTime-binding", endTimeBinding);
        utData.put("startTime-bind", startTimeBind);
        utData.put("endTime-bind", endTimeBind);
    }

    public void sendUT() {
        // Clearing before rebuilding drops keys left from an earlier send, so each event reflects
        // only the current fields.
        utData.clear();
        buildUTMap();
        // Sent as a custom event with an empty second argument and utData as its arguments.
        ATMAnalytics.getDefaultTracker().sendEvent(new ATMEvent(ATMEvent.EVENT_ID_CUSTOM, "", eventName, utData));
    }

    /**
     * Subclasses supply build. The setters here return this base type, so a subclass overrides any
     * setter it wants to chain into its own methods.
     */
    public abstract static class Builder {
        private String eventName;
        private String sdkVersion;
        private String netType;
        private String pk;
        private String dn;
        private String pResult;
        private String errorCode;
        private String subErrorCode;
        private String startTimeBinding;
        private String endTimeBinding;
        private String startTimeBind;
        private String endTimeBind;

        public abstract AbsLinkUserTrack build();

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder netType(String netType) {
            this.netType = netType;
            return this;
        }

        public Builder pk(String pk) {
            this.pk = pk;
            return this;
        }

        public Builder dn(String dn) {
            this.dn = dn;
            return this;
        }

        public Builder pResult(String pResult) {
            this.pResult = pResult;
            return this;
        }

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder subErrorCode(String subErrorCode) {
            this.subErrorCode = subErrorCode;
            return this;
        }

        public Builder startTimeBinding(String startTimeBinding) {
            this.startTimeBinding = startTimeBinding;
            return this;
        }

        public Builder endTimeBinding(String endTimeBinding) {
            this.endTimeBinding = endTimeBinding;
            return this;
        }

        public Builder startTimeBind(String startTimeBind) {
            this.startTimeBind = startTimeBind;
            return this;
        }

        public Builder endTimeBind(String endTimeBind) {
            this.endTimeBind = endTimeBind;
            return this;
        }
    }
}
