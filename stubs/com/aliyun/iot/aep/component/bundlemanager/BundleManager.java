/* Stand-in for the Living SDK's plugin cache com.aliyun.iot.aep.component.bundlemanager.BundleManager: no plugin is ever installed here. */
package com.aliyun.iot.aep.component.bundlemanager;

public class BundleManager {
    private static final BundleManager INSTANCE = new BundleManager();

    public static BundleManager getInstance() {
        return INSTANCE;
    }

    public void removePlugin(String pluginUrl) {
        // nothing cached, nothing to remove
    }
}
