/*
 * Callback contract for delivering second-level manual category data or a failure message.
 */
package com.belderix.bta.module.manual.data;

import java.util.List;

public interface ManualRightDataCallBack {
    void onRightSuccess(List<ManualRightData> dataList);

    void onRightFailed(String msg);
}
