/*
 * Result callback that echoes the originating request along with either a parsed response or an
 * error; the error passed may be null.
 */
package com.belderix.bta.page.device.module.base;

import com.aliyun.alink.linksdk.tools.AError;

public interface IPresenterListener<Request extends PresenterRequest, Response extends PresenterResponse> {
    void onSuccess(Request presenterRequest, Response presenterResponse);

    void onFail(Request presenterRequest, AError error);
}
