/*
 * Turns an IoT response into a typed result and hands it to onResponse or onFailureOverrideThis.
 * onSuccess checks the response code and parses the data field with fastjson into the type
 * argument captured at construction. It then passes the outcome to requestSuccess or requestError,
 * while failures from onFail go straight to requestError. Both helpers post to the main thread
 * when mRunOnUIThread is set; otherwise they call back on the calling thread.
 */
package com.belderix.bta.page.scene.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.data.ResponseModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 将响应体 data 解析为泛型类型的回调适配器类
 *
 * @param <T> 解析后的数据类型
 */
public abstract class IoTCallbackAdapter<T> extends IotCallbackBase<T> {
    /**
     * 运行在ui 线程
     */
    private boolean mRunOnUIThread;

    private Type mType;

    public IoTCallbackAdapter(Context context) {
        this(context, true);
    }

    /**
     * @param context
     * @param runOnUI 默认运行在Ui线程
     */
    public IoTCallbackAdapter(Context context, boolean runOnUI) {
        super(context);
        mRunOnUIThread = runOnUI;
        // Reads T from the direct superclass, so the concrete class must extend IoTCallbackAdapter
        // with a real type argument, e.g. new IoTCallbackAdapter<List<String>>(ctx){...}; a raw
        // subclass makes this cast fail.
        Type userType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        mType = userType;
    }

    @Override
    public void onSuccess(final ResponseModel response) {
        if (response.code == 200) {
            if (response.data != null) {
                // data is turned back into text with toString and parsed into mType; a null parse
                // result is reported as an error instead of being passed on.
                Object object = JSON.parseObject(response.data.toString(), mType);
                if (object == null) {
                    requestError(new Exception("json parsing failure"));
                } else {
                    requestSuccess((T) object);
                }
            } else {
                requestError(new Exception("no data"));
            }
        } else {
            // Non-200 responses always pass through the main thread, whatever runOnUI says, before
            // serverPostMessage wraps localizedMsg in an exception.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    serverPostMessage(response);
                }
            });
        }
    }


    /**
     * 用于服务端异常处理
     *
     * @param response
     */
    protected void serverPostMessage(ResponseModel response) {
        requestError(new Exception(response.localizedMsg));
    }

    @Override
    public void onFail(Exception e) {
        requestError(e);
    }

    /**
     * 请求成功
     *
     * @param data
     */
    private void requestSuccess(final T data) {
        if (mRunOnUIThread) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onResponse(data);
                }
            });
        } else {
            onResponse(data);
        }

    }

    /**
     * 请求错误
     *
     * @param e
     */
    private void requestError(final Exception e) {
        if (mRunOnUIThread) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onFailureOverrideThis(e);
                }
            });
        } else {
            onFailureOverrideThis(e);
        }
    }

}
