/*
 * Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.framework.bundle.BundleManager. The real one
 * reads the page lists of the SDK's bundles; no bundle ships here, so the register is called once
 * with an empty page list.
 */
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

import java.util.ArrayList;

public class BundleManager {
    public static void init(Application application, IBundleRegister register) {
        if (register == null) {
            return;
        }
        PageConfigure configure = new PageConfigure();
        configure.navigationConfigures = new ArrayList<>();
        register.registerPage(application, configure);
    }
}
