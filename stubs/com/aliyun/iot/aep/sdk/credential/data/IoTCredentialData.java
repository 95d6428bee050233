/* Stand-in for the Living SDK's IoT credential com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData. */
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;
    public String iotToken;

    @Override
    public String toString() {
        return "IoTCredentialData{identity=" + identity + "}";
    }
}
