/*
 * Shared constants for the device pages: log tag, product keys, result codes, paging defaults and
 * device status codes. Two sets of names cover the same network states: ONLINE and NETWORK_ENABLE
 * are both 1, ONLINE_LOCAL and LOCAL_BLE_ENABLE are both 2, OFFLINE and NETWORK_DISABLE are both
 * 3. A single switch may use either set but not both, because equal case labels do not compile.
 */
package com.belderix.bta.page.device.utils;

public class DeviceConstUtils {
    public static final String TAG = "[PageDevice]";
    public static final String PRODUCT_KEY_MESH_5 = "a1EGL47QzMN";
    public static final String PRODUCT_KEY_MESH_3_SWITCH = "a1bAZK1IlA6";
    public static final String PRODUCT_KEY_MESH_WIFI_GATEWAY = "a1FiiUHt0iY";

    public static final int ERROR_DEVICEGROUP_NOTEMPTY = 28603;
    public static final int SUCCESS_CODE = 200;

    /**
     * Page numbers start at 1, not 0.
     */
    public static final int DEFAULT_PAGE_SIZE = 60;
    public static final int DEFAULT_START_PAGE_NUMBER = 1;

    public static final boolean isMocked = false;

    // 设备网络状态
    public static final int NONACTIVATED = 0;//未激活
    public static final int ONLINE = 1;//云端在线
    public static final int ONLINE_LOCAL = 2;//蓝牙在线
    public static final int OFFLINE = 3;//离线
    public static final int FORBIDDEN = 8;//冻结

    public static final int NETWORK_DISABLE = 3;//离线
    public static final int LOCAL_BLE_ENABLE = 2;//蓝牙在线
    public static final int NETWORK_ENABLE = 1;//云端在线

}
