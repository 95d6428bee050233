/* Stand-in for the Aliyun device-centre SDK's provisioning methods com.aliyun.alink.business.devicecenter.api.add.LinkType. */
package com.aliyun.alink.business.devicecenter.api.add;

public enum LinkType {
    ALI_DEFAULT("ForceAliLinkTypeNone"),
    ALI_BROADCAST("ForceAliLinkTypeBroadcast"),
    ALI_SOFT_AP("ForceAliLinkTypeSoftAP"),
    ALI_PHONE_AP("ForceAliLinkTypePhoneAP"),
    ALI_ZERO_AP("ForceAliLinkTypeZeroAP"),
    ALI_BLE("ForceAliLinkTypeBLE"),
    ALI_QR("ForceAliLinkTypeQR");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
