/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.listener.IDevListener. */
package com.aliyun.alink.linksdk.tmp.listener;

import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

public interface IDevListener {
    void onSuccess(Object tag, OutputParams outputParams);

    void onFail(Object tag, ErrorInfo errorInfo);
}
