/*
 * Callback contract for delivering a list of AwssInfo items or a failure message.
 */
package com.belderix.bta.module.manual.data;

import com.belderix.bta.data.find.AwssInfo;

import java.util.List;

public interface DistributionGuideDataCallBack {
    void onDistributionGuideSuccess(List<AwssInfo> awssInfo);

    void onDistributionGuideFail(String msg);
}
