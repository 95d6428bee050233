/*
 * Returns the home id stored for the signed-in user under the key userId|homeId, read through
 * SpUtil. With no account service or no session it returns an empty string.
 */
package com.belderix.bta.utils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.iot.aep.sdk.framework.AApplication;

public class UserHomeCachHelper {

    public static final String userSelectHomeId() {
        String homeId = "";
        if (OpenAccountSDK.getService(OpenAccountService.class) != null
                && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            String userId = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
            homeId = SpUtil.getForceString(AApplication.getInstance(), userId + "|" + "homeId");
        }
        return homeId;
    }

}
