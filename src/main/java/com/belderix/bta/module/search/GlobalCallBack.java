/*
 * Callback that receives a loaded product list or a failure message.
 */
package com.belderix.bta.module.search;

import java.util.List;

/**
 * 产品列表请求数据回调接口
 */
public interface GlobalCallBack {

    void onSuccess(List<Object> list);

    void onFailed(String errMessage);
}
