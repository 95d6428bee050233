/*
 * Keeps debug, logging, background, upgrade and Bluetooth scan filter settings in the preference
 * file "rtk_preference", through the getters and setters of BaseSharedPrefes. initialize creates a
 * single instance from the application context, and getInstance returns null until initialize has
 * run. Several getters store their default on first read, so later reads and preference screens
 * see a stored value. The log level, scan mode, scan mechanism and RSSI getters read a string and
 * parse it with Integer.parseInt.
 */
package com.realsil.sdk.support.settings;

import android.content.Context;
import android.text.TextUtils;

import com.realsil.sdk.core.base.BaseSharedPrefes;
import com.realsil.sdk.core.logger.ZLogger;

import java.util.Locale;

public class RtkSettings extends BaseSharedPrefes {

    public static final String PREF_FILE = "rtk_preference";

    public static final String KEY_RTK_DEBUG = "rtk_switch_debug";
    public static final String KEY_RTK_DEBUG_LOG_LEVEL = "rtk_debug_log_level";
    public static final String LOG_AUTO_CLEAR_ENABLED = "rtk_switch_log_auto_clear";
    public static final String KEY_RTK_DUMP_HCI = "rtk_switch_dump_hci";

    public static final String BACKGROUND_RUN_ENABLED = "switch_background";
    public static final String AUTO_UPGRADE_ENABLED = "switch_upgrade";

    public static final String KEY_BT_SCAN_MODE = "rtk_bt_scan_mode";

    public static final String KEY_BT_SCAN_MECHANISM = "rtk_list_bt_scan_mechanism";
    public static final String KEY_BT_SCAN_FILTER_UUID = "rtk_edittext_bt_scan_filter_uuid";
    public static final String KEY_BT_SCAN_FILTER_HOGP_SERVICE = "rtk_switch_bt_scan_filter_hogp_service";
    public static final String KEY_BT_SCAN_FILTER_NAME_NULLABLE = "rtk_switch_bt_scan_filter_name_nullable";
    public static final String KEY_BT_SCAN_FILTER_NAME_CONNECTABLE = "rtk_switch_bt_scan_filter_connectable";
    public static final String KEY_BT_SCAN_FILTER_NAME = "rtk_edittext_bt_scan_filter_name";
    public static final String KEY_BT_SCAN_FILTER_ADDR = "rtk_edittext_bt_scan_filter_address";
    public static final String KEY_BT_SCAN_FILTER_RSSI = "rtk_list_bt_scan_filter_rssi";

    /**
     * Volatile so the double-checked locking in initialize publishes a fully built instance to
     * other threads.
     */
    public volatile static RtkSettings instance;

    public static RtkSettings getInstance() {
        return instance;
    }

    /**
     * The first call creates the instance; later calls do nothing, whatever context they pass.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (RtkSettings.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton does not keep the caller's
                    // activity alive.
                    instance = new RtkSettings(context.getApplicationContext(), PREF_FILE);
                }
            }
        }
    }

    /**
     * The constructor logs every setting. These reads also store the defaults for log level, scan
     * mode, scan mechanism and RSSI on a first run, so building the object can write to the file.
     */
    public RtkSettings(Context context, String prefFile) {
        super(context, prefFile);
        ZLogger.v(String.format(Locale.US,  "isDebugEnabled:%b, debugLevel:%d, isLogAutoClear=%b, isDumpHciEnabled=%b",
                isDebugEnabled(),
                getDebugLevel(),
                isLogAutoClear(),
                isDumpHciEnabled()));

        ZLogger.v("isBackgroundEnable:" + isBackgroundEnable());

        ZLogger.v("getBtScanMode:" + getBtScanMode());

        ZLogger.v("getBtScanMechanism:" + getBtScanMechanism());
        ZLogger.v("getRssiFilter:" + getRssiFilter());
        ZLogger.v("isConnectable:" + isConnectable());
        ZLogger.v("isNameNullable:" + isNameNullable());
        ZLogger.v("getNameFilter:" + getNameFilter());
        ZLogger.v("getAddressFilter:" + getAddressFilter());
        ZLogger.v("isHogpServiceEnabled:" + isHogpServiceEnabled());
        ZLogger.v("getUuidFilter:" + getUuidFilter());
    }

    public final void setAutoUpgrade(boolean enabled) {
        set(AUTO_UPGRADE_ENABLED, enabled);
    }

    /**
     * When the key is missing, this stores true and returns true. After that the stored value is
     * returned.
     */
    public boolean isAutoUpgrade() {
        if (!contains(AUTO_UPGRADE_ENABLED)) {
            setAutoUpgrade(true);
            return true;
        }

        return getBoolean(AUTO_UPGRADE_ENABLED, true);
    }

    public boolean isBackgroundEnable() {
        return getBoolean(BACKGROUND_RUN_ENABLED, false);
    }

    public void setBackgroundEnable(boolean enabled) {
        set(BACKGROUND_RUN_ENABLED, enabled);
    }

    public boolean isDebugEnabled() {
        return getBoolean(KEY_RTK_DEBUG, true);
    }

    public void setDebugEnabled(boolean enabled) {
        set(KEY_RTK_DEBUG, enabled);
    }

    public boolean isDumpHciEnabled() {
        return getBoolean(KEY_RTK_DUMP_HCI, true);
    }

    public void setDumpHciEnabled(boolean enabled) {
        set(KEY_RTK_DUMP_HCI, enabled);
    }

    public boolean isLogAutoClear() {
        return getBoolean(LOG_AUTO_CLEAR_ENABLED, false);
    }

    public void setLogAutoClear(boolean enabled) {
        set(LOG_AUTO_CLEAR_ENABLED, enabled);
    }

    /**
     * A missing or empty value stores "1" and returns 1. A stored string that is not a number
     * makes parseInt throw NumberFormatException.
     */
    public int getDebugLevel() {
        String debugLevelStr = getString(KEY_RTK_DEBUG_LOG_LEVEL, null);

        if (TextUtils.isEmpty(debugLevelStr)) {
            set(KEY_RTK_DEBUG_LOG_LEVEL, String.valueOf(1));
            return 1;
        } else {
            return Integer.parseInt(debugLevelStr);
        }
    }

    public void setDebugLevel(int level) {
        set(KEY_RTK_DEBUG_LOG_LEVEL, level);
    }

    public int getBtScanMode() {
        String mode = getString(KEY_BT_SCAN_MODE, null);
        // Same pattern as getDebugLevel, with default 0 written as "0".
        if (TextUtils.isEmpty(mode)) {
            set(KEY_BT_SCAN_MODE, String.valueOf(0));
            return 0;
        } else {
            return Integer.parseInt(mode);
        }
    }

    public int getBtScanMechanism() {
        String mechanism = getString(KEY_BT_SCAN_MECHANISM, null);
        if (TextUtils.isEmpty(mechanism)) {
            set(KEY_BT_SCAN_MECHANISM, String.valueOf(0));
            return 0;
        } else {
            return Integer.parseInt(mechanism);
        }
    }

    /**
     * Returns null when unset; no default is stored for the filter strings.
     */
    public String getUuidFilter() {
        return getString(KEY_BT_SCAN_FILTER_UUID, null);
    }

    public boolean isHogpServiceEnabled() {
        return getBoolean(KEY_BT_SCAN_FILTER_HOGP_SERVICE, false);
    }

    public boolean isNameNullable() {
        return getBoolean(KEY_BT_SCAN_FILTER_NAME_NULLABLE, false);
    }

    public boolean isConnectable() {
        // Defaults to true, while the other scan filter switches default to false.
        return getBoolean(KEY_BT_SCAN_FILTER_NAME_CONNECTABLE, true);
    }

    public String getNameFilter() {
        return getString(KEY_BT_SCAN_FILTER_NAME, null);
    }

    public String getAddressFilter() {
        return getString(KEY_BT_SCAN_FILTER_ADDR, null);
    }

    public int getRssiFilter() {
        String mode = getString(KEY_BT_SCAN_FILTER_RSSI, null);
        // A missing value stores "-1000" and returns -1000. A stored "-70" returns -70.
        if (TextUtils.isEmpty(mode)) {
            set(KEY_BT_SCAN_FILTER_RSSI, String.valueOf(-1000));
            return -1000;
        } else {
            return Integer.parseInt(mode);
        }
    }
}
