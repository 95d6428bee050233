/*
 * User-track event that adds login start and end times to the fields the base class collects. The
 * builder stores both strings, and build() copies them into the event. buildUTMap() fills the base
 * entries first and then puts these two under their own keys.
 */
package com.belderix.bta.module.ut;

import com.belderix.bta.ut.AbsLinkUserTrack;

public class BlueLinkUserTrack extends AbsLinkUserTrack {
    private String startTimeLogin;
    private String endTimeLogin;

    public static final String EVENT_NMAE = "p-wifiBind";

    public BlueLinkUserTrack(Builder builder) {
        super(builder);
        this.startTimeLogin = builder.startTimeLogin;
        this.endTimeLogin = builder.endTimeLogin;
    }

    @Override
    protected void buildUTMap() {
        super.buildUTMap();
        utData.put("startTime-login", startTimeLogin);
        utData.put("endTime-login", endTimeLogin);
    }

    public static class Builder extends AbsLinkUserTrack.Builder {
        private String startTimeLogin;
        private String endTimeLogin;

        /**
         * This returns the base builder type, so a chain continuing from here sees only base
         * methods, though build() still yields a BlueLinkUserTrack.
         */
        public AbsLinkUserTrack.Builder startTimeLogin(String startTimeLogin) {
            this.startTimeLogin = startTimeLogin;
            return this;
        }

        public AbsLinkUserTrack.Builder endTimeLogin(String endTimeLogin) {
            this.endTimeLogin = endTimeLogin;
            return this;
        }

        @Override
        public BlueLinkUserTrack build() {
            return new BlueLinkUserTrack(this);
        }
    }
}
