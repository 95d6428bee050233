/*
 * Rename request that adds a nickname and group id to the iotId request, and fixes its endpoint
 * path, API version and response type in the constructor.
 */
package com.belderix.bta.page.device.bean.request;

import android.text.TextUtils;

import com.belderix.bta.page.device.bean.response.RenameDeviceResponse;

public class RenameDeviceRequest extends IotIdPresenterRequest {
    public String nickName;
    public String groupId;
    public RenameDeviceRequest() {
        this.path = "/uc/setDeviceNickName";
        this.version = "1.0.2";
        this.responseClass = RenameDeviceResponse.class;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("groupId:").append(TextUtils.isEmpty(groupId) ? "null" : groupId);
        builder.append("nickName:").append(TextUtils.isEmpty(nickName) ? "null" : nickName);
        // The parts are joined with no separators, so groupId g1, nickName Lamp and iotId abc
        // print as groupId:g1nickName:LampiotId:abc.
        return builder.toString() + super.toString();
    }
}
