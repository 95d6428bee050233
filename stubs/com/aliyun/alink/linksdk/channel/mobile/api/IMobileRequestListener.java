/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener. */
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IMobileRequestListener {
    void onSuccess(String result);

    void onFailure(AError error);
}
