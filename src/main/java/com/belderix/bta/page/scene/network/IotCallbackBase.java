/*
 * Base for scene request callbacks. It holds the Context used to show errors and declares the
 * onResponse hook for successful data of type T. Its default failure handler prints the exception
 * and shows a centered toast.
 */
package com.belderix.bta.page.scene.network;

import android.content.Context;
import android.view.Gravity;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.scene.R;

import java.io.IOException;

/**
 *智能场景自定义回调的顶层父类
 */
public abstract class IotCallbackBase<T> implements IIntelligenceCallback {

    private Context mContext;

    public IotCallbackBase(Context context) {
        mContext = context;
    }

    /**
     * 失败回调
     *
     * @param e
     */
    public void onFailureOverrideThis(Exception e) {
        e.printStackTrace();
        // With a null context the error is only printed and no toast is shown.
        if (mContext != null) {
            toastError(e);
        }
    }

    /**
     * 请求成功回调方法，T 为client api 的泛型定义好的数据类型
     *
     * @param response
     */
    protected  abstract void onResponse(T response);

    protected void toastError(Exception e) {
        if (e instanceof IOException) {
            LinkToast.makeText(mContext, mContext.getString(R.string.component_network_error)).setGravity(Gravity.CENTER).show();
        } else {
            LinkToast.makeText(mContext, e.getLocalizedMessage()).setGravity(Gravity.CENTER).show();
        }
    }

}
