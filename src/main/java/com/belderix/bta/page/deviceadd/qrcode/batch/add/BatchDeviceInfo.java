/*
 * Carries the outcome of adding one device in a batch: the device's DeviceInfo, whether
 * provisioning has finished, a status code from the constants below, and an error code and message
 * for failures. It is a plain serializable bean, and the batch fragment turns a list of these into
 * a JSON string with fastjson, which reads the getters.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.add;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.io.Serializable;

public class BatchDeviceInfo implements Serializable {
    /**
     * Values for bindType: negative codes mean failure or still waiting, and positive codes mean
     * success.
     */
    public static final int BIND_TYPE_NET_WORK_FAULURE = -1;//网络配网失败
    public static final int BIND_TYPE_NET_WORK_SUCCESS = 1;//网络配网成功
    public static final int BIND_TYPE_WAIT_NET_WORK_SUCCESS = -99;//等待配网成功
    public static final int BIND_TYPE_USER_BIND_FAULURE = -2;//用户绑定失败
    public static final int BIND_TYPE_USER_BIND_SUCCESS = 2;//用户绑定成功
    /**
     * 是否配网完成
     */
    private boolean isBindOver;
    /**
     * 表示绑定的状态，
     */
    private int bindType;

    private DeviceInfo deviceInfo;

    /**
     * Error details for a failed device; both stay null until set.
     */
    private String dcErrorCode;

    private String errorMessage;

    public boolean isBindOver() {
        return isBindOver;
    }

    public void setBindOver(boolean bindOver) {
        isBindOver = bindOver;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDcErrorCode() {
        return dcErrorCode;
    }

    public void setDcErrorCode(String dcErrorCode) {
        this.dcErrorCode = dcErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
