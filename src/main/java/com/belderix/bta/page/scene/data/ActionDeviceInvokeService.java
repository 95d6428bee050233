/*
 * Plain bean holding the params of a scene action that calls one service on one device; getters
 * and setters only, with no checks.
 */
package com.belderix.bta.page.scene.data;

import java.util.Map;

/**
 * Params of "action/device/invokeService": which service of which device runs with which args.
 */
public class ActionDeviceInvokeService {
    private String iotId;
    private String serviceName;
    /**
     * Argument values keyed by the service's parameter names; Object values let numbers, text and
     * nested maps sit side by side.
     */
    private Map<String, Object> serviceArgs;
    /**
     * A primitive, so an unset flag reads as false rather than null.
     */
    private boolean ignoreRepeatedPropertyValue;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Map<String, Object> getServiceArgs() {
        return serviceArgs;
    }

    public void setServiceArgs(Map<String, Object> serviceArgs) {
        this.serviceArgs = serviceArgs;
    }

    public boolean isIgnoreRepeatedPropertyValue() {
        return ignoreRepeatedPropertyValue;
    }

    public void setIgnoreRepeatedPropertyValue(boolean ignoreRepeatedPropertyValue) {
        this.ignoreRepeatedPropertyValue = ignoreRepeatedPropertyValue;
    }
}
