/* Stand-in for the Aliyun device-centre SDK's Wi-Fi band com.aliyun.alink.business.devicecenter.base.WiFiFreqType. */
package com.aliyun.alink.business.devicecenter.base;

public enum WiFiFreqType {
    WIFI_2_4G("2.4G"),
    WIFI_5G("5G");

    private final String value;

    WiFiFreqType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
