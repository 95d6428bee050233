/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener (SDK spelling kept). */
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IMobileSubscrbieListener {
    void onSuccess(String topic);

    void onFailed(String topic, AError error);

    boolean needUISafety();
}
