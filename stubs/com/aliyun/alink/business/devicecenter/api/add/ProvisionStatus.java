/* Stand-in for the Aliyun device-centre SDK's provisioning events com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus. */
package com.aliyun.alink.business.devicecenter.api.add;

import java.util.HashMap;
import java.util.Map;

public class ProvisionStatus {
    public static final ProvisionStatus QR_PROVISION_READY = new ProvisionStatus(1, "qr provision ready");
    public static final ProvisionStatus PAP_PROVISION_RECOVER_WIFI_FAILED = new ProvisionStatus(2, "recover wifi failed");
    public static final ProvisionStatus DEVICE_SUPPORT_SERVICE = new ProvisionStatus(3, "device support service");
    public static final ProvisionStatus PROVISION_APP_TOKEN = new ProvisionStatus(4, "provision app token");

    private final int code;
    private final String message;
    private final Map<String, Object> extraParams = new HashMap<>();

    private ProvisionStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    @Override
    public String toString() {
        return "ProvisionStatus{code=" + code + ", message=" + message + "}";
    }
}
