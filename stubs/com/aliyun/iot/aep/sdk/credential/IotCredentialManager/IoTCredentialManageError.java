/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError. */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

public class IoTCredentialManageError {
    public int errorCode;
    public String detail;

    public IoTCredentialManageError(int errorCode, String detail) {
        this.errorCode = errorCode;
        this.detail = detail;
    }
}
