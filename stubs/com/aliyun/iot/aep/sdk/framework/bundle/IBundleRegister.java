/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.framework.bundle.IBundleRegister (called once per bundle's page list). */
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

public interface IBundleRegister {
    void registerPage(Application application, PageConfigure pageConfigure);
}
