package com.belderix.bta.bean;

/**
 * Latest app version from the update check. upgrade_type: 1 forced, 0 reminder.
 */
public class UpgradeVersionInfo {
    public String version;
    public int version_code;
    public String remark;
    public String url;
    public int upgrade_type;
}
