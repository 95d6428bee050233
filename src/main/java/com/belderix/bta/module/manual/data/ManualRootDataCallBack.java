/*
 * Callback contract for delivering root manual category data or a failure message.
 */
package com.belderix.bta.module.manual.data;

import java.util.List;

public interface ManualRootDataCallBack {
    void onSuccess(List<ManualRootData> dataList);

    void onFail(String msg);
}
