/*
 * Base request that carries a device iotId and a shared flag. Its toString prints only the iotId
 * and writes the text null when iotId is null or empty.
 */
package com.belderix.bta.page.device.bean.request;

import android.text.TextUtils;

import com.belderix.bta.page.device.module.base.PresenterRequest;

public class IotIdPresenterRequest extends PresenterRequest {
    public String iotId;
    public boolean isShared;

    public IotIdPresenterRequest() {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("iotId:").append(TextUtils.isEmpty(iotId) ? "null" : iotId);
        return builder.toString();
    }
}
