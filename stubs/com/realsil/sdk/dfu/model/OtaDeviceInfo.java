/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) OtaDeviceInfo: what a connected
 * device reports about its firmware; only a connection (GattDfuAdapter) fills it.
 */
package com.realsil.sdk.dfu.model;

import java.util.List;

public class OtaDeviceInfo {
    public int icType;
    public int otaVersion;
    public int updateMechanism;
    public int vendorId;
    public int productId;
    public int maxBufferchecksize;
    public int appData0;
    public int appData1;
    public int appData2;
    public int appData3;
    public int appFreeBank;
    public int patchFreeBank;
    public boolean bankEnabled;
    public int rwsMode;
    public int budRole;
    private int protocolType;
    private int batteryLevel;
    private int patchVersion;
    private int appVersion;
    private int patchExtensionVersion;
    private byte[] deviceMac;
    private boolean aesEncryptEnabled;
    private boolean bufferCheckEnabled;
    private boolean basSupported;
    private boolean disSupported;
    private boolean rwsEnabled;
    private List<ImageVersionInfo> imageVersionInfos;
    private List<ImageVersionInfo> existImageVersionInfos;
    private List<CharacteristicInfo> debugCharacteristicInfos;

    public int getProtocolType() {
        return protocolType;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getPatchExtensionVersion() {
        return patchExtensionVersion;
    }

    public byte[] getDeviceMac() {
        return deviceMac;
    }

    public boolean isAesEncryptEnabled() {
        return aesEncryptEnabled;
    }

    public boolean isBufferCheckEnabled() {
        return bufferCheckEnabled;
    }

    public boolean isBasSupported() {
        return basSupported;
    }

    public boolean isDisSupported() {
        return disSupported;
    }

    public boolean isRwsEnabled() {
        return rwsEnabled;
    }

    public List<ImageVersionInfo> getImageVersionInfos() {
        return imageVersionInfos;
    }

    public List<ImageVersionInfo> getExistImageVersionInfos() {
        return existImageVersionInfos;
    }

    public List<CharacteristicInfo> getDebugCharacteristicInfos() {
        return debugCharacteristicInfos;
    }
}
