/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener (IotCredentialManager is a package there). */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialListener {
    void onRefreshIoTCredentialSuccess(IoTCredentialData data);

    void onRefreshIoTCredentialFailed(IoTCredentialManageError error);
}
