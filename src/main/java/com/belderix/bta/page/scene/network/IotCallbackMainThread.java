/*
 * Callback that moves every result onto the main thread before handling it. onSuccess passes the
 * whole ResponseModel to onResponse when code is 200; otherwise it calls serverPostMessage, which
 * wraps localizedMsg in an exception. onFail forwards its exception to onFailureOverrideThis in
 * the same way.
 */
package com.belderix.bta.page.scene.network;

import android.content.Context;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.data.ResponseModel;

/**
 * 此网络回调接口是在UI 主线程执行，可以操作UI元素
 */
public abstract class IotCallbackMainThread extends IotCallbackBase<ResponseModel> {
    public IotCallbackMainThread(Context context) {
        super(context);
    }


    /**
     * 请求成功回调
     *
     */
    @Override
    public void onSuccess(final ResponseModel response) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The code check runs inside the posted task, so both branches execute on the main
                // thread.
                if (response.code == 200) {
                    onResponse(response);
                } else {
                    serverPostMessage(response);
                }
            }
        });
    }

    /**
     * 用于服务端异常处理
     *
     * @param response
     */
    protected void serverPostMessage(ResponseModel response) {
        onFailureOverrideThis(new Exception(response.localizedMsg));
    }

    /**
     * 失败回调
     *
     * @param e
     */
    @Override
    public void onFail(final Exception e) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onFailureOverrideThis(e);
            }
        });
    }
}
