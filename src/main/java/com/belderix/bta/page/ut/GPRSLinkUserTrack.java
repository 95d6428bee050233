/*
 * Cellular bind tracking record: it declares its event name and keeps all data from the base
 * builder.
 */
package com.belderix.bta.page.ut;

import com.belderix.bta.ut.AbsLinkUserTrack;

public class GPRSLinkUserTrack extends AbsLinkUserTrack {

    public static final String EVENT_NMAE = "p-cellularBind";

    public GPRSLinkUserTrack(Builder builder) {
        super(builder);
    }
}
