/*
 * Stand-in for the OpenAccount SDK's RPC helper com.alibaba.sdk.android.openaccount.util.RpcUtils.
 * There is no OpenAccount server behind this stand-in: every call fails with code -1.
 */
package com.alibaba.sdk.android.openaccount.util;

import com.alibaba.sdk.android.openaccount.model.Result;

import java.util.Map;

public class RpcUtils {
    public static <T> Result<T> invokeWithRiskControlInfo(String target, Map<String, Object> params, String riskScene) {
        return Result.result(-1, "OpenAccount service not available");
    }
}
