/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) DfuConfig: the settings of one DFU
 * run, kept as given.
 */
package com.realsil.sdk.dfu.model;

import java.util.HashSet;
import java.util.Set;

public class DfuConfig {
    private String address;
    private String localName;
    private String filePath;
    private String fileSuffix;
    private String otaServiceUuid;
    private byte[] secretKey;
    private int protocolType;
    private int otaWorkMode;
    private int fileIndicator;
    private int fileLocation;
    private int lowBatteryThreshold;
    private int batteryLevelFormat;
    private int bufferCheckLevel;
    private int controlSpeed;
    private int latencyTimeout;
    private int handoverTimeout;
    private boolean breakpointResumeEnabled;
    private boolean automaticActiveEnabled;
    private boolean batteryCheckEnabled;
    private boolean versionCheckEnabled;
    private boolean icCheckEnabled;
    private boolean sectionSizeCheckEnabled;
    private boolean throughputEnabled;
    private boolean mtuUpdateEnabled;
    private boolean waitActiveCmdAckEnabled;
    private boolean conParamUpdateLatencyEnabled;
    private boolean speedControlEnabled;
    private final Set<Integer> errorActions = new HashSet<>();
    private final Set<Integer> completeActions = new HashSet<>();

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocalName() {
        return localName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setOtaServiceUuid(String otaServiceUuid) {
        this.otaServiceUuid = otaServiceUuid;
    }

    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setOtaWorkMode(int otaWorkMode) {
        this.otaWorkMode = otaWorkMode;
    }

    public void setFileIndicator(int fileIndicator) {
        this.fileIndicator = fileIndicator;
    }

    public void setFileLocation(int fileLocation) {
        this.fileLocation = fileLocation;
    }

    public void setLowBatteryThreshold(int lowBatteryThreshold) {
        this.lowBatteryThreshold = lowBatteryThreshold;
    }

    public void setBatteryLevelFormat(int batteryLevelFormat) {
        this.batteryLevelFormat = batteryLevelFormat;
    }

    public void setBufferCheckLevel(int bufferCheckLevel) {
        this.bufferCheckLevel = bufferCheckLevel;
    }

    public void setControlSpeed(int controlSpeed) {
        this.controlSpeed = controlSpeed;
    }

    public void setLatencyTimeout(int latencyTimeout) {
        this.latencyTimeout = latencyTimeout;
    }

    public void setHandoverTimeout(int handoverTimeout) {
        this.handoverTimeout = handoverTimeout;
    }

    public void setBreakpointResumeEnabled(boolean enabled) {
        this.breakpointResumeEnabled = enabled;
    }

    public void setAutomaticActiveEnabled(boolean enabled) {
        this.automaticActiveEnabled = enabled;
    }

    public void setBatteryCheckEnabled(boolean enabled) {
        this.batteryCheckEnabled = enabled;
    }

    public void setVersionCheckEnabled(boolean enabled) {
        this.versionCheckEnabled = enabled;
    }

    public void setIcCheckEnabled(boolean enabled) {
        this.icCheckEnabled = enabled;
    }

    public void setSectionSizeCheckEnabled(boolean enabled) {
        this.sectionSizeCheckEnabled = enabled;
    }

    public void setThroughputEnabled(boolean enabled) {
        this.throughputEnabled = enabled;
    }

    public void setMtuUpdateEnabled(boolean enabled) {
        this.mtuUpdateEnabled = enabled;
    }

    public void setWaitActiveCmdAckEnabled(boolean enabled) {
        this.waitActiveCmdAckEnabled = enabled;
    }

    public void setConParamUpdateLatencyEnabled(boolean enabled) {
        this.conParamUpdateLatencyEnabled = enabled;
    }

    public void setSpeedControlEnabled(boolean enabled) {
        this.speedControlEnabled = enabled;
    }

    public void addErrorAction(int action) {
        errorActions.add(action);
    }

    public void removeErrorAction(int action) {
        errorActions.remove(action);
    }

    public void addCompleteAction(int action) {
        completeActions.add(action);
    }

    public void removeCompleteAction(int action) {
        completeActions.remove(action);
    }
}
