/*
 * Adds an entrance type to the common tracking fields, with a builder that fixes the event name.
 */
package com.belderix.bta.ut;

/**
 * Tracking record of which entrance (scan, discovery list, product list ...) a provisioning of a
 * product was started from.
 */
public class ProportionLinkUserTrack extends AbsLinkUserTrack {

    /**
     * Every Builder sets this as eventName, so records of this type share one event name unless
     * eventName is called again.
     */
    public static final String EVENT_NMAE = "p-proportion";
    private final String entranceType;

    public ProportionLinkUserTrack(Builder builder) {
        super(builder);
        entranceType = builder.entranceType;
    }

    @Override
    protected void buildUTMap() {
        super.buildUTMap();
        utData.put("entranceType", entranceType);
    }

    public static class Builder extends AbsLinkUserTrack.Builder {
        private String entranceType;

        public Builder() {
            eventName(EVENT_NMAE);
        }

        @Override
        public Builder pk(String pk) {
            super.pk(pk);
            return this;
        }

        public Builder entranceType(String entranceType) {
            this.entranceType = entranceType;
            return this;
        }

        @Override
        public ProportionLinkUserTrack build() {
            return new ProportionLinkUserTrack(this);
        }
    }
}
