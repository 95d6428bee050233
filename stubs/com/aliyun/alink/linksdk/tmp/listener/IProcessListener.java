/* Stand-in for the Aliyun thing-model SDK's com.aliyun.alink.linksdk.tmp.listener.IProcessListener. */
package com.aliyun.alink.linksdk.tmp.listener;

import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

public interface IProcessListener {
    void onSuccess(Object data);

    void onFail(ErrorInfo errorInfo);
}
