/* Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener. */
package com.aliyun.iot.aep.sdk.credential.listener;

public interface IoTTokenInvalidListener {
    void onIoTTokenInvalid();
}
