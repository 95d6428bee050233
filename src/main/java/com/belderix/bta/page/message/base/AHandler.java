/*
 * Sorts messages it receives by their what code and calls the matching abstract callback: request
 * success, request failure, request start or custom message. For success, failure and custom
 * messages it passes arg1, the request sign, along with the message. The view is held only through
 * a weak reference, so getIViewOpe can return null once the view has been collected.
 */
package com.belderix.bta.page.message.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class AHandler<T extends IBaseViewOpe> extends Handler {

    private WeakReference<T> mActivityFragmentWeakReference;

    /**
     * Only sucessRequestCode, errorRequestCode, startRequestCode and customMessage are handled by
     * handleMessage; the other codes here reach no callback.
     */
    public final static int sucessSimpleCode = 29184;
    public final static int sucessRequestCode = 29185;
    public final static int startRequestCode = 29696;
    public final static int startLoadMoreRequestCode = 29697;

    public final static int errorRequestCode = 29700;
    public final static int errorDataNullCode = 29701;
    public final static int errorParseCode = 29702;

    public final static int customMessage = 29952;

    public AHandler(T object) {
        mActivityFragmentWeakReference = new WeakReference<>(object);
    }


    /**
     * Replaces the weak reference, which also makes getIViewOpe usable again after recycler.
     */
    public void setActivityorFrgment(T object) {
        this.mActivityFragmentWeakReference = new WeakReference<>(object);
    }

    public T getIViewOpe() {
        return mActivityFragmentWeakReference.get();
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Any what value without a case here, such as errorParseCode, is silently dropped.
        switch (msg.what) {
            case sucessRequestCode:
                handleRequestSucess(msg.arg1, msg);
                break;

            case errorRequestCode:
                handleRequestFail(msg.arg1, msg);
                break;

            case startRequestCode:
                handlePreStartRequest();
                break;

            case customMessage:
                handleCustomMessage(msg.arg1, msg);
                break;

        }


    }

    public abstract void handlePreStartRequest();

    /**
     * 处理自定义消息
     *
     * @param arg
     * @param msg
     */
    public abstract void handleCustomMessage(int arg, Message msg);

    /**
     * 处理请求成功回来的消息
     *
     * @param arg
     * @param msg
     */
    public abstract void handleRequestSucess(int arg, Message msg);


    /**
     * 处理失败的消息
     */
    public abstract void handleRequestFail(int arg, Message msg);


    /**
     * Clears the reference field itself, so getIViewOpe must not be called afterwards unless
     * setActivityorFrgment is called first.
     */
    public void recycler() {
        mActivityFragmentWeakReference = null;
    }

}
