package com.belderix.bta.module.find.batch;

import android.text.TextUtils;

/**
 * A found device (or a title row) identified by product key and device name.
 */
public class FoundDevice {
    public String productKey;
    public String deviceName;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FoundDevice) {
            FoundDevice other = (FoundDevice) obj;
            return TextUtils.equals(productKey, other.productKey) && TextUtils.equals(deviceName, other.deviceName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (productKey + "|" + deviceName).hashCode();
    }
}
