package com.belderix.bta.page.device.bean.ota;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Firmware part of an OTA record: the version on the device and the version offered.
 */
public class OTADeviceDetailInfo implements Serializable {
    public String currentVersion;
    public String version;
    /** Offered firmware file: its md5, address and description. */
    public String md5;
    public String url;
    public String desc;

    public String versionImpl() {
        return "当前版本：" + currentVersion + "\n最新版本：" + version;
    }

    /**
     * True when a version is offered and it differs from the one on the device.
     */
    public boolean needUpdate() {
        return !TextUtils.isEmpty(version) && !version.equals(currentVersion);
    }
}
