/*
 * Mutable binding state for one device: status codes 0 waiting, 1 binding, 200 success and -1
 * failed, plus the failure code. Equality uses the device name. copy shares the same
 * AtomicInteger, so a copy and its source always show one status.
 */
package com.belderix.bta.module.batch;

import com.belderix.bta.data.find.DeviceFindData;

import java.util.concurrent.atomic.AtomicInteger;

public class BindingStatus {
    public final DeviceFindData device;
    AtomicInteger status = new AtomicInteger(0);
    String errorCode;

    BindingStatus(DeviceFindData device) {
        this.device = device;
    }

    private BindingStatus(DeviceFindData device, AtomicInteger status, String errorCode) {
        this.device = device;
        this.status = status;
        this.errorCode = errorCode;
    }

    BindingStatus copy() {
        return new BindingStatus(this.device, this.status, this.errorCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BindingStatus) {
            return ((BindingStatus) obj).device.getDeviceName().equals(this.device.getDeviceName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
