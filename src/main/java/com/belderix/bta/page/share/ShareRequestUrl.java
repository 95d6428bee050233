/*
 * Holds the request paths for device-binding calls (list bindings by device, unbind by manager,
 * bind by scanning a share code), each paired with its API version string.
 */
package com.belderix.bta.page.share;

public class ShareRequestUrl {
    //按设备查询绑定列表
    public static final String SHARE_GET_LIST_BY_DEV = "/uc/listBindingByDev";
    public static final String SHARE_GET_LIST_BY_DEV_VERSION = "1.0.2";

    public static final String UNBIND_BY_MANAGER = "/uc/unbindByManager";
    public static final String UNBIND_BY_MANAGER_VERSION = "1.0.2";

    public static final String scanBindByShareQrCode = "/uc/scanBindByShareQrCode";
    public static final String scanBindByShareQrCodeVersion = "1.0.2";

}
