/*
 * Stand-in for the Realtek DFU support library (com.realsil.sdk.dfu.support.settings) SettingsHelper
 * (a Kotlin class in the SDK, hence Companion): the DFU settings kept in the app's default
 * preferences, which the pref_dfu / pref_dfu_dev screens edit under the KEY_ names below.
 */
package com.realsil.sdk.dfu.support.settings;

import android.content.Context;
import android.text.TextUtils;

import com.realsil.sdk.core.base.BaseSharedPrefes;

import java.util.UUID;

public class SettingsHelper extends BaseSharedPrefes {
    public static final String KEY_DFU_FILE_SUFFIX = "rtk_dfu_file_suffix";
    public static final String KEY_DFU_BATTERY_CHECK = "rtk_dfu_battery_check";
    public static final String KEY_DFU_BATTERY_LOW_THRESHOLD = "rtk_dfu_battery_low_threshold";
    public static final String KEY_DFU_BATTERY_LEVEL_FORMAT = "rtk_dfu_battery_level_format";
    public static final String KEY_DFU_OTA_SERVICE_UUID = "rtk_dfu_ota_service_uuid";
    public static final String KEY_DFU_AES_KEY = "rtk_dfu_aes_key";
    public static final String KEY_DFU_MAX_RECONNECT_TIMES = "rtk_dfu_max_reconnect_times";
    public static final String KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT = "rtk_dfu_rws_handover_timeout";
    public static final String KEY_DFU_CONNECTION_PARAMETER_LATENCY = "rtk_dfu_connection_parameter_latency";
    public static final String KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT = "rtk_dfu_connection_parameter_latency_timeout";

    public static final Companion Companion = new Companion();
    private static volatile SettingsHelper instance;

    public static final class Companion {
        private Companion() {
        }

        public SettingsHelper getInstance() {
            return instance;
        }

        public void initialize(Context context) {
            if (instance == null) {
                synchronized (SettingsHelper.class) {
                    if (instance == null) {
                        instance = new SettingsHelper(context.getApplicationContext());
                    }
                }
            }
        }
    }

    public static SettingsHelper getInstance() {
        return instance;
    }

    /** A UUID in its usual text form. */
    public static boolean checkUuid(String uuid) {
        try {
            UUID.fromString(uuid);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** 32 bytes as 64 hex digits. */
    public static boolean checkAesKey(String key) {
        return key != null && key.matches("[0-9a-fA-F]{64}");
    }

    private SettingsHelper(Context context) {
        super(context, context.getPackageName() + "_preferences");
    }

    private int getInt(String key, int defValue) {
        String value = getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public String getFileSuffix() {
        return getString(KEY_DFU_FILE_SUFFIX, "bin");
    }

    public String getOtaServiceUUID() {
        return getString(KEY_DFU_OTA_SERVICE_UUID, null);
    }

    public String getDfuAesKey() {
        return getString(KEY_DFU_AES_KEY, null);
    }

    public int getDfuMaxReconnectTimes() {
        return getInt(KEY_DFU_MAX_RECONNECT_TIMES, 3);
    }

    public int getDfuHandoverTimeout() {
        return getInt(KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT, 6);
    }

    public boolean isDfuConnectionParameterLatencyEnabled() {
        return getBoolean(KEY_DFU_CONNECTION_PARAMETER_LATENCY, true);
    }

    public int getDfuConnectionParameterLatencyTimeout() {
        return getInt(KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT, 10);
    }

    public boolean isDfuBatteryCheckEnabled() {
        return getBoolean(KEY_DFU_BATTERY_CHECK, false);
    }

    public int getDfuLowBatteryThreshold() {
        return getInt(KEY_DFU_BATTERY_LOW_THRESHOLD, 30);
    }

    public int getDfuBatteryLevelFormat() {
        return getInt(KEY_DFU_BATTERY_LEVEL_FORMAT, 0);
    }

    public boolean isDfuHidDeviceEnabled() {
        return getBoolean("rtk_dfu_hid_device", false);
    }

    public boolean isDfuBreakpointResumeEnabled() {
        return getBoolean("rtk_dfu_breakpoint_resume", true);
    }

    public boolean isDfuAutomaticActiveEnabled() {
        return getBoolean("rtk_dfu_automatic_active", true);
    }

    public boolean isDfuVersionCheckEnabled() {
        return getBoolean("rtk_dfu_version_check", false);
    }

    public boolean isDfuChipTypeCheckEnabled() {
        return getBoolean("rtk_dfu_chip_type_check", true);
    }

    public boolean isDfuImageSectionSizeCheckEnabled() {
        return getBoolean("rtk_dfu_image_section_size_check", true);
    }

    public boolean isDfuThroughputEnabled() {
        return getBoolean("rtk_dfu_throughput", false);
    }

    public boolean isDfuMtuUpdateEnabled() {
        return getBoolean("rtk_dfu_mtu_update", false);
    }

    public boolean isDfuActiveAndResetAckEnabled() {
        return getBoolean("rtk_dfu_active_and_reset_ack", false);
    }

    public boolean isDfuErrorActionDisconnectEnabled() {
        return getBoolean("rtk_dfu_error_action_disconnect", true);
    }

    public boolean isDfuErrorActionRefreshDeviceEnabled() {
        return getBoolean("rtk_dfu_error_action_refresh_device", true);
    }

    public boolean isDfuErrorActionCloseGattEnabled() {
        return getBoolean("rtk_dfu_error_action_close_gatt", true);
    }

    public boolean isDfuCompleteActionRemoveBondEnabled() {
        return getBoolean("rtk_dfu_complete_action_remove_bond", false);
    }

    public int getDfuBufferCheckLevel() {
        return getInt("rtk_dfu_buffer_check_level", 0);
    }

    public int getDfuSpeedControlLevel() {
        return getInt("rtk_dfu_speed_control_level", 0);
    }
}
