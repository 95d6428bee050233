/* Stand-in for the Aliyun thing-model SDK's discovered-device record com.aliyun.alink.linksdk.tmp.api.DeviceBasicData. */
package com.aliyun.alink.linksdk.tmp.api;

public class DeviceBasicData {
    private String modelType;

    public String getModelType() {
        return modelType;
    }
}
