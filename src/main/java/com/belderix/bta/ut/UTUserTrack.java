/*
 * Sends custom analytics events and ties later events to the logged-in account.
 */
package com.belderix.bta.ut;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.atm.analytics.ATMAnalytics;
import com.aliyun.atm.analytics.ATMEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * User behaviour tracking: custom events with their properties, and the logged-in user.
 */
public class UTUserTrack {

    public static void record(String event, Map<String, ?> properties) {
        Map<String, String> args = new HashMap<>();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                // Every value becomes text via String.valueOf, so a null value is sent as "null"
                // and a null map is sent with no arguments.
                args.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        ATMAnalytics.getDefaultTracker().sendEvent(new ATMEvent(ATMEvent.EVENT_ID_CUSTOM, "", event, args));
    }

    /**
     * Marks the following events with the logged-in account.
     */
    public static void userLogin() {
        OpenAccountService service = OpenAccountSDK.getService(OpenAccountService.class);
        OpenAccountSession session = service == null ? null : service.getSession();
        if (session != null) {
            // The session's user id is passed for both arguments. With no service or no session,
            // nothing changes.
            ATMAnalytics.updateUserAccount(session.getUserId(), session.getUserId());
        }
    }
}
