/*
 * String constants used with the API client; AliBusiness passes APICLIENT_IOTAUTH as its auth
 * type.
 */
package com.belderix.bta.page.mine;

/**
 * 定制化apiClient 常量
 * 该方案已废弃。
 */
@Deprecated
public class MineAPIClientConstants {

    // IoTRequestBuilder.setAuthType() 使用的认证类型
    public static final String APICLIENT_IOTAUTH = "iotAuth";
    public static final String APICLIENT_VERSION = "1.0.1";
}
